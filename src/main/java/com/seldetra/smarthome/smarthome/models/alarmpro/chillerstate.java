/*
 * Holds one set of chiller readings that Gson parses from JSON, with each key matching the field
 * of the same name. Both fromJSON overloads build a fresh Gson with BooleanTypeAdapter registered
 * for Boolean fields. The JSONObject overload goes through the object's text form.
 */
package com.seldetra.smarthome.smarthome.models.alarmpro;

import json.BooleanTypeAdapter;

import org.json.JSONObject;

import com.google.gson.GsonBuilder;

public class chillerstate {
    public String name;
    public String revision;

    /**
     * Boxed Float, Integer and Boolean fields let a missing key read as null rather than zero or
     * false, so unreported values can be told apart from real zeros.
     */
    public Float r138_water_flow;
    public Float r140_hydraulic_kw;

    public Float r100_freq;
    public Integer r101_mode;
    public Float r102_fan_speed;
    public Float r104_water_inlet;
    public Float r105_water_outlet;
    public Float r106_condenser_temperature;
    public Float r107_outdoor_ambient_temperature;
    public Float r108_compressor_discharge_temperature;
    public Float r109_compressor_air_return_temperature;
    public Float r110_t1;
    public Float r111_t1b;
    public Float r112_t2;
    public Float r113_tb;
    public Float r114_ta;
    public Float r115_t5;
    public Float r118_current;
    public Float r119_voltage;
    public Integer r124_fault;
    public Integer r126_fault2;
    public Integer r127_fault3;
    public Boolean r128_af;
    public Boolean r128_ep;
    public Boolean r128_defrost;
    public Boolean r129_run;
    public Boolean r129_alarm;
    public Boolean r0_dhw;
    public Boolean r5_eco;
    public Integer r1_mode;
    public Integer r2_tempH;
    public Integer r2_tempL;
    public Boolean r0_power;

    public Boolean r5_silent;
    public Boolean r5_silent_mode;
    public Boolean r129_electric_heater;

    public Float r261_T1SetC1;
    public Float r265_T1SetH1;

    public static chillerstate fromJSON(String json) {
        GsonBuilder g = new GsonBuilder();
        g.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        return g.create().fromJson(json, chillerstate.class);
    }

    /**
     * String.valueOf turns a null JSONObject into the text null, which Gson reads as a null result
     * instead of throwing.
     */
    public static chillerstate fromJSON(JSONObject json) {
        GsonBuilder g = new GsonBuilder();
        g.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        return g.create().fromJson(String.valueOf(json), chillerstate.class);
    }
}
