/*
 * Relays the VolleyError of a failed profile request to the owning ProfileTask's error callback.
 * The error is dropped when that callback is null.
 */
package api;

import app.net.UserApi;
import com.android.volley.VolleyError;
import com.seldetra.smarthome.smarthome.models.commands.ApiGetProfile;

public class ProfileErrorCallback implements UserApi.ErrorCallback {

  public ProfileErrorCallback(ProfileTask owner) {
    this.owner = owner;
  }

  public final ProfileTask owner;

  @Override
  public void onError(VolleyError error) {
    ApiGetProfile something = new ApiGetProfile();
    something.error = error;
    if (owner.errorCallback != null) {
      owner.errorCallback.onError(error);
    }
  }
}
