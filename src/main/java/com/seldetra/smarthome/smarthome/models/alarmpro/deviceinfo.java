/*
 * Plain data holder filled field by field from JSON; every field stays null when its key is
 * absent.
 */
package com.seldetra.smarthome.smarthome.models.alarmpro;

public class deviceinfo {
    public String server;
    public String ssl;
    public String devicename;
    public String dn;
    public Boolean statelocation;
    public Boolean sendtoserver;
    public String tz;
    public String ntp;

    public deviceinfo() {
    }
}
