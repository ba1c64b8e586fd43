/*
 * Drives the chiller screen against the local test backend under Robolectric, with the app signed
 * in. Each test starts the backend, signs in and opens the second card of the device list. It then
 * checks what the screen draws, taps its controls and reads the backend's stored device JSON to
 * confirm each command arrived. Commands leave the screen in two ways, and the helpers tap and
 * pick wrap them: a direct button with a progress dialog, or a picker activity whose result is fed
 * back to the screen. Some tests stop the backend early to force transport errors.
 */
package com.seldetra.smarthome.smarthome;

import static com.seldetra.smarthome.smarthome.AppDriver.backend;
import static com.seldetra.smarthome.smarthome.AppDriver.idle;
import static com.seldetra.smarthome.smarthome.AppDriver.view;
import static com.seldetra.smarthome.smarthome.AppDriver.waitFor;
import static com.seldetra.smarthome.smarthome.AppDriver.waitUntil;
import static com.seldetra.smarthome.smarthome.DeviceTabsTest.progress;
import static com.seldetra.smarthome.smarthome.DeviceTabsTest.warning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seldetra.smarthome.smarthome.dialogs.DialogModeHC;
import com.seldetra.smarthome.smarthome.dialogs.DialogModeTemp;
import com.seldetra.smarthome.smarthome.fragments.fcuTabFragment;

import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The chiller screen, its commands and pickers, and the FCU screen. */
@RunWith(RobolectricTestRunner.class)
public class ChillerTest {
    MainActivity activity;

    @Before
    public void openHeatPump() throws Exception {
        // The backend has to be running before sign-in, because signIn logs in through it and
        // waits for the device list it returns.
        AppDriver.startBackend();
        activity = DevicesTest.signIn("demo@example.com", "demo1234");
        // Position 1 of the list is the chiller card, and passing the chiller tab's id makes open
        // block until that screen is the current destination.
        DevicesTest.open(activity, 1, R.id.chillerTabFragment);
    }

