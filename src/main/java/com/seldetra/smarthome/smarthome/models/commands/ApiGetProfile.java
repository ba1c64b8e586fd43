/*
 * Parses a profile reply with Gson, with BooleanTypeAdapter registered for Boolean fields, and
 * returns the object Gson built.
 */
package com.seldetra.smarthome.smarthome.models.commands;

import com.seldetra.smarthome.smarthome.models.profile;

import com.android.volley.VolleyError;

import json.BooleanTypeAdapter;

import com.google.gson.GsonBuilder;

public class ApiGetProfile {
    public profile profile;
    /**
     * Nothing in fromJSON assigns this directly; its value comes only from what Gson reads out of
     * the reply.
     */
    public VolleyError error;

    public ApiGetProfile() {
    }

    public static ApiGetProfile fromJSON(String json) {
        GsonBuilder g = new GsonBuilder();
        g.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        ApiGetProfile profile = g.create().fromJson(json, ApiGetProfile.class);
        return profile;
    }
}
