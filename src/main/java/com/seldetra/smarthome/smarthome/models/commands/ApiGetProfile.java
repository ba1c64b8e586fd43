package com.seldetra.smarthome.smarthome.models.commands;

import com.seldetra.smarthome.smarthome.models.profile;

import g2.s_2;

import json.BooleanTypeAdapter;

import v5.k_2;

/**
 * Holds the parsed profile and an error member. fromJSON adds no post-processing.
 */
public class ApiGetProfile {
    public profile profile;
    public s_2 error;

    public ApiGetProfile() {
    }

    public static ApiGetProfile fromJSON(String json) {
        k_2 g = new k_2();
        g.b(Boolean.class, new BooleanTypeAdapter());
        ApiGetProfile profile = g.a().b(json, ApiGetProfile.class);
        return profile;
    }
}
