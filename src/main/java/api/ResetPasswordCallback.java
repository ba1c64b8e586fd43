/*
 * Parses a password reset response with ApiResetPassword.fromJSON and passes it to the wrapped
 * callback whatever its state. The caller must check the state itself.
 */
package api;

import app.net.UserApi;
import com.seldetra.smarthome.smarthome.models.commands.ApiResetPassword;

public class ResetPasswordCallback implements UserApi.SuccessCallback {
  public final UserApi.SuccessCallback callback;

  public ResetPasswordCallback(ApiClient apiClient, UserApi.SuccessCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onSuccess(Object object) {
    String response = (String)object;
    ApiResetPassword resetpassword = ApiResetPassword.fromJSON(response);
    resetpassword.state.equals("ok");

    if (callback != null) {
      callback.onSuccess(resetpassword);
    }
  }

}
