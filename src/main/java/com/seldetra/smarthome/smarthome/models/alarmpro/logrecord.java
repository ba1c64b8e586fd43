/*
 * Holds one log entry parsed by Gson with BooleanTypeAdapter registered, although no field here is
 * Boolean. Primitive fields stay zero when their key is absent, and strings stay null.
 */
package com.seldetra.smarthome.smarthome.models.alarmpro;

import json.BooleanTypeAdapter;

import com.google.gson.GsonBuilder;

public class logrecord {

    public int otype;
    public int io;
    public int mask;
    /**
     * unixtime is a long, so values beyond the int range still fit.
     */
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
        GsonBuilder g = new GsonBuilder();
        g.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        return g.create().fromJson(json, logrecord.class);
    }
}
