/*
 * Parses a password reset reply whose only field is state, using Gson with BooleanTypeAdapter
 * registered; a null input gives a null result.
 */
package com.seldetra.smarthome.smarthome.models.commands;

import json.BooleanTypeAdapter;

import com.google.gson.GsonBuilder;

public class ApiResetPassword {
    public String state;

    public ApiResetPassword() {
    }

    public static ApiResetPassword fromJSON(String json) {
        GsonBuilder g = new GsonBuilder();
        g.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        return g.create().fromJson(json, ApiResetPassword.class);
    }
}
