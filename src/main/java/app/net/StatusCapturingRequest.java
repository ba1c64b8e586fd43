/*
 * CacheRequest that answers getParams with the map given at construction. It records each
 * response's status code on the owning UserApi before the superclass parses the response.
 */
package app.net;

import http.CacheRequest;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.Map;

public class StatusCapturingRequest extends CacheRequest {
    public final Map headers;
    public final UserApi owner;

    public StatusCapturingRequest(UserApi apiOwner, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Map headers) {
        super(method, url, listener, errorListener);

        this.owner = apiOwner;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getParams() {
        return headers;
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        // lastStatusCode is one field on UserApi, so with several requests in flight it holds the
        // status of whichever response was parsed last.
        owner.lastStatusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }
}
