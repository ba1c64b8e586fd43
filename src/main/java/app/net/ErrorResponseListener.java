package app.net;

import network.ApiError;
import network.Reply;

public class ErrorResponseListener implements Reply.ErrorListener
{
    public final UserApi.ErrorCallback callback;


    public ErrorResponseListener(UserApi api, UserApi.ErrorCallback callback)
    {
        this.callback = callback;
    }


    @Override
    public void onFailure(ApiError error)
    {
        // Every error is forwarded unchanged; no re-login or retry happens here.
        callback.onError(error);
    }
}
