/*
 * Parses the response into a user and makes it the ApiClient's current user without checking its
 * state. It then hands the same object to the wrapped callback if one is present.
 */
package api;

import app.net.UserApi;
import com.seldetra.smarthome.smarthome.models.user;

public class UserCallback implements UserApi.SuccessCallback {
    public final ApiClient api;
    public final UserApi.SuccessCallback callback;

    public UserCallback(ApiClient api, UserApi.SuccessCallback callback) {
      this.api = api;
      this.callback = callback;
    }

    @Override
    public void onSuccess(Object object) {
      String response = (String)object;
      user user_details = user.fromJSON(response);
      api.currentUser = user_details;

      if (callback != null) {
        callback.onSuccess(user_details);
      }
    }

}
