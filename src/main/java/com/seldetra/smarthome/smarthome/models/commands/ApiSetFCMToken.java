package com.seldetra.smarthome.smarthome.models.commands;

import json.BooleanTypeAdapter;

import v5.k_2;

public class ApiSetFCMToken {
    /**
     * Fields start as empty strings, not null.
     */
    public String state = "";
    public String reason = "";
    public String fcmtoken = "";

    public ApiSetFCMToken() {
    }

    public static ApiSetFCMToken fromJSON(String json) {
        k_2 g = new k_2();
        g.b(Boolean.class, new BooleanTypeAdapter());
        return g.a().b(json, ApiSetFCMToken.class);
    }

    /**
     * The builder here has no BooleanTypeAdapter registered, unlike the one in fromJSON.
     */
    public String toJOSN() {
        return  new k_2().a().f(this);
    }
}
