package com.seldetra.smarthome.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.net.UserApi;
import backend.BackendServer;
import keystore.AndroidKeyStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The host's part for the tests and the start command: the backend stand-in and the app under Robolectric. */
public class AppDriver {
    public static BackendServer backend;

    /**
     * Starts a fresh backend stand-in on 127.0.0.1 and points the app's address settings at it;
     * installs the device key store stand-in that keeps the stored password encrypted.
     */
    public static BackendServer startBackend() throws IOException {
        AndroidKeyStoreProvider.install();
        if (backend != null) backend.stop();
        backend = BackendServer.start(0);
        UserApi.baseUrl = backend.url();
        UserApi.captchaUrl = backend.captchaUrl();
        return backend;
    }

    /** Whether every session sync (SessionWorker) has ended. */
    public static boolean syncDone() {
        try {
            for (WorkInfo info : WorkManager.getInstance(MainApplication.instance).getWorkInfosByTag("SYNC_SESSION").get()) {
                if (!info.getState().isFinished()) return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Lets a running session sync end (its worker waits for the reply) before the backend goes. */
    public static void stopBackend() {
        waitUntil(AppDriver::syncDone);
        if (backend != null) backend.stop();
        backend = null;
    }

    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts the app past the agreement, logs in through the login screen and waits for the device list. */
    public static ActivityController<MainActivity> signIn(String user, String password) {
        MainApplication.instance.preferences.edit().putBoolean("eula_1", false).commit();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        idle(3000);
        waitFor(activity, R.id.loginFragment);
        ((EditText) view(activity, R.id.validation_email_edit)).setText(user);
        ((EditText) view(activity, R.id.validation_password_edit)).setText(password);
        view(activity, R.id.login_validation).performClick();
        waitFor(activity, R.id.devicesFragment);
        RecyclerView list = view(activity, R.id.recycler_view_cards);
        waitUntil(() -> list.getAdapter() != null && MainApplication.instance.apiClient.currentUser.devices != null);
        idle(300);
        return controller;
    }

    /** Lets the app's clock run: animations, delays and posted work. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while network replies arrive on other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static int destination(MainActivity activity) {
        return activity.navController.getCurrentDestination().getId();
    }

    public static void waitFor(MainActivity activity, int destinationId) {
        waitUntil(() -> destination(activity) == destinationId);
    }

    public static <T extends View> T view(MainActivity activity, int id) {
        return activity.findViewById(id);
    }
}
