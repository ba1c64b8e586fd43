/*
 * Reply of a device request, parsed by Gson into state, reason, id, balance and an alarmpro
 * device.
 */
package com.seldetra.smarthome.smarthome.models.commands;

import com.seldetra.smarthome.smarthome.models.alarmpro.alarmpro;

import json.BooleanTypeAdapter;

import com.google.gson.GsonBuilder;

public class ApiGetDevice {
    public String state;
    public String reason;

    public int id;
    public alarmpro device;
    public float balance;

    public String rawdata = null;

    public ApiGetDevice() {
    }

    public static ApiGetDevice fromJSON(String json) {
        GsonBuilder g = new GsonBuilder();
        g.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        ApiGetDevice profile = g.create().fromJson(json, ApiGetDevice.class);
        // Keeps the exact JSON text next to the parsed fields, so data that Gson has no field for
        // can still be reached.
        profile.rawdata = json;
        return profile;
    }
}
