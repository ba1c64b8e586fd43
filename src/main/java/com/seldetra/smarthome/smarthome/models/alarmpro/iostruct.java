/*
 * Plain holder for one iostruct entry; absent keys leave the strings null and delay at zero.
 */
package com.seldetra.smarthome.smarthome.models.alarmpro;

public class iostruct {
    public String name;
    public String on;
    public String off;
    public int delay;
    public String mode;
}
