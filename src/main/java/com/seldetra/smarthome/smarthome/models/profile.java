package com.seldetra.smarthome.smarthome.models;

import json.BooleanAdapter;

import v5.k_2;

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
        k_2 gson = new k_2();

        gson.b(Boolean.class, new BooleanAdapter());

        return gson.a().b(text, profile.class);
    }
}
