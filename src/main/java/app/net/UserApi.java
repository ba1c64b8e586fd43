package app.net;

import android.content.Context;

import com.seldetra.smarthome.smarthome.models.user;

import api.SessionStore;

import http.CacheRequest;

import network.ApiError;
import network.ApiRequest;
import network.BasicRetryPolicy;
import network.RawResponse;
import network.Reply;
import network.RequestDispatcher;

import java.util.Map;

public class UserApi {
    public SessionStore sessionStore;
    public user currentUser;
    public int lastStatusCode;
    /**
     * Requests to these endpoints never trigger an automatic re-login. They are matched by
     * substring in RetryErrorListener.
     */
    public String[] authEndpoints = new String[] {"v1/user/api/login", "v1/user/api/register"};

    public RequestDispatcher requestQueue;
    public interface SuccessCallback<T> {
        void onSuccess(T object);
    }

    public interface ErrorCallback {
        void onError(ApiError error);
    }


    public UserApi(Context ctx, SessionStore sessionStore, RequestDispatcher requestQueue)
    {
        this.sessionStore = sessionStore;
        this.currentUser = new user();
        this.requestQueue = requestQueue;
    }


    public void sendRequest(final String endpointUrl, final Map<String, String> params, final SuccessCallback<String> successCallback, final ErrorCallback errorCallback)
    {
        String url = "https://backend.example/" + endpointUrl;
        // -1 means no response for the latest request has been parsed yet.
        lastStatusCode = -1;
        ApiRequest StringRequest = new CacheRequest(1, url, new Reply.Listener() {
            @Override
            public void onResult(Object response) {
                successCallback.onSuccess((String)response);
            }
        }, new RetryErrorListener(this, endpointUrl, params, successCallback, errorCallback)) {

            @Override
            public Map<String, String> requestParams() {
                // This returns the caller's own map, which LoginSuccessListener later edits to
                // replace user_token.
                return params;
            }

            @Override
            public Reply<String> parseResponse(RawResponse response) {
                // Set before super parses the response, so the status stays available even when
                // parsing fails.
                lastStatusCode = response.statusCode;
                String.valueOf(response.statusCode);

                return super.parseResponse(response);
            }
        };

        StringRequest.retryPolicy = new BasicRetryPolicy(20000, 0, 1.0f);

        requestQueue.enqueue(StringRequest);
    }
}
