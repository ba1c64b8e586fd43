package com.seldetra.smarthome.smarthome.models;

import json.BooleanAdapter;

import v5.k_2;

public class token {
    public String key = "";
    public String image = "";

    public static token fromJSON(String text) {
        k_2 gson = new k_2();

        gson.b(Boolean.class, new BooleanAdapter());

        return gson.a().b(text, token.class);
    }
}
