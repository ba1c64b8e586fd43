/*
 * Application object that builds the default preferences, the session store and the API client in
 * onCreate and publishes itself in the static instance. Its methods schedule one unique background
 * session sync, log in again from stored credentials, clear counters and the logged-in flag on
 * logout, and fetch one device, passing its new status to the registered listeners.
 */
package com.seldetra.smarthome.smarthome;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.seldetra.smarthome.smarthome.helpers.SessionWorker;
import com.seldetra.smarthome.smarthome.models.alarmpro.alarmpro;
import com.seldetra.smarthome.smarthome.models.commands.ApiGetDevice;
import com.seldetra.smarthome.smarthome.models.device;
import com.seldetra.smarthome.smarthome.models.profile;

import api.ApiClient;
import api.DeviceCallback;
import api.LoginCallback;
import api.SessionStore;
import app.context.AppUtils;
import app.net.UserApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application: one instance of everything the screens, the push service and the worker share.
 */
public class MainApplication extends Application implements Configuration.Provider {
    /**
     * Set in onCreate and null before it, so code reading it must run after the application is
     * created.
     */
    public static MainApplication instance;

    public ApiClient apiClient;
    public SessionStore session;
    public SharedPreferences preferences;
    public MainActivity mainActivity;
    public profile cachedProfile;
    public final List<DeviceUpdateListener> deviceUpdateListeners = new ArrayList<>();
    public final EventCounters database = new EventCounters();
    public OneTimeWorkRequest syncWork;

    public boolean lockRequired = true;
    public boolean homeReached;
    public boolean inForeground;
    public boolean initialized;
    public boolean tokenRegistered;
    /** Seconds since the epoch of the last push-token upload. */
    public long lastTokenSync;

    /** For background requests whose failure leaves everything as it was. */
    final UserApi.ErrorCallback keepAsIs = new UserApi.ErrorCallback() {
        @Override
        public void onError(VolleyError error) {
        }
    };

    public interface InitListener {
        void onInitialized(boolean success);
    }

    public interface DeviceUpdateListener {
        void onStateUpdated(alarmpro regstatus, int deviceId);
    }

    /** The per-device event counters, one "stat_<serial>" preferences file each. */
    public class EventCounters {
        public void deleteAll() {
            // list() returns null when the shared_prefs directory is missing or unreadable, hence
            // the early return.
            String[] files = new File(getApplicationInfo().dataDir, "shared_prefs").list();
            if (files == null) return;
            for (String file : files) {
                if (file.startsWith("stat_") && file.endsWith(".xml")) {
                    String name = file.substring(0, file.length() - 4);
                    // Clearing first empties the SharedPreferences object the context keeps in
                    // memory for this name, which deleting the file alone would leave holding the
                    // old counters.
                    getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
                    deleteSharedPreferences(name);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        session = new SessionStore(this);
        // The API client is handed the session, so the session has to be built first.
        apiClient = new ApiClient(this, session, Volley.newRequestQueue(this));
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    /** Sends the stored push token once in the background; a running sync is kept. */
    public void startSessionSync() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SessionWorker.class)
                .addTag("SYNC_SESSION").build();
        // KEEP leaves an unfinished job of the same unique name in place and discards the new
        // request.
        WorkManager.getInstance(this).enqueueUniqueWork("SYNC_SESSION", ExistingWorkPolicy.KEEP, request);
        syncWork = request;
    }

    /** Logs in again in the background with the stored credentials. */
    public void login() {
        HashMap<String, String> params = new HashMap<>();
        params.put("un", session.getUsername());
        try {
            // The password goes out hashed; if hashing throws, pw is left out and the request is
            // sent without it.
            params.put("pw", AppUtils.encodePassword(session.getPassword()));
        } catch (Exception ignored) {
        }
        // A failed request reaches keepAsIs, which does nothing.
        apiClient.sendRequest("v1/user/api/login", params,
                new LoginCallback(apiClient, session.getUsername(), session.getPassword(), null), keepAsIs);
    }

    public void logout() {
        lockRequired = true;
        lastTokenSync = 0;
        // Deletes every stat_ counter file, then clears only the logged-in flag.
        database.deleteAll();
        session.logout();
    }

    /** Fetches one device, stores it on the user's list and tells the device-update listeners. */
    public void refreshDevice(final int deviceId) {
        // When logged in, the stored token replaces the client's in-memory one before it is sent;
        // otherwise the in-memory token is used as it is.
        if (session.isLoggedIn()) {
            apiClient.currentUser.token = session.getToken();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_token", apiClient.currentUser.token);
        params.put("device_id", String.valueOf(deviceId));
        apiClient.sendRequest("v1/user/api/getdevice", params, new DeviceCallback(apiClient, new UserApi.SuccessCallback() {
            @Override
            public void onSuccess(Object result) {
                ApiGetDevice reply = (ApiGetDevice) result;
                // A reply without a device changes nothing and notifies no one.
                if (reply.device == null) return;
                device d = apiClient.currentUser.getDeviceById(deviceId);
                // The stored device is updated only when it is on the current user's list, but
                // listeners are told in either case.
                if (d != null) d.regstatus = reply.device;
                // Iterating a copy lets a listener add or remove listeners while being notified.
                for (DeviceUpdateListener listener : new ArrayList<>(deviceUpdateListeners)) {
                    listener.onStateUpdated(reply.device, deviceId);
                }
            }
        }), keepAsIs);
    }
}
