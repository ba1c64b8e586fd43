package callbacks;

import com.android.volley.VolleyError;
import com.seldetra.smarthome.smarthome.MainApplication;

import app.net.UserApi;

/** A periodic push-token upload failed: the next start tries again. */
public class TokenRefreshErrorListener implements UserApi.ErrorCallback {
  public final MainApplication application;

  public TokenRefreshErrorListener(MainApplication application) {
    this.application = application;
  }

  @Override
  public void onError(VolleyError error) {
    application.lastTokenSync = 0;
  }
}
