// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (the real one needs Google Play
// services and Google's push servers, both absent here). Only the members the app calls:
// getInstance() and getInstanceId(). The id and token are made on the device once and kept in the
// application's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.seldetra.smarthome.smarthome.MainApplication;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String PREFS_NAME = "com.google.firebase.iid";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final SecureRandom random = new SecureRandom();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * A completed task holding the stored id and token; both are made the first time they are asked for.
     */
    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = MainApplication.instance.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id;
        String token;
        synchronized (this) {
            id = prefs.getString(KEY_ID, null);
            token = prefs.getString(KEY_TOKEN, null);
            if (id == null || token == null) {
                id = randomString(8);
                token = id + ":" + randomString(105);
                prefs.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).commit();
            }
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }

    private String randomString(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        return Base64.encodeToString(buffer, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
