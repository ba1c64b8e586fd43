package com.seldetra.smarthome.smarthome.models.alarmpro;

import json.BooleanTypeAdapter;

import java.util.ArrayList;

import v5.k_2;

/**
 * Holds a list of logrecord entries. count and timezone are primitives, so they default to 0.
 */
public class loghistory {

    public int count;
    public int timezone;
    public ArrayList<logrecord> data;

    public static loghistory fromJSON(String json) {
        k_2 g = new k_2();
        g.b(Boolean.class, new BooleanTypeAdapter());
        return g.a().b(json, loghistory.class);
    }
}
