package com.seldetra.smarthome.smarthome.models;

import json.BooleanAdapter;

import java.util.Iterator;

import v5.k_2;

public class user {
    public String token = "";
    public devices devices;
    public String state;
    public String reason;
    public float balance;

    public static user fromJSON(String text) {
        k_2 gson = new k_2();

        gson.b(Boolean.class, new BooleanAdapter());

        return gson.a().b(text, user.class);
    }

    public String toJOSN()
    {
        k_2 gson = new k_2();
        return gson.a().f(this);
    }

    public device getDeviceById(int deviceId) {
        if (this.devices != null) {
            Iterator<device> it = this.devices.iterator();
            while (it.hasNext()) {
                device tD = it.next();
                if (tD.id == deviceId) {
                    return tD;
                }
            }
        }
        return null;
    }

    public boolean setDeviceById(device d, int deviceId) {
        if (this.devices != null) {
            for (int i = 0; i < this.devices.size(); i++) {
                if (this.devices.get(i).id == deviceId) {
                    this.devices.set(i, d);
                    return true;
                }
            }
        }
        return false;
    }
}
