/*
 * Sends form POSTs to the backend through a Volley RequestQueue and holds the shared login state:
 * the session store, the current user and the last HTTP status. Each sendRequest builds a
 * CacheRequest whose parameters are the caller's map and whose error listener is a
 * RetryErrorListener. That way an auth failure can lead to a login and one resend. On success the
 * response text goes to the caller's callback.
 */
package app.net;

import android.content.Context;

import com.seldetra.smarthome.smarthome.models.user;

import api.SessionStore;

import http.CacheRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class UserApi {
    /** The backend's base address and the captcha address: settings, defaulting to the production hosts. */
    public static String baseUrl = System.getProperty("smarthome.backend.url", "https://backend.example/");
    /**
     * Both addresses are read once at class load from system properties. Requests append their
     * endpoint to baseUrl, so baseUrl must end with a slash.
     */
    public static String captchaUrl = System.getProperty("smarthome.captcha.url", "https://api.homeservice.example/v1/user/api/captcha");
    public SessionStore sessionStore;
    public user currentUser;
    /**
     * Reset to -1 when a request is sent and set from the response status on parse, so -1 means no
     * response has arrived yet.
     */
    public int lastStatusCode;
    /**
     * RetryErrorListener matches these by substring so that login and register failures do not
     * start another login.
     */
    public String[] authEndpoints = new String[] {"v1/user/api/login", "v1/user/api/register"};

    public RequestQueue requestQueue;
    public interface SuccessCallback<T> {
        void onSuccess(T object);
    }

    public interface ErrorCallback {
        void onError(VolleyError error);
    }


    public UserApi(Context ctx, SessionStore sessionStore, RequestQueue requestQueue)
    {
        this.sessionStore = sessionStore;
        this.currentUser = new user();
        this.requestQueue = requestQueue;
    }


    public void sendRequest(final String endpointUrl, final Map<String, String> params, final SuccessCallback<String> successCallback, final ErrorCallback errorCallback)
    {
        sendRequest(endpointUrl, params, successCallback, errorCallback, true);
    }

    /** With relogin false an AuthFailureError goes to errorCallback instead of starting another login. */
    public void sendRequest(final String endpointUrl, final Map<String, String> params, final SuccessCallback<String> successCallback, final ErrorCallback errorCallback, boolean relogin)
    {
        String url = baseUrl + endpointUrl;
        lastStatusCode = -1;
        Request request = new CacheRequest(Request.Method.POST, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                successCallback.onSuccess((String)response);
            }
        }, new RetryErrorListener(this, endpointUrl, params, successCallback, errorCallback)) {

            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                lastStatusCode = response.statusCode;
                String.valueOf(response.statusCode);

                return super.parseNetworkResponse(response);
            }
        };

        ((RetryErrorListener) request.getErrorListener()).relogin = relogin;
        // Uses a 20000 ms timeout with zero Volley retries, so each request goes out once and only
        // the auth-failure path resends it.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }
}
