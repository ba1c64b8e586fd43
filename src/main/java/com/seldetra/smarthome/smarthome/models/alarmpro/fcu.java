/*
 * Holds one fcu reading parsed by Gson. Each JSON key matches its field name unless
 * @SerializedName gives another, and boxed fields read null when absent.
 */
package com.seldetra.smarthome.smarthome.models.alarmpro;

import com.google.gson.annotations.SerializedName;

public class fcu {
    /**
     * The JSON keys ci, dn and cid fill CheckInterval, device_name and sn.
     */
    @SerializedName("ci")
    public Integer CheckInterval;
    @SerializedName("dn")
    public String device_name;
    @SerializedName("cid")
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
    /**
     * Reads only the key fan_state_current_pin, so a key named fan_state_current is ignored.
     */
    @SerializedName("fan_state_current_pin")
    public Integer fan_state_current;
    public Boolean fmsl;

    @SerializedName("device_status")
    public Integer device_status;
}
