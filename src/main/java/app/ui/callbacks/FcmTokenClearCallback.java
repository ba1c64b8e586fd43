/*
 * When a token request succeeds, blanks the stored FCM token in the session preferences and then
 * has the login fragment try its login again.
 */
package app.ui.callbacks;

import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.fragments.loginFragment;
import com.seldetra.smarthome.smarthome.models.commands.ApiSetFCMToken;

import app.net.UserApi;

public class FcmTokenClearCallback implements UserApi.SuccessCallback {
    public final loginFragment fragment;
    public FcmTokenClearCallback(loginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object response) {
        ApiSetFCMToken responseSetFCM = (ApiSetFCMToken) response;
        MainApplication.instance.session.beginEdit();
        // Stores an empty string rather than removing the key. apply writes it asynchronously,
        // before attemptLogin is called.
        MainApplication.instance.session.editor.putString("fcm", "").apply();
        fragment.attemptLogin();

    }
}
