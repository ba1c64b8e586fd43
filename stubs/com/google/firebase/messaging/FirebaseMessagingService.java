// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (the real one works
// only with Google Play services and Google's push servers, both absent here). Only the members the
// app uses: a Service with the onMessageReceived(RemoteMessage) and onNewToken(String) hooks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each push message; subclasses handle it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when a new push token was made; subclasses may send it on. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
