/*
 * Runs the user profile request from AsyncTask.doInBackground, sending the given params to the
 * getuserprofile path through ApiClient.sendRequest. ProfileCallback and ProfileErrorCallback read
 * this task's final callback fields, so the results go to the callbacks fixed at construction.
 */
package api;

import android.os.AsyncTask;

import app.net.UserApi;

import java.util.Map;

public class ProfileTask extends AsyncTask<Void, Void, Void> {
  public final ApiClient api;
  public final Map params;
  public final UserApi.SuccessCallback successCallback;
  public final UserApi.ErrorCallback errorCallback;

  public ProfileTask(ApiClient api, Map params, UserApi.SuccessCallback successCallback, UserApi.ErrorCallback errorCallback) {
    this.api = api;
    this.params = params;
    this.successCallback = successCallback;
    this.errorCallback = errorCallback;
  }

  @Override
  public Void doInBackground(Void... voids) {
    api.sendRequest("v1/user/api/getuserprofile", params, new ProfileCallback(this), new ProfileErrorCallback(this));
    return null;
  }



}
