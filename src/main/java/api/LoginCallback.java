/*
 * Handles a login response. On state "ok" it makes the parsed user current and stores the
 * username, the KeyStoreCipher-encrypted password, the token and the logged-in flag in the session
 * store. It then shows the balance. Any other state clears the session and resets the user.
 */
package api;

import app.net.KeyStoreCipher;
import app.net.UserApi;
import com.seldetra.smarthome.smarthome.MainActivity;
import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.models.user;

public class LoginCallback implements UserApi.SuccessCallback {
  public final ApiClient api;
  public final String username;
  public final String password;
  public final UserApi.SuccessCallback callback;

  public LoginCallback(ApiClient api, String username, String password, UserApi.SuccessCallback callback) {
    this.api = api;
    this.username = username;
    this.password = password;
    this.callback = callback;
  }

  @Override
  public void onSuccess(Object object) {
    String response = (String)object;
    user logs = user.fromJSON(response);
    if(logs.state.equals("ok")){
      api.currentUser = logs;
      SessionStore sessionStore = api.sessionStore;
      sessionStore.editor.putString("user_name", username).apply();
      sessionStore.editor.putString("password", new KeyStoreCipher().encrypt(password)).apply();
      sessionStore.editor.putString("token", logs.token).apply();
      sessionStore.editor.putBoolean("islogged", true).apply();
      MainApplication instance = MainApplication.instance;
      MainActivity MA = instance.mainActivity;
      if(MA != null){
        // The balance is read through MainApplication's ApiClient, not through api.
        float baltext = instance.apiClient.currentUser.balance;
        MA.showBalance(baltext);
      }
    } else {
      api.sessionStore.clear();
      api.currentUser = new user();
    }

    // The wrapped callback always gets api.currentUser, so a failed login delivers an empty user
    // instead of an error.
    if (callback != null) {
      callback.onSuccess(api.currentUser);
    }
  }
}
