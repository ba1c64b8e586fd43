package com.seldetra.smarthome.smarthome.models.commands;

import json.BooleanTypeAdapter;

import com.google.gson.GsonBuilder;

public class ApiExecuteStatus {
    public String state;
    public String reason;
    public String ack;
    public Boolean execStateOk;

    public static ApiExecuteStatus fromJSON(String json) {
        GsonBuilder g = new GsonBuilder();
        g.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        ApiExecuteStatus d = g.create().fromJson(json, ApiExecuteStatus.class);
        // An error reply without an ack reads as an empty device answer, which the screens show
        // as a command that was not acknowledged.
        if (d.ack == null) d.ack = "{}";
        // execStateOk is derived here, not read: it is true only when ack contains "CMD:ACK". ack
        // is dereferenced, so the parsed reply needs an ack value.
        d.execStateOk = (d.ack.contains("CMD:ACK") ? true : false);
        return d;
    }
}
