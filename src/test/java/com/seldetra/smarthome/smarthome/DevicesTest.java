/*
 * Tests the device list screen and supplies static helpers that the other screen tests build on.
 * The helpers cover signing in, opening a card, faking a device's push report, sending a command
 * as another phone, reading cards, pulling to refresh and raw POSTs to the backend. The static
 * controller keeps the last signed-in activity, so other tests can recreate it. Tests change
 * backend state, such as device status, password, tokens or base URL, then refresh by menu or
 * pull. They then check which cards the list draws, including the Offline, Something wrong,
 * Expired Session and No Devices cards.
 */
package com.seldetra.smarthome.smarthome;

import static com.seldetra.smarthome.smarthome.AppDriver.backend;
import static com.seldetra.smarthome.smarthome.AppDriver.destination;
import static com.seldetra.smarthome.smarthome.AppDriver.idle;
import static com.seldetra.smarthome.smarthome.AppDriver.view;
import static com.seldetra.smarthome.smarthome.AppDriver.waitFor;
import static com.seldetra.smarthome.smarthome.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.services.WiseHomeFirebaseMessagingService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.context.AppUtils;
import app.net.UserApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The device list, its cards, refreshes, error cards and the drawer header. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * Static so that DeviceTabsTest can recreate the activity. Each signIn overwrites it.
     */
    static ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        AppDriver.startBackend();
    }

    @After
    public void stop() {
        AppDriver.stopBackend();
    }

    /** Logs in through the login screen and waits for the device list. */
    static MainActivity signIn(String user, String password) {
        // AppDriver drives the login screen and hands back the controller of the activity that
        // shows the device list.
        controller = AppDriver.signIn(user, password);
        return controller.get();
    }

    /** Opens the device shown at that position of the list. */
    static void open(MainActivity a, int position, int destinationId) {
        // The click target is the card's main area, not the holder's root. waitFor blocks until
        // navigation reaches the given destination, and the idle lets the opened screen load its
        // data.
        card(a, position).itemView.findViewById(R.id.card_main_1_1).performClick();
        waitFor(a, destinationId);
        idle(500);
    }

    /** The device reports: the push message the server sends on a device event. */
    static void report(int deviceId, String serial) {
        // The bundle has the fields of the server's push message: serial, id as a string, the
        // device JSON, an empty event and the type config_change.
        Bundle data = new Bundle();
        data.putString("sn", serial);
        data.putString("id", String.valueOf(deviceId));
        // The device JSON is read from the backend at call time, so the app receives whatever
        // state earlier commands left there.
        data.putString("device", backend.deviceJson(deviceId));
        data.putString("event", "{}");
        data.putString("type", "config_change");
        // The messaging service is built by Robolectric and called directly, so no real push
        // delivery is involved.
        Robolectric.setupService(WiseHomeFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** Sends a command to a device as another phone of the account would. */
    static void command(int deviceId, String cmd) throws Exception {
        // The app's own session token makes the backend treat this as the same account. The
        // command is URL-encoded because Base64 text can contain +, / and =.
        post("executeCmd", "user_token=" + MainApplication.instance.session.getToken() + "&device_id=" + deviceId
                + "&device_cmd=" + URLEncoder.encode(cmd, "UTF-8"));
    }

    static RecyclerView.ViewHolder card(MainActivity a, int position) {
        RecyclerView list = view(a, R.id.recycler_view_cards);
        // Scrolling first makes the list lay out that position. findViewHolderForAdapterPosition
        // can still return null, which waitForCard allows for and other callers do not.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(RecyclerView.ViewHolder h, int id) {
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    static int image(ImageView v) {
        // Drawables are compared by the resource id they were created from.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Pulls a list down: what SwipeRefreshLayout does at the end of the gesture. */
    static void pull(SwipeRefreshLayout swipe) {
        // setRefreshing(true) alone does not call the listener. So the private mListener field is
        // read by reflection and its onRefresh is called, as the end of a real gesture would do.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    static void menuRefresh(MainActivity a) {
        shadowOf(a).clickMenuItem(R.id.menu_refresh);
    }

    void waitForCard(String title) {
        // Error cards replace the whole list, so watching the title of position 0 covers each of
        // them.
        waitUntil(() -> {
            RecyclerView.ViewHolder h = card(activity, 0);
            return h != null && text(h, R.id.span_1_title).equals(title);
        });
    }

    @Test
    public void listShowsCardsByTypeWithCountsStatusAndDrawerHeader() {
        // A stored count of 2 for this serial stands for counted push events. The card is expected
        // to show the warning icon because of it.
        MainApplication.instance.getSharedPreferences("stat_SH-IO-0001", Context.MODE_PRIVATE).edit()
                .putInt("count", 2).commit();
        activity = signIn("demo@example.com", "demo1234");
        RecyclerView.ViewHolder alarm = card(activity, 0);
        assertEquals("Home Alarm", text(alarm, R.id.txtName));
        assertEquals("SH-IO-0001", text(alarm, R.id.txtAbout));
        // records of the last day, week, and all of them
        assertEquals("11", text(alarm, R.id.textNumber_1));
        assertEquals("28", text(alarm, R.id.textNumber_2));
        assertEquals("30", text(alarm, R.id.textNumber_3));
        assertEquals("Closed", text(alarm, R.id.input1state));
        assertEquals("Detected", text(alarm, R.id.input2state));
        assertEquals(R.drawable.ic_wifi_on_dark_gray, image(alarm.itemView.findViewById(R.id.imageDeviceState)));
        // the counted push events of the device show the warning icon
        ImageView warning = alarm.itemView.findViewById(R.id.notification_warning);
        // The warning icon is set after the card is first drawn, so the test waits for a drawable
        // before comparing.
        waitUntil(() -> warning.getDrawable() != null);
        assertEquals(R.drawable.ic_warning, image(warning));

        RecyclerView.ViewHolder chiller = card(activity, 1);
        assertEquals("Heat Pump", text(chiller, R.id.txtName));
        assertEquals("29.0°C", text(chiller, R.id.textNumber_3));
        // The chiller card shows its mode as an image in the textNumber_2 view; cool_icon_on
        // matches the seeded cooling mode.
        assertEquals(R.drawable.cool_icon_on, image(chiller.itemView.findViewById(R.id.textNumber_2)));
        assertEquals("On", text(chiller, R.id.input1state));
        assertEquals("12.0°C", text(chiller, R.id.output1state));

        RecyclerView.ViewHolder garage = card(activity, 2);
        assertEquals("Garage Sensor", text(garage, R.id.txtName));
        assertEquals(R.drawable.ic_wifi_off_gray, image(garage.itemView.findViewById(R.id.imageDeviceState)));
        // The offline garage card has no stored count, so no warning drawable is set.
        assertNull(((ImageView) garage.itemView.findViewById(R.id.notification_warning)).getDrawable());

        TextView user = activity.navigationView.getHeaderView(0).findViewById(R.id.textUser);
        TextView balance = activity.navigationView.getHeaderView(0).findViewById(R.id.textCreditValue);
        assertEquals("demo@example.com", user.getText().toString());
        // The expected balance is formatted with the default locale, so the check holds whatever
        // decimal separator that locale uses.
        assertEquals(String.format("%.2f", 25.5f), balance.getText().toString());
    }

    @Test
    public void pullAndMenuRefreshShowTheNewState() {
        activity = signIn("demo@example.com", "demo1234");
        // Device 3 is made online on the backend, and the menu refresh must redraw card 2 with the
        // online icon.
        backend.setDeviceStatus(3, 1);
        menuRefresh(activity);
        waitUntil(() -> image(card(activity, 2).itemView.findViewById(R.id.imageDeviceState)) == R.drawable.ic_wifi_on_dark_gray);
        SwipeRefreshLayout swipe = view(activity, R.id.swiperefresh);
        backend.setDeviceStatus(1, 0);
        pull(swipe);
        waitUntil(() -> image(card(activity, 0).itemView.findViewById(R.id.imageDeviceState)) == R.drawable.ic_wifi_off_gray);
        // The pull ends with the spinner stopped once the new list is drawn.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void offlineDeviceToastsAndAddButtonShowsItsDialog() {
        activity = signIn("demo@example.com", "demo1234");
        // Card 2 is the offline device. Tapping it toasts and stays on the list.
        card(activity, 2).itemView.findViewById(R.id.card_main_1_1).performClick();
        idle(300);
        assertEquals("Unit is offline", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.devicesFragment, destination(activity));

        view(activity, R.id.floating_action_button).performClick();
        // The add button starts the warning activity with the no-permission text instead of an add
        // flow.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogWarning.class.getName(), dialog.getComponent().getClassName());
        assertEquals(activity.getString(R.string.dialog_no_permission), dialog.getStringExtra("key"));
    }

    @Test
    public void newAccountShowsTheNoDevicesCard() throws Exception {
        // Registers a fresh account over raw POSTs. The captcha key is sent back with the code the
        // backend reports for it, and the password is encoded as the app encodes it.
        JsonObject captcha = post("captcha", "");
        String key = captcha.get("key").getAsString();
        JsonObject reply = post("register", "un=new%40example.com&pw=" + AppUtils.encodePassword("secret99")
                + "&key=" + key + "&code=" + backend.captchaCode(key));
        assertEquals("ok", reply.get("state").getAsString());
        activity = signIn("new@example.com", "secret99");
        // the login reply carries the (empty) list; a pull asks for it again and shows the card
        pull(view(activity, R.id.swiperefresh));
        waitForCard("No Devices");
        // The No Devices card is the only item, and tapping it neither navigates nor starts an
        // activity.
        assertEquals(1, ((RecyclerView) view(activity, R.id.recycler_view_cards)).getAdapter().getItemCount());
        card(activity, 0).itemView.findViewById(R.id.card_main_1_1).performClick();
        idle(300);
        assertEquals(R.id.devicesFragment, destination(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void chillerCardDropsTheModeIconOfItsLastDrawing() throws Exception {
        activity = signIn("demo@example.com", "demo1234");
        assertEquals(R.drawable.cool_icon_on, image(card(activity, 1).itemView.findViewById(R.id.textNumber_2)));
        // mode 1 is neither cooling nor heating
        command(2, java.util.Base64.getEncoder().encodeToString("{\"register\":1, \"value\":1, \"bit\":-1}".getBytes()));
        menuRefresh(activity);
        // The refreshed card must show off_icon instead of keeping the cooling icon from its
        // previous binding.
        waitUntil(() -> image(card(activity, 1).itemView.findViewById(R.id.textNumber_2)) == R.drawable.off_icon);
    }

    @Test
    public void failedRefreshLeavesTheUsersDevicesAsTheyWere() {
        activity = signIn("demo@example.com", "demo1234");
        AppDriver.stopBackend();
        menuRefresh(activity);
        waitForCard("Offline ");
        // After the failed refresh the current user still holds the three devices from sign-in, in
        // their original order.
        assertEquals(3, MainApplication.instance.apiClient.currentUser.devices.size());
        assertEquals("Home Alarm", MainApplication.instance.apiClient.currentUser.devices.get(0).getDeviceName());
    }

    static JsonObject post(String endpoint, String form) throws Exception {
        // Posts a form body to v1/user/api/<endpoint> on the local backend and parses the reply as
        // a JSON object. getInputStream throws on an HTTP error status, so only successful replies
        // are parsed.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "v1/user/api/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void errorCardsAndTheirActions() throws Exception {
        activity = signIn("demo@example.com", "demo1234");
        // no connection: Offline, and a tap retries
        AppDriver.stopBackend();
        menuRefresh(activity);
        waitForCard("Offline ");
        assertEquals("Check your connection and click to retry", text(card(activity, 0), R.id.span_1_description));
        AppDriver.startBackend();
        card(activity, 0).itemView.findViewById(R.id.card_main_1_1).performClick();
        // With the backend back, tapping the Offline card retries, and the list returns to the
        // three devices.
        waitUntil(() -> ((RecyclerView) view(activity, R.id.recycler_view_cards)).getAdapter().getItemCount() == 3);
        assertEquals("Home Alarm", text(card(activity, 0), R.id.txtName));

        // any other failure (here the server answers 404): Something wrong, whose tap restarts the
        // app (not tapped: it ends the process)
        String base = UserApi.baseUrl;
        // Adding a path segment makes every API call get a 404. The old base URL is restored
        // before the next step needs the backend.
        UserApi.baseUrl = base + "gone/";
        menuRefresh(activity);
        waitForCard("Something wrong happens");
        assertEquals("Restart Application", text(card(activity, 0), R.id.span_1_description));
        UserApi.baseUrl = base;

        // the password changed elsewhere: the re-login is refused, Expired Session, a tap logs out
        backend.setPassword("demo@example.com", "changed1");
        // With the password changed and the tokens invalidated, both the stored token and the
        // app's re-login with its saved password are refused.
        backend.invalidateTokens();
        menuRefresh(activity);
        waitForCard("Expired Session");
        card(activity, 0).itemView.findViewById(R.id.card_main_1_1).performClick();
        waitFor(activity, R.id.loginFragment);
        // Tapping Expired Session ends the session and returns to the login screen without a
        // toast.
        assertFalse(MainApplication.instance.session.isLoggedIn());
        idle(300);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
