/*
 * Passes each error unchanged to the wrapped delegate, or drops it when the delegate is null.
 */
package api;

import app.net.UserApi;
import com.android.volley.VolleyError;

public class RelayErrorCallback implements UserApi.ErrorCallback {
  public final UserApi.ErrorCallback delegate;

  public RelayErrorCallback(ApiClient api, UserApi.ErrorCallback delegate) {
    this.delegate = delegate;
  }

  @Override
  public void onError(VolleyError error) {
    if (delegate != null) {
      delegate.onError(error);
    }
  }
}
