/*
 * Error listener for the automatic re-login request. An AuthFailureError clears the stored session
 * and resets the current user to an empty one. Every error, whether an auth failure or not, is
 * then passed to the error callback of the request that set off the login.
 */
package app.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.seldetra.smarthome.smarthome.models.user;

public class LoginErrorListener implements Response.ErrorListener {
    public final RetryErrorListener retryListener;

    public LoginErrorListener(RetryErrorListener retryListener) {
        this.retryListener = retryListener;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof AuthFailureError)
        {
            // the login was refused: clear the stored session and reset the current user
            retryListener.userApi.sessionStore.clear();
            retryListener.userApi.currentUser = new user();
        }


        retryListener.errorCallback.onError(error);
    }
}
