package com.seldetra.smarthome.smarthome;

import android.os.AsyncTask;

/** The app's one-time start-up work, off the main thread; reports to its callback. */
public class InitTask extends AsyncTask<Void, Void, Boolean> {
    public InitCallback callback;

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Reading the stored session once loads its preferences file from disk.
        MainApplication.instance.session.isLoggedIn();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (callback != null) callback.onDone(success);
    }
}
