/*
 * Gson-mapped device record that nests settings, inputs and outputs, state, chiller values and a
 * list of fcudata entries; `up` and `last_event` keep their defaults when the JSON omits them.
 */
package com.seldetra.smarthome.smarthome.models.alarmpro;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class alarmpro  {
    public deviceinfo dv;
    public int status;
    public iobase io;
    public state st;
    public int sms;
    public ArrayList<fcudata> tc;
    public Boolean up = false;
    public chillerstate chiller;
    @SerializedName(value = "last_event")
    public double last_event = 0.0;

}
