/*
 * Login POST queued by RetryErrorListener when a request is refused. It reads the credentials from
 * the UserApi session store and records the response status on that UserApi.
 */
package app.net;

import app.context.AppUtils;

import http.CacheRequest;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends CacheRequest {
    public final RetryErrorListener retryListener;
    public LoginRequest(RetryErrorListener retryErrorListener, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        retryListener = retryErrorListener;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();

        // The form fields un and pw come from the stored session, with the password passed through
        // AppUtils.encodePassword. If encoding throws, the request is sent without a pw field.
        params.put("un", retryListener.userApi.sessionStore.getUsername());
        try {
            params.put("pw", AppUtils.encodePassword(retryListener.userApi.sessionStore.getPassword()));
        }
        catch (Exception ignored) {

        }

        return params;
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        retryListener.userApi.lastStatusCode = response.statusCode;
        String.valueOf(response.statusCode);

        return super.parseNetworkResponse(response);
    }
}
