package com.seldetra.smarthome.smarthome.models.alarmpro;

import w5.b_2;

/**
 * Element data of alarmpro.tc through fcudata. Every field is boxed, so any value may be null.
 */
public class fcu {
    @b_2("ci")
    public Integer CheckInterval;
    @b_2("dn")
    public String device_name;
    @b_2("cid")
    public String sn;
    public Integer operation_mode;
    public Float rt;
    public Float wt;
    public Float cooling_max_water_temp;
    public Float heating_min_water_temp;
    public String mac;
    public String ip;
    public Long ntp;
    public Integer error_index;
    public Integer fan_state_current_cooling;
    public Integer fan_state_current_heating;
    @b_2("fan_state_current_pin")
    public Integer fan_state_current;
    public Boolean fmsl;

    @b_2("device_status")
    public Integer device_status;
}
