package app.net;

import com.seldetra.smarthome.smarthome.models.user;

import api.SessionStore;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

public class LoginSuccessListener implements Response.Listener
{
    public final RetryErrorListener retryListener;
    public LoginSuccessListener(RetryErrorListener retryListener)
    {
        this.retryListener = retryListener;
    }
    @Override
    public void onResponse(Object o) {
        // The login reply must be a String that user.fromJSON can parse.
        user loginResult = user.fromJSON((String)o);

        if (loginResult.state.equals("ok"))
        {
            retryListener.userApi.currentUser = loginResult;
            // we successfully logged in, now re-send the original request.
            SessionStore store = retryListener.userApi.sessionStore;
            String token = loginResult.token;
            // The token is stored before the resend, so later sessions pick it up.
            store.editor.putString("token", token).apply();
            retryListener.params.remove("user_token");
            // Edits the caller's map in place, so params must be mutable or this throws
            // UnsupportedOperationException.
            retryListener.params.put("user_token", loginResult.token);
            // now that our token is updated, send the original request again.
            // It is resent once: if it is refused again, the caller gets that error.
            retryListener.userApi.sendRequest(retryListener.endpoint, retryListener.params, retryListener.successCallback, retryListener.errorCallback, false);
        }
        else {
            // login failed: clear the stored session and reset the current user
            retryListener.userApi.sessionStore.clear();
            retryListener.userApi.currentUser = new user();
            // The caller gets a new AuthError, not the original request's error.
            retryListener.errorCallback.onError(new AuthFailureError());
        }
    }
}
