package com.seldetra.smarthome.smarthome.models.alarmpro;

import json.BooleanTypeAdapter;

import v5.k_2;

/**
 * One log entry. Primitive fields default to 0, while time, note and the sms strings default to
 * null.
 */
public class logrecord {

    public int otype;
    public int io;
    public int mask;
    public long  unixtime;
    public String time;
    public String note;

    public int id;
    public int deviceid;
    public int user_id;
    public int direction;
    public String sms_id;
    public String sms_state;
    public String sms_number;
    public float sms_price;

    public static logrecord fromJSON(String json) {
        k_2 g = new k_2();
        g.b(Boolean.class, new BooleanTypeAdapter());
        return g.a().b(json, logrecord.class);
    }
}
