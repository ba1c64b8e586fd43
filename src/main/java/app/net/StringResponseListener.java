/*
 * Adapts a Volley success listener to UserApi.SuccessCallback by casting each response to String;
 * a response that is not a String throws ClassCastException.
 */
package app.net;

import com.android.volley.Response;

public class StringResponseListener implements Response.Listener {

    public final UserApi.SuccessCallback callback;

    public StringResponseListener(UserApi owner, UserApi.SuccessCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onResponse(Object response) {
        callback.onSuccess((String)response);
    }
}
