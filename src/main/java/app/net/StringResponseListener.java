package app.net;

import network.Reply;

public class StringResponseListener implements Reply.Listener {

    public final UserApi.SuccessCallback callback;

    public StringResponseListener(UserApi owner, UserApi.SuccessCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onResult(Object response) {
        // Assumes the request delivers a String; any other type throws ClassCastException.
        callback.onSuccess((String)response);
    }
}
