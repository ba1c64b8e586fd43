/*
 * Drives the app's account screens end to end under Robolectric, against a local backend server
 * started fresh for each test and stopped after it. The tests cover login, re-login after tokens
 * are invalidated, registration with a captcha, password reset and logout, along with validation
 * and server errors. Each test starts at the login screen with the agreement flag cleared. It
 * types into fields and clicks buttons, then pumps the main looper until a navigation destination,
 * a list count or the next dialog activity appears.
 */
package com.seldetra.smarthome.smarthome;

import static com.seldetra.smarthome.smarthome.AppDriver.destination;
import static com.seldetra.smarthome.smarthome.AppDriver.idle;
import static com.seldetra.smarthome.smarthome.AppDriver.view;
import static com.seldetra.smarthome.smarthome.AppDriver.waitFor;
import static com.seldetra.smarthome.smarthome.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.fragments.registerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login, re-login after 401, register, password reset and logout, through the screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Credentials the backend accepts; once logged in, this user has three device cards.
     */
    static final String USER = "demo@example.com", PASSWORD = "demo1234";
    MainActivity activity;

    @Before
    public void start() throws Exception {
        AppDriver.startBackend();
        MainApplication.instance.preferences.edit().putBoolean("eula_1", false).commit();
        activity = AppDriver.launch().get();
        // 3000 ms of looper time lets start-up animations and delayed work run before the wait for
        // navigation.
        idle(3000);
        show(R.id.loginFragment);
    }

    /** Waits until the screen is shown and its view is made. */
    void show(int destinationId) {
        waitFor(activity, destinationId);
        idle(300);
    }

    @After
    public void stop() {
        AppDriver.stopBackend();
    }

    EditText edit(int id) {
        return view(activity, id);
    }

    void type(int id, String text) {
        edit(id).setText(text);
    }

    /** Fills the login form and taps the button. */
    void submitLogin(String user, String password) {
        type(R.id.validation_email_edit, user);
        type(R.id.validation_password_edit, password);
        // The login_validation id is the submit button on the login, register and reset screens
        // alike, as the tests below use it on each.
        view(activity, R.id.login_validation).performClick();
    }

    void loginToDevices() {
        submitLogin(USER, PASSWORD);
        show(R.id.devicesFragment);
        RecyclerView list = view(activity, R.id.recycler_view_cards);
        // Waiting for three cards means the device list has loaded, not just that the screen is
        // shown.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }

    /** Waits for the next dialog the app opens and returns its message. */
    String dialog() {
        // A one-element array lets the lambda hand back the intent it found, because a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        // Dialogs open as DialogWarning activities, so the next started activity is the dialog.
        // Reading it removes it from the queue, so every call waits for a new one.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(DialogWarning.class.getName(), next[0].getComponent().getClassName());
        return next[0].getStringExtra("key");
    }

    String string(int id) {
        return activity.getString(id);
    }

    void waitEnabled(int id) {
        waitUntil(() -> view(activity, id).isEnabled());
    }

    registerFragment register() {
        view(activity, R.id.login_signup).performClick();
        show(R.id.registerFragment);
        // The register fragment is read from the nav host's primary navigation fragment, so its
        // captcha fields can be watched directly.
        registerFragment f = (registerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        // Waits for a captcha key and a visible image, so that a code can later be looked up for
        // that key.
        waitUntil(() -> !f.captchaKey.isEmpty() && f.captchaImage.getVisibility() == View.VISIBLE);
        return f;
    }

    void fillRegister(String email, String password, String verify, String code) {
        type(R.id.validation_email_edit, email);
        type(R.id.validation_password_edit, password);
        type(R.id.validation_password_edit_verify, verify);
        type(R.id.validation_captcha_edit_verify, code);
        view(activity, R.id.login_validation).performClick();
    }

    // ---- main paths ----

    @Test
    public void loginStoresSessionAndOpensDevices() {
        // On a fresh start the email field is empty. After logout it is filled with the last user,
        // as checked further down.
        assertEquals("", edit(R.id.validation_email_edit).getText().toString());
        loginToDevices();
        assertTrue(MainApplication.instance.session.isLoggedIn());
        assertEquals(USER, MainApplication.instance.session.getUsername());
        assertFalse(MainApplication.instance.session.getToken().isEmpty());
    }

    @Test
    public void expiredTokenLogsInAgainAndResends() {
        loginToDevices();
        String oldToken = MainApplication.instance.session.getToken();
        // Invalidated tokens make the next request fail. The refresh must log in again, store a
        // different token and resend, so the list still shows three cards.
        AppDriver.backend.invalidateTokens();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> !MainApplication.instance.session.getToken().equals(oldToken));
        RecyclerView list = view(activity, R.id.recycler_view_cards);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(MainApplication.instance.session.isLoggedIn());
    }

    @Test
    public void storedPasswordIsNotPlainText() {
        loginToDevices();
        // Reads the raw stored value: it must be present and must not contain the password, while
        // the session still returns the typed password.
        String stored = activity.getSharedPreferences("session", Context.MODE_PRIVATE).getString("password", "");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains(PASSWORD));
        assertEquals(PASSWORD, MainApplication.instance.session.getPassword());
    }

    @Test
    public void resendRefusedAfterReLoginEndsInExpiredSession() {
        loginToDevices();
        // After re-login the resent request is refused as well. The app then shows a single card
        // titled Expired Session instead of the devices.
        AppDriver.backend.refuseTokens = true;
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        RecyclerView list = view(activity, R.id.recycler_view_cards);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Expired Session", DevicesTest.text(DevicesTest.card(activity, 0), R.id.span_1_title));
    }

    @Test
    public void registerCreatesAccountAndReturnsToLogin() {
        registerFragment f = register();
        String firstKey = f.captchaKey;
        view(activity, R.id.imageCaptchaRefresh).performClick();
        // Refreshing must yield a different key with its image shown before a code is looked up
        // for it.
        waitUntil(() -> !f.captchaKey.isEmpty() && !f.captchaKey.equals(firstKey)
                && f.captchaImage.getVisibility() == View.VISIBLE);
        // The code is taken from the backend for the current key, so it matches what the server
        // expects.
        fillRegister("new@example.com", "secret99", "secret99", AppDriver.backend.captchaCode(f.captchaKey));
        assertEquals(string(R.string.validation_ok_user), dialog());
        show(R.id.loginFragment);
        submitLogin("new@example.com", "secret99");
        show(R.id.devicesFragment);
    }

    @Test
    public void passwordResetShowsInfo() {
        view(activity, R.id.login_password_reset).performClick();
        show(R.id.forgotPasswordFragment);
        type(R.id.validation_email_edit, USER);
        view(activity, R.id.login_validation).performClick();
        assertEquals(string(R.string.validation_reset_password), dialog());
        waitEnabled(R.id.login_validation);
        assertEquals("", edit(R.id.validation_email_edit).getText().toString());
    }

    @Test
    public void logoutClearsSessionAndDeviceData() {
        loginToDevices();
        // A per-device preference file written before logout, which logout must wipe.
        activity.getSharedPreferences("stat_A1", Context.MODE_PRIVATE).edit().putInt("count", 2).commit();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        idle(500);
        assertEquals(R.id.loginFragment, destination(activity));
        assertFalse(MainApplication.instance.session.isLoggedIn());
        assertFalse(activity.getSharedPreferences("stat_A1", Context.MODE_PRIVATE).contains("count"));
        // After logout the email field is filled with the last user.
        assertEquals(USER, edit(R.id.validation_email_edit).getText().toString());
        // Pressing back on the login screen after logout finishes the activity instead of going
        // back to the devices.
        activity.onBackPressed();
        idle(500);
        assertEquals(R.id.loginFragment, destination(activity));
        assertTrue(activity.isFinishing());
    }

    // ---- error paths ----

    @Test
    public void badFieldsAreMarkedInOrderAndNothingIsSent() {
        // Only the first bad field is marked. With a bad email the password shows no error, even
        // though "x" is also short.
        submitLogin("not-an-email", "x");
        assertEquals(string(R.string.validation_email_error), edit(R.id.validation_email_edit).getError());
        assertNull(edit(R.id.validation_password_edit).getError());
        submitLogin(USER, "short");
        assertEquals(string(R.string.validation_password_error), edit(R.id.validation_password_edit).getError());
        // The button stays enabled because no request was started.
        assertTrue(view(activity, R.id.login_validation).isEnabled());
        assertEquals(R.id.loginFragment, destination(activity));

        register();
        // The register form checks the email, the password, the repeat's length, whether the two
        // passwords match, and the captcha length, in that order. Each call fixes one field so the
        // next check is reached.
        fillRegister("bad", "secret99", "secret99", "ABCDEF");
        assertEquals(string(R.string.validation_email_error), edit(R.id.validation_email_edit).getError());
        fillRegister("a@example.com", "short", "secret99", "ABCDEF");
        assertNull(edit(R.id.validation_email_edit).getError());
        assertEquals(string(R.string.validation_password_error), edit(R.id.validation_password_edit).getError());
        fillRegister("a@example.com", "secret99", "short", "ABCDEF");
        assertEquals(string(R.string.validation_password_error), edit(R.id.validation_password_edit_verify).getError());
        fillRegister("a@example.com", "secret99", "secret98", "ABCDEF");
        assertEquals(string(R.string.validation_password_check), edit(R.id.validation_password_edit_verify).getError());
        fillRegister("a@example.com", "secret99", "secret99", "ABC");
        // A three-letter code is marked as a captcha error on the form itself.
        assertEquals(string(R.string.validation_captcha_error), edit(R.id.validation_captcha_edit_verify).getError());
        assertTrue(view(activity, R.id.login_validation).isEnabled());

        view(activity, R.id.register_loginsubmit).performClick();
        show(R.id.loginFragment);
        view(activity, R.id.login_password_reset).performClick();
        show(R.id.forgotPasswordFragment);
        type(R.id.validation_email_edit, "nobody");
        view(activity, R.id.login_validation).performClick();
        assertEquals(string(R.string.validation_email_error), edit(R.id.validation_email_edit).getError());
        // No dialog activity was started, so the bad reset email produced no server reply.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsAuthFail() {
        submitLogin(USER, "wrong-password");
        // A wrong password brings up the auth-failure dialog. The button comes back, the session
        // stays logged out and the screen stays on login.
        assertEquals(string(R.string.dialog_no_authfail), dialog());
        waitEnabled(R.id.login_validation);
        assertFalse(MainApplication.instance.session.isLoggedIn());
        assertEquals(R.id.loginFragment, destination(activity));
    }

    @Test
    public void registerRefusesExistingUserAndWrongCode() {
        registerFragment f = register();
        String oldKey = f.captchaKey;
        // A wrong code brings up the mismatch dialog. The email is kept, the password and captcha
        // fields are cleared, and a new captcha is fetched.
        fillRegister("other@example.com", "secret99", "secret99", "WRONG1");
        assertEquals(string(R.string.validation_captcha_mismatch), dialog());
        waitEnabled(R.id.login_validation);
        assertEquals("other@example.com", edit(R.id.validation_email_edit).getText().toString());
        assertEquals("", edit(R.id.validation_password_edit).getText().toString());
        assertEquals("", edit(R.id.validation_captcha_edit_verify).getText().toString());
        // the form asks for a new captcha
        waitUntil(() -> !f.captchaKey.isEmpty() && !f.captchaKey.equals(oldKey));
        // With the right code for the new key, the email of an existing account is refused. The
        // email field is cleared and the screen stays on register.
        fillRegister(USER, "secret99", "secret99", AppDriver.backend.captchaCode(f.captchaKey));
        assertEquals(string(R.string.validation_existing_user), dialog());
        assertEquals("", edit(R.id.validation_email_edit).getText().toString());
        assertEquals(R.id.registerFragment, destination(activity));
    }

    @Test
    public void serverDownShowsNoInternetAndReEnablesButtons() {
        // With no server running, login and password reset each end in the no-internet dialog and
        // re-enable their button.
        AppDriver.stopBackend();
        submitLogin(USER, PASSWORD);
        assertEquals(string(R.string.dialog_no_internet), dialog());
        waitEnabled(R.id.login_validation);

        view(activity, R.id.login_password_reset).performClick();
        show(R.id.forgotPasswordFragment);
        type(R.id.validation_email_edit, USER);
        view(activity, R.id.login_validation).performClick();
        assertEquals(string(R.string.dialog_no_internet), dialog());
        waitEnabled(R.id.login_validation);
    }

    @Test
    public void storedSessionLoginReEnablesButtonWhenServerIsDown() throws Exception {
        loginToDevices();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        show(R.id.loginFragment);
        // a stored session is first cleared on the server (logoutapp), then the login runs
        AppDriver.stopBackend();
        submitLogin(USER, PASSWORD);
        // The button is disabled at once while the requests run, and enabled again when they fail.
        assertFalse(view(activity, R.id.login_validation).isEnabled());
        waitEnabled(R.id.login_validation);
        assertEquals(R.id.loginFragment, destination(activity));
        // Once the backend is back, the same credentials log in and reach the devices.
        AppDriver.startBackend();
        loginToDevices();
    }
}
