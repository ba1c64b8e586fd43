/*
 * Checks the PIN lock through the real screens. Each test seeds preferences, signs in, and then
 * either opens Settings from the navigation drawer or stops and restarts the activity. It taps
 * digits on the lock screen's PIN pad and checks the navigation destination, the stored pref_pin
 * and pref_switch_security values, and the switch state. The helpers find views by walking the
 * fragment tree from the nav host, so they rely on Settings sitting in host_settings_fragment
 * inside the primary navigation fragment. Preferences are committed before open() whenever a test
 * needs security on from the start.
 */
package com.seldetra.smarthome.smarthome;

import static com.seldetra.smarthome.smarthome.AppDriver.destination;
import static com.seldetra.smarthome.smarthome.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.preference.SwitchPreference;

import app.ui.callbacks.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsLockTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        // Kept to seed settings before launch and to read back what the screens stored.
        prefs = MainApplication.instance.preferences;
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend();
    }

    /** Starts the app past the agreement and logs in through the login screen. */
    static ActivityController<MainActivity> loggedIn() {
        return AppDriver.signIn("demo@example.com", "demo1234");
    }

    /** Picks an item in the navigation drawer. */
    static void drawer(MainActivity activity, int itemId) {
        activity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle(500);
    }

    /**
     * Returns the fragment currently shown, which is the primary navigation fragment of the nav
     * host's child manager, not the nav host itself.
     */
    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    void open() {
        controller = loggedIn();
        activity = controller.get();
    }

    /**
     * Looked up again on every call, so it reads whichever settings fragment is shown after
     * navigation.
     */
    SwitchPreference security() {
        SettingsFragment settings = (SettingsFragment) screen(activity).getChildFragmentManager()
                .findFragmentById(R.id.host_settings_fragment);
        return settings.findPreference("pref_switch_security");
    }

    /** Taps the digits on the lock screen's PIN pad. */
    void pin(String digits) {
        // Idles before the first tap and after the last digit, so callers check the state after
        // the screen has acted on the full PIN.
        idle(500);
        for (char digit : digits.toCharArray()) {
            // Fails if no Button under the current screen's view has the digit as its text, or if
            // the click reaches no listener.
            assertTrue(tap(screen(activity).getView(), String.valueOf(digit)));
        }
        idle(500);
    }

    /**
     * Depth-first search for the first Button whose text equals the label exactly. A ViewGroup is
     * searched child by child, and any other view gives false. The result is what performClick
     * returns, which is false when the button has no click listener.
     */
    static boolean tap(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    void back() {
        // Sends a down event and then an up event, as a hardware back press does, so handlers that
        // act on either one fire.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(500);
    }

    void securityOnWithPin() {
        // Committed synchronously so the values are in place before the activity is launched or
        // shown again.
        prefs.edit().putBoolean("pref_switch_security", true).putString("pref_pin", "1234").commit();
    }

    @Test
    public void securityOnSetsPin() {
        // Vibrate is seeded on to check that the switch shows the stored value. Visibility is
        // never set, so it is expected to read off.
        prefs.edit().putBoolean("pref_switch_notification_vibrate", true).commit();
        open();
        drawer(activity, R.id.nav_settings);
        assertEquals(R.id.mainSettingsFragment, destination(activity));
        SettingsFragment settings = (SettingsFragment) screen(activity).getChildFragmentManager()
                .findFragmentById(R.id.host_settings_fragment);
        // the four switches, read and written through the fragment's data store
        assertTrue(((SwitchPreference) settings.findPreference("pref_switch_notification_vibrate")).isChecked());
        assertFalse(((SwitchPreference) settings.findPreference("pref_switch_notification_visibility")).isChecked());
        ((SwitchPreference) settings.findPreference("pref_switch_notification_beep")).performClick();
        assertTrue(prefs.getBoolean("pref_switch_notification_beep", false));

        // Turning security on leads to the lock screen first. The PIN entered there is expected to
        // be stored, and the switch is expected to be checked after returning to Settings.
        security().performClick();
        assertEquals(R.id.lockScreenFragment, destination(activity));
        pin("1234");
        assertEquals("1234", prefs.getString("pref_pin", ""));
        assertTrue(prefs.getBoolean("pref_switch_security", false));
        assertEquals(R.id.mainSettingsFragment, destination(activity));
        assertTrue(security().isChecked());
    }

    @Test
    public void comingBackUnlocksWithRightPinOnly() {
        securityOnWithPin();
        open();
        // Stopping and restarting the activity with security on is expected to land on the lock
        // screen.
        controller.pause().stop();
        controller.restart().start().resume();
        idle(500);
        assertEquals(R.id.lockScreenFragment, destination(activity));
        // The wrong PIN 9999 keeps the lock screen and lockRequired set. The stored 1234 then
        // leads to the devices screen, clears the flag and leaves the PIN unchanged.
        pin("9999");
        assertEquals(R.id.lockScreenFragment, destination(activity));
        assertTrue(MainApplication.instance.lockRequired);
        pin("1234");
        assertEquals(R.id.devicesFragment, destination(activity));
        assertFalse(MainApplication.instance.lockRequired);
        assertEquals("1234", prefs.getString("pref_pin", ""));
    }

    @Test
    public void securityOffAsksForPin() {
        securityOnWithPin();
        open();
        drawer(activity, R.id.nav_settings);
        // Turning security off also asks for the PIN. Because the read below uses null as its
        // default, a result of "" means the PIN is overwritten with an empty string, not removed.
        security().performClick();
        assertEquals(R.id.lockScreenFragment, destination(activity));
        pin("1234");
        assertEquals(R.id.mainSettingsFragment, destination(activity));
        assertEquals("", prefs.getString("pref_pin", null));
        assertFalse(prefs.getBoolean("pref_switch_security", true));
        assertFalse(security().isChecked());
    }

    @Test
    public void backOnSettingsPinScreensPutsSwitchBack() {
        open();
        drawer(activity, R.id.nav_settings);
        // setting a PIN cancelled: no PIN, security off again
        security().performClick();
        idle(500);
        back();
        assertEquals(R.id.mainSettingsFragment, destination(activity));
        assertEquals("", prefs.getString("pref_pin", null));
        assertFalse(prefs.getBoolean("pref_switch_security", true));
        assertFalse(security().isChecked());

        // turning security off cancelled after a wrong PIN: PIN kept, security on again
        securityOnWithPin();
        // Going to devices and back shows Settings again after the preferences were changed behind
        // it.
        drawer(activity, R.id.nav_devices);
        drawer(activity, R.id.nav_settings);
        security().performClick();
        // A wrong PIN comes first, so back is pressed while the lock screen is still waiting. The
        // old PIN and the on state are expected to survive, and the activity must not finish.
        pin("0000");
        assertEquals(R.id.lockScreenFragment, destination(activity));
        back();
        assertEquals(R.id.mainSettingsFragment, destination(activity));
        assertEquals("1234", prefs.getString("pref_pin", ""));
        assertTrue(prefs.getBoolean("pref_switch_security", false));
        assertTrue(security().isChecked());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnAppLockClosesApp() {
        securityOnWithPin();
        open();
        controller.pause().stop();
        controller.restart().start().resume();
        idle(500);
        // Back on the lock screen shown on return is expected to finish the activity rather than
        // leave the lock, with lockRequired still set.
        back();
        assertTrue(activity.isFinishing());
        assertTrue(MainApplication.instance.lockRequired);
    }
}
