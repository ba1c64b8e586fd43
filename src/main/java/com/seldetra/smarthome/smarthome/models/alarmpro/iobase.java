/*
 * Groups four iostruct entries read from the keys i1, i2, o1 and o2.
 */
package com.seldetra.smarthome.smarthome.models.alarmpro;

public class iobase  {
    public iostruct i1;
    public iostruct i2;
    public iostruct o1;
    public iostruct o2;
}
