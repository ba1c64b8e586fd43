/*
 * Holds a key and an image string parsed from JSON by Gson; fields missing from the JSON keep
 * their empty-string defaults.
 */
package com.seldetra.smarthome.smarthome.models;

import json.BooleanTypeAdapter;

import com.google.gson.GsonBuilder;

public class token {
    public String key = "";
    public String image = "";

    public static token fromJSON(String text) {
        GsonBuilder gson = new GsonBuilder();

        gson.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());

        return gson.create().fromJson(text, token.class);
    }
}
