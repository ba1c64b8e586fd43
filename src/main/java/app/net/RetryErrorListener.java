/*
 * Error listener for each UserApi request that keeps the endpoint, parameters and both callbacks
 * so the request can be replayed. On an AuthFailureError it queues a LoginRequest, whose success
 * listener stores the new token in params and resends once with relogin false. Other errors,
 * refused resends and refusals from the auth endpoints go straight to the error callback.
 */
package app.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class RetryErrorListener implements Response.ErrorListener {
    public final UserApi userApi;
    public final String endpoint;
    /**
     * This is the same map the original request returns from getParams, and a successful login
     * replaces user_token in it before the resend.
     */
    public final Map params;
    public final UserApi.SuccessCallback successCallback;
    public final UserApi.ErrorCallback errorCallback;
    /** False for a request resent after a re-login, so a refused resend is not answered by yet another login. */
    public boolean relogin = true;

    public RetryErrorListener(UserApi userApi, String endpoint, Map params, UserApi.SuccessCallback successCallback, UserApi.ErrorCallback errorCallback)
    {
        this.userApi = userApi;
        this.endpoint = endpoint;
        this.params = params;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof AuthFailureError)
        {
            UserApi userApi = this.userApi;
            String endpoint = this.endpoint;
            boolean performLogin = true;
            if (!relogin) performLogin = false;
            // no new login for the auth endpoints themselves, otherwise this could loop
            for (String s : userApi.authEndpoints)
            {
                // This is a substring match, so any endpoint that contains v1/user/api/login or
                // v1/user/api/register counts as an auth endpoint and never starts a login.
                if (endpoint.contains(s))
                {
                    performLogin = false;
                    break;
                }
            }


            if (performLogin)
            {
                LoginRequest loginReq = new LoginRequest(this, Request.Method.POST, UserApi.baseUrl + "v1/user/api/login", new LoginSuccessListener(this), new LoginErrorListener(this));
                userApi.requestQueue.add(loginReq);
                return;
            }
        }

        errorCallback.onError(error);
    }
}
