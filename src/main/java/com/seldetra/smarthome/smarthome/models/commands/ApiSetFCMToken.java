/*
 * Carries state, reason and fcmtoken to and from JSON. The fields start as empty strings and keep
 * them when a key is missing from the reply.
 */
package com.seldetra.smarthome.smarthome.models.commands;

import json.BooleanTypeAdapter;

import com.google.gson.GsonBuilder;

public class ApiSetFCMToken {
    public String state = "";
    public String reason = "";
    public String fcmtoken = "";

    public ApiSetFCMToken() {
    }

    public static ApiSetFCMToken fromJSON(String json) {
        GsonBuilder g = new GsonBuilder();
        g.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        return g.create().fromJson(json, ApiSetFCMToken.class);
    }

    /**
     * Serializes with a plain Gson, which leaves out any field set to null.
     */
    public String toJOSN() {
        return  new GsonBuilder().create().toJson(this);
    }
}
