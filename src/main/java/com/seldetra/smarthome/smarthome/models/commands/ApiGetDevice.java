package com.seldetra.smarthome.smarthome.models.commands;

import com.seldetra.smarthome.smarthome.models.alarmpro.alarmpro;

import json.BooleanTypeAdapter;

import v5.k_2;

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
        k_2 g = new k_2();
        g.b(Boolean.class, new BooleanTypeAdapter());
        ApiGetDevice profile = g.a().b(json, ApiGetDevice.class);
        // rawdata keeps the exact input text alongside the parsed fields. It stays null for
        // instances built without fromJSON.
        profile.rawdata = json;
        return profile;
    }
}