    @After
    public void stop() {
        AppDriver.stopBackend();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    String text(int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * The Power and Eco buttons show their on/off state through the selected flag, not through
     * text, so state checks go through this.
     */
    boolean selected(int id) {
        return view(activity, id).isSelected();
    }

    /** Taps a button and waits until the command's answer is drawn. */
    void tap(int id, java.util.function.BooleanSupplier done) {
        view(activity, id).performClick();
        // The progress message is read right after the click, so the screen must show its dialog
        // before any answer from the network arrives.
        assertEquals("Executing....", progress());
        waitUntil(done);
        // By the time the done condition holds, the dialog must already be hidden, so the screen
        // has to dismiss it no later than it redraws.
        assertEquals(null, progress());
    }

    /** Runs the picker the screen started, taps one of its buttons and hands its result back. */
    Activity pick(Class<? extends Activity> dialog, int value, int button) {
        // The screen opens its picker with startActivityForResult, and Robolectric only records
        // that intent, so the picker is built here from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(dialog.getName(), started.intent.getComponent().getClassName());
        // setup() takes the picker through create, start and resume, so its views exist and the
        // extras it was started with have been read.
        Activity picker = Robolectric.buildActivity(dialog, started.intent).setup().get();
        // A value of 0 leaves the picker as it opened, which is how the mode picker is used, since
        // it takes no temperature.
        if (value > 0) ((NumberPicker) picker.findViewById(R.id.tempSelector)).setValue(value);
        picker.findViewById(button).performClick();
        // The tapped button must finish the picker. Its result code and data are then handed to
        // the chiller screen as if the picker had returned on its own.
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    /**
     * Reads one field of the chiller register block of device 2 as a string, so booleans compare
     * as "true" or "false" and numbers as their digits.
     */
    String chiller(String field) {
        return com.google.gson.JsonParser.parseString(backend.deviceJson(2)).getAsJsonObject()
                .getAsJsonObject("regstatus").getAsJsonObject("chiller").get(field).getAsString();
    }

    @Test
    public void showsTheStateAndSendsPowerEcoModeAndSetpoint() {
        assertEquals("cooling", text(R.id.ChillerMode));
        assertEquals("7°C", text(R.id.textPumpT1SetC1Value));
        assertEquals(View.VISIBLE, view(activity, R.id.textPumpT1SetC1Value).getVisibility());
        assertEquals("55.0%", text(R.id.textCompressorValue));
        assertEquals("4.80 kW", text(R.id.textViewConsumptionValue));
        assertTrue(selected(R.id.PowerBtn));
        assertFalse(selected(R.id.EcoBtn));

        // Switching power off must also hide the setpoint value, which the next assertion after
        // the backend check confirms.
        tap(R.id.PowerBtn, () -> !selected(R.id.PowerBtn));
        assertEquals("false", chiller("r0_power"));
        assertEquals(View.GONE, view(activity, R.id.textPumpT1SetC1Value).getVisibility());
        tap(R.id.PowerBtn, () -> selected(R.id.PowerBtn));
        tap(R.id.EcoBtn, () -> selected(R.id.EcoBtn));
        assertEquals("true", chiller("r5_silent_mode"));

        view(activity, R.id.ModeBtn).performClick();
        Activity modes = pick(DialogModeHC.class, 0, R.id.dialog_heat);
        // The screen passes 2 as the current mode while cooling, and choosing heat stores mode 3
        // on the backend.
        assertEquals(2, modes.getIntent().getIntExtra("current_mode", 0));
        // The mode command goes out as soon as the picker result is received, so the progress
        // dialog is already up here.
        assertEquals("Executing....", progress());
        waitUntil(() -> text(R.id.ChillerMode).equals("heating"));
        assertEquals("3", chiller("r1_mode"));

        // heating offers 25 to 60 °C; 45 goes out packed with 45 - 10 in the high byte
        view(activity, R.id.TempCoolSet).performClick();
        Activity temps = pick(DialogModeTemp.class, 45, R.id.dialog_subscribe_submit);
        // The limits come from the picker's start intent, so they show the range the screen chose
        // for the heating mode it now shows.
        assertEquals(25, temps.getIntent().getIntExtra("min_temp", 0));
        assertEquals(60, temps.getIntent().getIntExtra("max_temp", 0));
        waitUntil(() -> text(R.id.textPumpT1SetH1Value).equals("45°C"));
        // The screen redraws 45°C while the backend holds 35 in the heating setpoint field.
        assertEquals("35", chiller("r2_tempH"));
        assertEquals(View.VISIBLE, view(activity, R.id.textPumpT1SetH1Value).getVisibility());

        // a cancelled picker sends nothing
        view(activity, R.id.ModeBtn).performClick();
        pick(DialogModeHC.class, 0, R.id.dialog_subscribe_cancel);
        assertEquals(null, progress());
    }

    @Test
    public void refusedCommandAndTransportErrorShowTheirDialogs() {
        // A status of 0 for device 2 makes the backend refuse its commands. The screen then shows
        // the execution-error warning and leaves Power as it was.
        backend.setDeviceStatus(2, 0);
        tap(R.id.PowerBtn, () -> progress() == null);
        assertEquals(activity.getString(R.string.dialog_device_exec_error), warning(activity));
        assertTrue(selected(R.id.PowerBtn));

        AppDriver.stopBackend();
        tap(R.id.EcoBtn, () -> progress() == null);
        // The warning activity starts after the failure callback, so the looper is idled before
        // the started intent is read.
        idle(300);
        assertEquals(activity.getString(R.string.dialog_no_internet), warning(activity));
        assertFalse(selected(R.id.EcoBtn));
    }

    @Test
    public void commandFailingAfterTheScreenIsLeftShowsNothing() throws Exception {
        // With the backend down, the power command can only fail, and that failure is made to land
        // after the screen has been left.
        AppDriver.stopBackend();
        view(activity, R.id.PowerBtn).performClick();
        // back to the list before the answer arrives
        activity.navController.navigateUp();
        // Forces the pending navigation to run now, so the chiller fragment is gone before the
        // failing request calls back.
        activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().executePendingTransactions();
        // Alternates idling the main looper with real sleeps, so the background request has time
        // to fail and post its result to the main thread.
        for (int i = 0; i < 20; i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertEquals(R.id.devicesFragment, AppDriver.destination(activity));
        // No warning activity was started, so a late failure does nothing once the screen is gone.
        assertEquals(null, warning(activity));
    }

    @Test
    public void deviceUpdatesReachTheScreenAndTheMenuOpensTheChosenFcu() throws Exception {
        // another phone switches the mode; the device's report refetches it and redraws
        DevicesTest.command(2, Base64.getEncoder().encodeToString("{\"register\":1, \"value\":3, \"bit\":-1}".getBytes()));
        // The push report makes the screen refetch the device, and the new mode only appears after
        // that.
        DevicesTest.report(2, "SH-CH-0002");
        waitUntil(() -> text(R.id.ChillerMode).equals("heating"));

        Toolbar toolbar = view(activity, R.id.toolbar);
        MenuItem bedroom = null;
        // The toolbar menu lists the chiller's FCUs by name. If no title matches, bedroom stays
        // null and the click below throws.
        for (int i = 0; i < toolbar.getMenu().size(); i++)
            if ("Bedroom FCU".contentEquals(toolbar.getMenu().getItem(i).getTitle())) bedroom = toolbar.getMenu().getItem(i);
        shadowOf(activity).clickMenuItem(bedroom.getItemId());
        waitFor(activity, R.id.fcuTabFragment);
        idle(500);
        // The shown FCU fragment is the nav host's primary navigation fragment, and its arguments
        // carry the parent device id and the child index.
        fcuTabFragment fcu = (fcuTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        Bundle args = fcu.getArguments();
        assertEquals(2, args.getInt("DEVICE_ID_PARAMETER"));
        assertEquals(1, args.getInt("DEVICE_ID_PARAMETER_CHILD"));
        assertEquals("Bedroom FCU", fcu.device.regstatus.tc.get(fcu.childIndex).data.device_name);
        // The action bar keeps the chiller's name while the FCU screen is shown.
        assertEquals("Heat Pump", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertTrue(fcu.getView().isShown());
    }
}
