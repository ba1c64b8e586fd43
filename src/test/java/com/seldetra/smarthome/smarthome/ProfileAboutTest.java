/*
 * Checks the profile and about screens reached from the drawer, with the app logged in through
 * SettingsLockTest.loggedIn against the local backend. The first profile visit shows a progress
 * dialog, fetches the profile and keeps it in MainApplication.cachedProfile. A later visit with
 * the backend stopped is served from that cache, without a new dialog or warning. A failed first
 * fetch shows the no-internet warning, leaves the cache empty and hides the personal details. The
 * about test only checks the destination, title and visibility.
 */
package com.seldetra.smarthome.smarthome;

import static com.seldetra.smarthome.smarthome.AppDriver.destination;
import static com.seldetra.smarthome.smarthome.AppDriver.view;
import static com.seldetra.smarthome.smarthome.AppDriver.waitUntil;
import static com.seldetra.smarthome.smarthome.SettingsLockTest.drawer;
import static com.seldetra.smarthome.smarthome.SettingsLockTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.models.profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileAboutTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        activity = loggedIn().get();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend();
    }

    String text(int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    @Test
    public void profileShownAndCached() {
        drawer(activity, R.id.nav_profile);
        assertEquals(R.id.profileFragment, destination(activity));
        // The progress dialog is already up when the drawer navigation returns, before the profile
        // reply arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The test waits on the cache being filled, and by then the dialog must be hidden.
        waitUntil(() -> MainApplication.instance.cachedProfile != null);
        assertFalse(progress.isShowing());
        assertEquals("Demo User", text(R.id.textName));
        assertEquals("Demo Homes Ltd", text(R.id.textViewComapnyName));
        assertEquals("Exampleland/Springfield", text(R.id.textCountry));
        // The company group is visible because this profile has a company name.
        assertEquals(View.VISIBLE, view(activity, R.id.groupCompany).getVisibility());
        profile cached = MainApplication.instance.cachedProfile;

        // second visit: no request (the backend is gone), the cached profile is shown
        drawer(activity, R.id.nav_devices);
        AppDriver.stopBackend();
        drawer(activity, R.id.nav_profile);
        // The same dialog object means the second visit opened no new progress dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertEquals("Demo User", text(R.id.textName));
        // The cached object is the same instance, so nothing replaced it on the second visit.
        assertSame(cached, MainApplication.instance.cachedProfile);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedProfileFetchShowsErrorDialog() {
        AppDriver.stopBackend();
        drawer(activity, R.id.nav_profile);
        Intent[] dialog = new Intent[1];
        // The one-slot array lets the lambda keep the intent it took, because
        // getNextStartedActivity removes each intent it returns.
        waitUntil(() -> (dialog[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(DialogWarning.class.getName(), dialog[0].getComponent().getClassName());
        assertEquals(activity.getString(R.string.dialog_no_internet), dialog[0].getStringExtra("key"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After a failed fetch the cache stays empty and the personal details group stays hidden.
        assertNull(MainApplication.instance.cachedProfile);
        assertEquals(View.GONE, view(activity, R.id.groupPersonal).getVisibility());
    }

    @Test
    public void aboutFromDrawer() {
        drawer(activity, R.id.nav_about);
        assertEquals(R.id.aboutFragment, destination(activity));
        assertEquals("About", activity.getSupportActionBar().getTitle().toString());
        // SettingsLockTest.screen gives the fragment now shown in the nav host, and its view must
        // be on screen.
        assertTrue(SettingsLockTest.screen(activity).getView().isShown());
    }
}
