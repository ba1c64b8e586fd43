package com.seldetra.smarthome.smarthome.models;

import com.seldetra.smarthome.smarthome.models.alarmpro.alarmpro;
import com.seldetra.smarthome.smarthome.models.alarmpro.deviceinfo;
import com.seldetra.smarthome.smarthome.models.alarmpro.state;

import json.BooleanAdapter;

import v5.k_2;

import w5.b_2;

public class device {
    @b_2("id")
    public int id;

    @b_2("name")
    public String deviceName;

    @b_2("serialnumber")
    public String serialNumber;
    @b_2("timezone")
    public int timezone;
    @b_2("status")
    public int deviceStatus;
    @b_2("sms_trigger")
    public int sms_trigger;
    @b_2("regstatus")
    public  alarmpro regstatus;

    @b_2("log_count24")
    public  int log_count24;

    @b_2("log_count7")
    public  int log_count7;

    @b_2("log_count")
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
        deviceinfo dInfo=regstatus.dv;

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
        k_2 gson = new k_2();
        gson.b(Boolean.class, new BooleanAdapter());
        return gson.a().b(text, device.class);
    }

    public long getLastUpdateUnixStamp(){
        state S=regstatus.st;
        float unixTime=0;
        if (S!=null) {
            unixTime=S.dtime;
        }
        else if (regstatus.chiller!=null){
            unixTime=regstatus.last_event;
        }
        return (long)unixTime;
    }

    public int getType() {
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
