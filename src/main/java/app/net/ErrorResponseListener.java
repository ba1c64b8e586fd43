/*
 * Adapts a Volley error listener to UserApi.ErrorCallback by handing each VolleyError on to the
 * callback unchanged.
 */
package app.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorResponseListener implements Response.ErrorListener
{
    public final UserApi.ErrorCallback callback;


    public ErrorResponseListener(UserApi api, UserApi.ErrorCallback callback)
    {
        this.callback = callback;
    }


    @Override
    public void onErrorResponse(VolleyError error)
    {
        callback.onError(error);
    }
}
