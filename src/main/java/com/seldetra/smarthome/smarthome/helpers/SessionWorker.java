/*
 * Re-sends the FCM token saved in the session to the server through the app's API client when
 * WorkManager runs this task. It holds the worker thread until the request's success or error
 * callback fires, skips the request when no token is stored, and reports success in every case.
 */
package com.seldetra.smarthome.smarthome.helpers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.models.commands.ApiSetFCMToken;

import com.android.volley.VolleyError;

import app.net.UserApi;

import java.util.concurrent.atomic.AtomicBoolean;

public class SessionWorker extends Worker {
    public SessionWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        String url = MainApplication.instance.session.getFcmToken();
        // Starts true, and each callback clears it so that the spin loop below can end on any
        // outcome.
        AtomicBoolean waiter = new AtomicBoolean(true);
        if (url != null && !url.isEmpty()) {
            MainApplication.instance.apiClient.setFcmToken(url, new UserApi.SuccessCallback() {
                @Override
                public void onSuccess(Object data) {
                    ApiSetFCMToken result = (ApiSetFCMToken)data;
                    waiter.set(false);
                }
            }, new UserApi.ErrorCallback() {
                @Override
                public void onError(VolleyError error) {
                    waiter.set(false);
                }
            });
        } else {
            // No token means there is nothing to send, so the flag is cleared here and the loop
            // exits at once.
            waiter.set(false);
        }
        // Block until the request has completed
        while(waiter.get()){
        }
        // This is the only return, so a failed request still counts as success and is not retried.
        return Result.success();
    }

}
