package app.ui.callbacks;

import com.seldetra.smarthome.smarthome.fragments.loginFragment;

import app.net.UserApi;
import com.android.volley.VolleyError;

/**
 * Ignores every error, and the fragment argument is not kept.
 */
public class NoOpErrorCallback implements UserApi.ErrorCallback {
    public NoOpErrorCallback(loginFragment fragment) {
        // no-op
    }

    @Override
    public void onError(VolleyError error) {
        // no-op
    }
}
