/*
 * Parses a device response and copies its balance into the current user of the ApiClient held by
 * MainApplication.instance. It shows that balance on the main activity when one is attached, then
 * passes the parsed device to the wrapped callback if there is one.
 */
package api;

import app.net.UserApi;
import com.seldetra.smarthome.smarthome.MainActivity;
import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.models.commands.ApiGetDevice;

public class DeviceCallback implements UserApi.SuccessCallback {
  public final UserApi.SuccessCallback callback;

  public DeviceCallback(ApiClient apiClient, UserApi.SuccessCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onSuccess(Object object) {
    String response = (String)object;
    ApiGetDevice gotdevice = ApiGetDevice.fromJSON(response);
    MainApplication instance = MainApplication.instance;
    float baltext = gotdevice.balance;
    instance.apiClient.currentUser.balance = baltext;
    MainActivity MA = instance.mainActivity;
    if(MA != null){
      MA.showBalance(baltext);
    }

    if (callback != null) {
      callback.onSuccess(gotdevice);
    }
  }
}
