/*
 * Merges a profile response into the ApiClient's current user. When the state is "ok" it copies
 * the fields, shows the balance if a main activity is attached and passes on the current user. Any
 * other state goes to the error callback as a plain VolleyError.
 */
package api;

import app.net.UserApi;
import com.android.volley.VolleyError;
import com.seldetra.smarthome.smarthome.MainActivity;
import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.models.user;

public class UserProfileCallback implements UserApi.SuccessCallback {
  public final ApiClient api;
  public final UserApi.SuccessCallback callback;
  public final UserApi.ErrorCallback errorCallback;

  public UserProfileCallback(ApiClient api, UserApi.SuccessCallback callback, UserApi.ErrorCallback errorCallback) {
    this.api = api;
    this.callback = callback;
    this.errorCallback = errorCallback;
  }

  @Override
  public void onSuccess(Object object) {
    String response = (String)object;
    user user_profile = user.fromJSON(response);
    if(user_profile.state.equals("ok")){
      // Devices and balance are copied into the existing object instead of replacing it, so the
      // token and the other fields keep their values.
      user currentUser = api.currentUser;
      currentUser.devices = user_profile.devices;
      currentUser.balance = user_profile.balance;
      MainApplication instance = MainApplication.instance;
      MainActivity MA = instance.mainActivity;

      if(MA != null){
        float baltext = instance.apiClient.currentUser.balance;
        MA.showBalance(baltext);
      }

      if (callback != null) {
        callback.onSuccess(api.currentUser);
      }
    } else {
      String.valueOf(api.lastStatusCode);
      if(errorCallback != null){
        errorCallback.onError(new VolleyError());
      }
    }
  }

}
