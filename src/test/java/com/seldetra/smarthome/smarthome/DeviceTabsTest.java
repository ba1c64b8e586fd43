/*
 * Exercises the device screen of the first listed device, an input/output unit, through its
 * details and history tabs against the local backend. Setup signs in and opens card 0. The static
 * helpers progress and warning read the app's latest progress dialog and its last started warning
 * activity, and the chiller tests reuse them too. The apply tests follow a switch change through
 * the backend and a device report that redraws the outputs. The history test loads pages,
 * refreshes, rebuilds the activity and checks the shown times against the device's zone.
 */
package com.seldetra.smarthome.smarthome;

import static com.seldetra.smarthome.smarthome.AppDriver.backend;
import static com.seldetra.smarthome.smarthome.AppDriver.idle;
import static com.seldetra.smarthome.smarthome.AppDriver.view;
import static com.seldetra.smarthome.smarthome.AppDriver.waitUntil;
import static com.seldetra.smarthome.smarthome.DevicesTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.smarthome.smarthome.fragments.deviceHistoryFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The device screen's details and history tabs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabsTest {
    MainActivity activity;

    @Before
    public void openHomeAlarm() throws Exception {
        AppDriver.startBackend();
        activity = DevicesTest.signIn("demo@example.com", "demo1234");
        DevicesTest.open(activity, 0, R.id.deviceTabFragment);
    }

    @After
    public void stop() {
        AppDriver.stopBackend();
    }

    String text(int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    static String progress() {
        // Assumes the latest dialog Robolectric saw is a ProgressDialog. It returns null when no
        // dialog exists or the dialog is hidden, and tests use that null to mean the command has
        // finished.
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
    }

    /** The dialog the app opened last: its message. */
    static String warning(MainActivity a) {
        // Warnings are started as activities carrying their text under the key "key".
        // getNextStartedActivity removes the intent it returns, so each warning can be read only
        // once.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getStringExtra("key");
    }

    @Test
    public void applySendsOutputsWaitsForAckAndRedrawsWhenTheDeviceReports() {
        assertEquals("Home Alarm", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals("SH-IO-0001", text(R.id.txtSN));
        assertEquals("Front door", text(R.id.input1text));
        assertEquals("Closed", text(R.id.input1state));
        assertEquals("Detected", text(R.id.input2state));
        assertEquals("Siren", text(R.id.output1text));
        assertEquals("Off", text(R.id.output1state));
        // Output 2 shows the send-event label instead of an on/off state.
        assertEquals(activity.getString(R.string.list_item_device_sendevent), text(R.id.output2state));

        Switch siren = view(activity, R.id.switch1);
        siren.setChecked(true);
        view(activity, R.id.buttonApply).performClick();
        assertEquals("Executing....", progress());
        // The message changes to waiting for acknowledge once the backend has taken the command,
        // while the drawn output still says Off.
        waitUntil(() -> "Waiting for Command Acknowledge".equals(progress()));
        // Switching the siren on is stored on the backend as gpio3 true in device 1's JSON.
        assertTrue(backend.deviceJson(1).contains("\"gpio3\":true"));
        assertEquals("Off", text(R.id.output1state));

        // The report carries the backend's current JSON, which now has the output on. That redraw
        // sets the label to On and closes the waiting dialog.
        DevicesTest.report(1, "SH-IO-0001");
        waitUntil(() -> text(R.id.output1state).equals("On"));
        assertTrue(siren.isChecked());
        assertEquals(null, progress());
    }

    @Test
    public void refusedCommandAndTransportErrorShowTheirDialogsAndKeepTheSwitches() {
        Switch siren = view(activity, R.id.switch1);
        Switch gate = view(activity, R.id.switch2);
        // Status 0 makes the backend refuse commands for device 1.
        backend.setDeviceStatus(1, 0);
        siren.setChecked(true);
        view(activity, R.id.buttonApply).performClick();
        waitUntil(() -> progress() == null);
        assertEquals(activity.getString(R.string.dialog_device_exec_error), warning(activity));
        // After a refusal the switch keeps the user's choice instead of snapping back to the
        // device state.
        assertTrue(siren.isChecked());

        AppDriver.stopBackend();
        gate.setChecked(true);
        view(activity, R.id.buttonApply).performClick();
        waitUntil(() -> progress() == null);
        // The no-internet warning is started after the progress dialog closes, so the looper is
        // idled before reading it.
        idle(500);
        assertEquals(activity.getString(R.string.dialog_no_internet), warning(activity));
        assertTrue(siren.isChecked());
        assertTrue(gate.isChecked());
    }

    deviceHistoryFragment history() {
        // The history tab lives in the tab fragment's own child manager, not in the nav host, and
        // this returns null until the pager has created it.
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        for (Fragment f : tab.getChildFragmentManager().getFragments())
            if (f instanceof deviceHistoryFragment) return (deviceHistoryFragment) f;
        return null;
    }

    @Test
    public void historyLoadsPagesAddsNewerRecordsAndKeepsItsTimeZone() throws Exception {
        ((androidx.viewpager.widget.ViewPager) view(activity, R.id.viewpager)).setCurrentItem(1);
        deviceHistoryFragment history = history();
        // The first page holds 20 records, and the adapter keeps the device's zone offset of 2
        // hours.
        waitUntil(() -> history.adapter.getItemCount() == 20);
        assertEquals("Motion: Detected", history.adapter.items.get(0).note);
        assertEquals(2, history.adapter.timeZone);

        // scrolling to the end loads the older records
        history.recyclerView.scrollToPosition(19);
        // Thirty means one more page of 10 older records was appended below the first 20.
        waitUntil(() -> history.adapter.getItemCount() == 30);
        assertEquals("Front door: Closed", history.adapter.items.get(29).note);

        // a pull adds what happened since, on top
        DevicesTest.command(1, "11");
        pull(history.swipeRefresh);
        // The command creates one newer record, so the list goes from 30 to 31 with that record at
        // index 0.
        waitUntil(() -> history.adapter.getItemCount() == 31);
        assertEquals("Siren: On, Gate: Open", history.adapter.items.get(0).note);
        assertFalse(history.swipeRefresh.isRefreshing());

        // the records' times stay in the device's zone when the screen is rebuilt
        DevicesTest.controller.recreate();
        activity = DevicesTest.controller.get();
        idle(1000);
        deviceHistoryFragment restored = history();
        assertEquals(2, restored.adapter.timeZone);
        RecyclerView list = restored.recyclerView;
        list.scrollToPosition(0);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The expected text formats the record's seconds, times 1000 for milliseconds, in GMT+2.
        // It matches only if the rebuilt adapter still uses the device's zone rather than the
        // phone's.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        f.setTimeZone(TimeZone.getTimeZone("GMT+2"));
        String shown = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textTime)).getText().toString();
        assertEquals(f.format(new Date(restored.adapter.items.get(0).unixtime * 1000L)), shown);
    }
}
