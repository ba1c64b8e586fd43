/*
 * Parses a log reply into a count, a timezone value and a list of logrecord entries, using Gson
 * with BooleanTypeAdapter registered; a missing data key leaves the list null.
 */
package com.seldetra.smarthome.smarthome.models.alarmpro;

import json.BooleanTypeAdapter;

import java.util.ArrayList;

import com.google.gson.GsonBuilder;

public class loghistory {

    public int count;
    public int timezone;
    public ArrayList<logrecord> data;

    public static loghistory fromJSON(String json) {
        GsonBuilder g = new GsonBuilder();
        g.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        return g.create().fromJson(json, loghistory.class);
    }
}
