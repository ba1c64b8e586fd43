/*
 * One device record mapped from server JSON by Gson, with the nested regstatus object carrying the
 * live details. The display name, last-update time and type code are all read from regstatus, so
 * that object must be present before they are called. The warning fields start out as "no
 * warning", and a set warning overrides the type code.
 */
package com.seldetra.smarthome.smarthome.models;

import com.seldetra.smarthome.smarthome.models.alarmpro.alarmpro;
import com.seldetra.smarthome.smarthome.models.alarmpro.deviceinfo;
import com.seldetra.smarthome.smarthome.models.alarmpro.state;

import json.BooleanTypeAdapter;

import com.google.gson.GsonBuilder;

import com.google.gson.annotations.SerializedName;

public class device {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String deviceName;

    @SerializedName("serialnumber")
    public String serialNumber;
    @SerializedName("timezone")
    public int timezone;
    @SerializedName("status")
    public int deviceStatus;
    @SerializedName("sms_trigger")
    public int sms_trigger;
    @SerializedName("regstatus")
    public  alarmpro regstatus;

    @SerializedName("log_count24")
    public  int log_count24;

    @SerializedName("log_count7")
    public  int log_count7;

    @SerializedName("log_count")
    public  int log_count;

    public Boolean Warning=false;
    public String WarningTitle="";
    public String WarningDescription="";
    public WarningActionEnum WarningAction=WarningActionEnum.None;

    public int notification_counter;

    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }
    public String getDeviceName(){
        // This reads from regstatus, not from the deviceName field, and fails if regstatus or its
        // dv is null.
        deviceinfo dInfo=regstatus.dv;

        // The short name dn wins; otherwise devicename is returned, even if it is null.
        if (dInfo.dn!=null) {
            return dInfo.dn;
        }
        else{
            return dInfo.devicename;
        }
    }
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public static device fromJSON(String text) {
        GsonBuilder gson = new GsonBuilder();
        // Boolean fields such as Warning are parsed through the project's own adapter instead of
        // the Gson default.
        gson.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        return gson.create().fromJson(text, device.class);
    }

    public long getLastUpdateUnixStamp(){
        // State time has priority, a chiller falls back to last_event, and anything else yields 0.
        state S=regstatus.st;
        double unixTime=0;
        if (S!=null) {
            unixTime=S.dtime;
        }
        else if (regstatus.chiller!=null){
            unixTime=regstatus.last_event;
        }
        // The cast drops the fraction, so 1700.9 becomes 1700.
        return (long)unixTime;
    }

    public int getType() {
        // The checks run in order: warning gives 102, then chiller gives 103, then state gives
        // 101, and otherwise 102.
        if (Warning) {
            return 102;
        }
        if (regstatus.chiller != null) {
            return 103;
        }
        if (regstatus.st != null) {
            return 101;
        }
        return 102;
    }

    public enum WarningActionEnum{
        Restart,
        Logout,
        Retry,
        None
    }
}
