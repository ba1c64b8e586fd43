/*
 * Error handler for a login-fragment request. It ignores the kind of error and shows no message.
 */
package app.ui.callbacks;

import com.seldetra.smarthome.smarthome.fragments.loginFragment;

import app.net.UserApi;
import com.android.volley.VolleyError;

/**
 * On an error only re-enables the fragment's login button.
 */
public class NoOpErrorCallback implements UserApi.ErrorCallback {
    public final loginFragment fragment;
    public NoOpErrorCallback(loginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(VolleyError error) {
        fragment.loginButton.setEnabled(true);
    }
}
