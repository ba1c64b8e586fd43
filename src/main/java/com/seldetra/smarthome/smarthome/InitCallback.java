package com.seldetra.smarthome.smarthome;

/** Marks the application initialized and relays the result to its listener. */
public class InitCallback {
    public final MainApplication application;
    public final MainApplication.InitListener listener;

    public InitCallback(MainApplication application, MainApplication.InitListener listener) {
        this.application = application;
        this.listener = listener;
    }

    public void onDone(boolean success) {
        application.initialized = true;
        listener.onInitialized(success);
    }
}
