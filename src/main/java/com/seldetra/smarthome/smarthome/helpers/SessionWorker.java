package com.seldetra.smarthome.smarthome.helpers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.models.commands.ApiSetFCMToken;

import network.ApiError;

import app.net.UserApi;

import java.util.concurrent.atomic.AtomicBoolean;

public class SessionWorker extends Worker {
    public SessionWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        String url = MainApplication.instance.tokenStore.getSessionToken();
        AtomicBoolean waiter = new AtomicBoolean(true);
        if (url != null && !url.isEmpty()) {
            MainApplication.instance.userApi.setFcmToken(url, new UserApi.SuccessCallback() {
                @Override
                public void onSuccess(Object data) {
                    ApiSetFCMToken result = (ApiSetFCMToken)data;
                    waiter.set(false);
                }
            }, new UserApi.ErrorCallback() {
                @Override
                public void onError(ApiError error) {
                    waiter.set(false);
                }
            });
        } else {
            waiter.set(false);
        }
        // Block until the request has completed
        while(waiter.get()){
        }
        return new Result.c_2();
    }

}
