/*
 * Wraps an error callback. On an AuthFailureError it clears the session store and resets
 * api.currentUser before the error reaches the delegate.
 */
package api;

import app.net.UserApi;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.seldetra.smarthome.smarthome.models.user;

public class AuthErrorCallback implements UserApi.ErrorCallback {

  public final UserApi.ErrorCallback delegate;
  public final ApiClient api;

  public AuthErrorCallback(ApiClient api, UserApi.ErrorCallback delegate) {
    this.api = api;
    this.delegate = delegate;
  }

  @Override
  public void onError(VolleyError error) {
    // A null delegate also skips the reset, so auth failures then leave the session intact.
    if (delegate != null) {
      if (error instanceof AuthFailureError) {
        api.sessionStore.clear();
        api.currentUser = new user();
      }
      delegate.onError(error);
    }
  }
}
