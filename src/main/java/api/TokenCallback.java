/*
 * Parses the response into the token model and passes it to the wrapped callback when one is set.
 */
package api;

import app.net.UserApi;
import com.seldetra.smarthome.smarthome.models.token;

public class TokenCallback implements UserApi.SuccessCallback {

  public final UserApi.SuccessCallback callback;

  public TokenCallback(ApiClient apiClient, UserApi.SuccessCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onSuccess(Object object) {
    String response = (String)object;
    // The full package name is needed because the local variable named token would otherwise hide
    // the type in its own initializer.
    token token = com.seldetra.smarthome.smarthome.models.token.fromJSON(response);

    if (callback != null) {
      callback.onSuccess(token);
    }
  }
}
