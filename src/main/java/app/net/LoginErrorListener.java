package app.net;

import network.ApiError;
import network.AuthError;
import network.Reply;

import com.seldetra.smarthome.smarthome.models.user;

public class LoginErrorListener implements Reply.ErrorListener {
    public final RetryErrorListener retryListener;

    public LoginErrorListener(RetryErrorListener retryListener) {
        this.retryListener = retryListener;
    }
    @Override
    public void onFailure(ApiError error) {
        // Only a refused login clears the session; other failures keep the stored credentials for
        // a later attempt.
        if (error instanceof AuthError)
        {
            // the login was refused: clear the stored session and reset the current user
            retryListener.userApi.sessionStore.clear();
            retryListener.userApi.currentUser = new user();
        }


        // The caller always receives the login's error, not the original request's.
        retryListener.errorCallback.onError(error);
    }
}
