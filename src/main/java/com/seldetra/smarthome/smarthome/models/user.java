/*
 * The signed-in user with a session token, an account state and balance, and the list of owned
 * devices. It is parsed from JSON with the Boolean adapter and written back with plain Gson. The
 * lookup and replace methods both match devices by their numeric id and tolerate a missing device
 * list.
 */
package com.seldetra.smarthome.smarthome.models;

import json.BooleanTypeAdapter;

import java.util.Iterator;

import com.google.gson.GsonBuilder;

public class user {
    public String token = "";
    public devices devices;
    public String state;
    public String reason;
    public float balance;

    public static user fromJSON(String text) {
        GsonBuilder gson = new GsonBuilder();

        gson.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());

        return gson.create().fromJson(text, user.class);
    }

    public String toJOSN()
    {
        GsonBuilder gson = new GsonBuilder();
        // Serializes with a plain Gson that has no Boolean adapter registered, unlike fromJSON.
        return gson.create().toJson(this);
    }

    /**
     * Linear scan that returns the first device whose id matches, or null when none matches or the
     * list is null.
     */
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

    /**
     * Replaces the first entry with a matching id in place; the new device keeps that position,
     * and false means nothing was replaced.
     */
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
