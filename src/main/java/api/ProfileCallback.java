/*
 * Parses the profile response with ApiGetProfile.fromJSON and passes it to the owning
 * ProfileTask's success callback. No null check is made, so that callback must be set.
 */
package api;

import app.net.UserApi;
import com.seldetra.smarthome.smarthome.models.commands.ApiGetProfile;

public class ProfileCallback implements UserApi.SuccessCallback {
  public final ProfileTask owner;

  public ProfileCallback(ProfileTask owner) {
    this.owner = owner;
  }

  @Override
  public void onSuccess(Object object) {
    String response = (String)object;
    ApiGetProfile something = ApiGetProfile.fromJSON(response);
    owner.successCallback.onSuccess(something);

  }
}
