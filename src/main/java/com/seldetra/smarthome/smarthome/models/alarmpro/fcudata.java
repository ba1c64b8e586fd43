/*
 * Wrapper whose single field holds the fcu object found under the key data.
 */
package com.seldetra.smarthome.smarthome.models.alarmpro;

public class fcudata {
    public fcu data;
}
