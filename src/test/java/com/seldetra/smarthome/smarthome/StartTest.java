/*
 * Checks the first screens after launch on a fresh install: the splash destination, the agreement
 * panel with continue disabled until accept is ticked, and where continue and decline lead.
 * laterRunSkipsAgreement seeds eula_1 to false before launch, the same value the first test
 * expects continue to store. That later launch is expected to go straight from the splash to
 * login.
 */
package com.seldetra.smarthome.smarthome;

import static com.seldetra.smarthome.smarthome.AppDriver.destination;
import static com.seldetra.smarthome.smarthome.AppDriver.idle;
import static com.seldetra.smarthome.smarthome.AppDriver.launch;
import static com.seldetra.smarthome.smarthome.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunShowsAgreementAndContinueGoesToLogin() {
        MainActivity activity = launch().get();
        assertEquals(R.id.splashFragment, destination(activity));
        // idle(3000) lets the splash run long enough for the agreement to appear. Right after
        // launch, the splash is expected to still be the destination.
        idle(3000);
        assertEquals(View.VISIBLE, view(activity, R.id.eulaContainer).getVisibility());
        Button continueButton = view(activity, R.id.btnContinue);
        assertFalse(continueButton.isEnabled());
        ((CheckBox) view(activity, R.id.checkAccept)).setChecked(true);
        assertTrue(continueButton.isEnabled());
        continueButton.performClick();
        idle(500);
        assertEquals(R.id.loginFragment, destination(activity));
        assertFalse(MainApplication.instance.preferences.getBoolean("eula_1", true));
    }

    @Test
    public void laterRunSkipsAgreement() {
        MainApplication.instance.preferences.edit().putBoolean("eula_1", false).commit();
        MainActivity activity = launch().get();
        idle(3000);
        assertEquals(R.id.loginFragment, destination(activity));
    }

    @Test
    public void declineClosesTheApp() {
        MainActivity activity = launch().get();
        idle(3000);
        view(activity, R.id.btnDecline).performClick();
        assertTrue(activity.isFinishing());
    }
}
