/*
 * Account profile fields parsed from JSON by Gson, which matches keys to the Java field names
 * because no field carries SerializedName.
 */
package com.seldetra.smarthome.smarthome.models;

import json.BooleanTypeAdapter;

import com.google.gson.GsonBuilder;

public class profile {
    public String name;
    public Boolean isPersonal;
    public String companyname;
    public String companyid;
    public String address;
    public String city;
    public String country;
    public String vat;

    public static profile fromJSON(String text) {
        GsonBuilder gson = new GsonBuilder();

        // Boolean values such as isPersonal are read through the project's adapter.
        gson.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());

        return gson.create().fromJson(text, profile.class);
    }
}
