package callbacks;

import com.android.volley.VolleyError;
import com.seldetra.smarthome.smarthome.MainApplication;

import app.net.UserApi;

/** The first push-token upload failed: the token counts as not registered. */
public class TokenUpdateErrorListener implements UserApi.ErrorCallback {
  public final MainApplication application;

  public TokenUpdateErrorListener(MainApplication application) {
    this.application = application;
  }

  @Override
  public void onError(VolleyError error) {
    application.tokenRegistered = false;
  }
}
