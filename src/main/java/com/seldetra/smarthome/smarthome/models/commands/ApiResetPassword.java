package com.seldetra.smarthome.smarthome.models.commands;

import json.BooleanTypeAdapter;

import v5.k_2;

/**
 * Only state is declared, so it is the only value this class keeps.
 */
public class ApiResetPassword {
    public String state;

    public ApiResetPassword() {
    }

    public static ApiResetPassword fromJSON(String json) {
        k_2 g = new k_2();
        g.b(Boolean.class, new BooleanTypeAdapter());
        return g.a().b(json, ApiResetPassword.class);
    }
}
