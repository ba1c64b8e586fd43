package callbacks;

import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.models.commands.ApiSetFCMToken;

import app.net.UserApi;

/** The push token reached the server: keep it as the stored push token. */
public class TokenUpdateListener implements UserApi.SuccessCallback<ApiSetFCMToken> {
  public final MainApplication application;

  public TokenUpdateListener(MainApplication application) {
    this.application = application;
  }

  @Override
  public void onSuccess(ApiSetFCMToken result) {
    application.session.editor.putString("fcm", result.fcmtoken).apply();
  }
}
