/*
 * Drives push handling end to end under Robolectric. Each test signs in against the backend server
 * started in setUp. It builds FCM RemoteMessage bundles by hand and feeds them straight into the
 * messaging service's onMessageReceived. It then checks what the app leaves behind: the per-serial
 * preferences files named stat_ plus the serial, the signed-in user's device objects, the shadow
 * notifications and vibrator, and the server's stored push token and upload count. The server is
 * started before signing in and stopped after each test.
 */
package com.seldetra.smarthome.smarthome;

import static com.seldetra.smarthome.smarthome.AppDriver.idle;
import static com.seldetra.smarthome.smarthome.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.seldetra.smarthome.smarthome.models.device;
import com.seldetra.smarthome.smarthome.services.WiseHomeFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Tests move this controller through pause, stop, start and resume to send the app to the
     * background or bring it back.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WiseHomeFirebaseMessagingService service;
    NotificationManager notifications;

    @Before
    public void loggedIn() throws Exception {
        AppDriver.startBackend();
        controller = AppDriver.signIn("demo@example.com", "demo1234");
        activity = controller.get();
        // The service is built on its own by Robolectric rather than reached through an FCM
        // delivery, so push() can call onMessageReceived directly on the test thread.
        service = Robolectric.setupService(WiseHomeFirebaseMessagingService.class);
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stop() {
        AppDriver.stopBackend();
    }

    /**
     * Builds a data message with these fields: the serial, the numeric id, the device as the
     * server lists it right now (via deviceJson), a fixed single-event note, the message type and
     * the FCM priority. Callers wait for the effects with waitUntil instead of checking right
     * after the call.
     */
    void push(String sn, int id, String type, String priority) {
        Bundle bundle = new Bundle();
        bundle.putString("sn", sn);
        bundle.putString("id", String.valueOf(id));
        bundle.putString("device", AppDriver.backend.deviceJson(id));
        bundle.putString("event", "{\"note\":\"Front door: Open\",\"single_event\":true}");
        bundle.putString("type", type);
        bundle.putString("google.priority", priority);
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    /**
     * Per-device counters sit in a private preferences file named stat_ plus the serial. For
     * example, stat_SH-IO-0001 holds count and name for device 1 in these tests.
     */
    SharedPreferences stat(String sn) {
        return activity.getSharedPreferences("stat_" + sn, Context.MODE_PRIVATE);
    }

    @Test
    public void foregroundEventUpdatesDeviceCountsItAndShowsTheBar() {
        // Vibration is switched on before the push so the shadow vibrator check below can hold.
        MainApplication.instance.preferences.edit().putBoolean("pref_switch_notification_vibrate", true).commit();
        device before = MainApplication.instance.apiClient.currentUser.getDeviceById(1);
        push("SH-IO-0001", 1, "event", "high");
        waitUntil(() -> stat("SH-IO-0001").getInt("count", 0) == 1);
        waitUntil(() -> activity.getFlashbars().size() == 1);
        // This compares references, not contents: the device object for id 1 is expected to be
        // replaced by a new one, not edited in place.
        assertTrue(MainApplication.instance.apiClient.currentUser.getDeviceById(1) != before);
        assertEquals("Home Alarm", stat("SH-IO-0001").getString("name", ""));
        assertTrue(shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // In the foreground the event shows as a flashbar, so no notification with id 888 is
        // expected.
        assertNull(shadowOf(notifications).getNotification(888));
    }

    @Test
    public void backgroundEventPostsTheSummaryAndResumeCancelsIt() {
        // The activity is paused before two pushes from two different serials.
        controller.pause();
        push("SH-IO-0001", 1, "event", "high");
        push("SH-NR-0003", 3, "event", "high");
        // Only the second device's counter is awaited. The summary is read right after, so it is
        // expected to be posted by then, titled for both events and both devices.
        waitUntil(() -> stat("SH-NR-0003").getInt("count", 0) == 1);
        Notification summary = shadowOf(notifications).getNotification(888);
        assertNotNull(summary);
        assertEquals("2 events from 2 devices", summary.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.VISIBILITY_PRIVATE, summary.visibility);
        // Resuming alone must remove the summary, because the assertion follows with no wait.
        controller.resume();
        assertNull(shadowOf(notifications).getNotification(888));
    }

    @Test
    public void notificationMessagePostsFixedTitleAndItsBody() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "Maintenance");
        bundle.putString("gcm.notification.body", "Service tonight");
        // The message has only notification fields and no data fields. The test expects it under
        // id 0, with a fixed title instead of the title sent and with the body as sent.
        service.onMessageReceived(new RemoteMessage(bundle));
        Notification n = shadowOf(notifications).getNotification(0);
        assertEquals("Firebase Cloud Messaging", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Service tonight", n.extras.getString(Notification.EXTRA_TEXT));
    }

    /** Waits until the session syncs have ended and the uploads stay put; returns their count. */
    int settledUploads() {
        // A one-element array lets the lambda keep the previous poll's count between calls. Since
        // -1 never equals a real count, at least two polls are needed.
        int[] seen = {-1};
        waitUntil(() -> {
            idle(500);
            int now = AppDriver.backend.pushTokenUploads();
            // Settled means the sync has ended and the count is the same on two polls with
            // idle(500) between them. For example, counts of 2, 3 and 3 settle on the third poll
            // and return 3.
            boolean settled = AppDriver.syncDone() && now == seen[0];
            seen[0] = now;
            return settled;
        });
        return seen[0];
    }

    @Test
    public void pushTokenIsSentAtStartAndByTheSessionWorker() {
        // The token is read synchronously from the instance-id task. The test then waits until
        // both the server and the session hold that same value.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitUntil(() -> token.equals(AppDriver.backend.pushToken("demo@example.com")));
        waitUntil(() -> token.equals(MainApplication.instance.session.getFcmToken()));
        int uploads = settledUploads();
        // A new session sync is expected to upload the token exactly once more than the settled
        // count.
        MainApplication.instance.startSessionSync();
        assertEquals(uploads + 1, settledUploads());
    }

    @Test
    public void configChangeUpdatesTheDeviceWithoutCountingAnEvent() {
        device current = MainApplication.instance.apiClient.currentUser.getDeviceById(1);
        // A config_change with normal priority is expected to refresh the device object but leave
        // the event counter at zero.
        push("SH-IO-0001", 1, "config_change", "normal");
        waitUntil(() -> MainApplication.instance.apiClient.currentUser.getDeviceById(1) != current);
        assertEquals(0, stat("SH-IO-0001").getInt("count", 0));
    }

    @Test
    public void eventWithStoredCredentialsButNoSessionLogsInAgain() {
        // After logout, the event is expected to sign the session in again, and it is not counted.
        MainApplication.instance.session.logout();
        push("SH-IO-0001", 1, "event", "high");
        waitUntil(() -> MainApplication.instance.session.isLoggedIn());
        assertEquals(0, stat("SH-IO-0001").getInt("count", 0));
    }

    @Test
    public void pushTokenIsResentAtMostEvery15Minutes() {
        // Waits for a non-empty FCM token in the session so the start-up uploads are already under
        // way before counting.
        waitUntil(() -> MainApplication.instance.session.getFcmToken().length() > 0);
        int uploads = settledUploads();
        controller.pause().stop();
        idle(500);
        controller.start();
        // Within 15 minutes only the session sync sends the token.
        assertEquals(uploads + 1, settledUploads());
        // Moving lastTokenSync back by 900 puts the last upload outside the window. The next start
        // is then expected to upload the token itself as well as through the session sync, taking
        // the total from uploads+1 to uploads+3.
        MainApplication.instance.lastTokenSync -= 900;
        controller.stop();
        idle(500);
        controller.start();
        assertEquals(uploads + 3, settledUploads());
    }
}
