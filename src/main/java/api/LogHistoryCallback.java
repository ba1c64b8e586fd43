/*
 * Turns the string response into a loghistory through loghistory.fromJSON and hands it to the
 * wrapped callback. Delivery is skipped when that callback is null.
 */
package api;

import app.net.UserApi;
import com.seldetra.smarthome.smarthome.models.alarmpro.loghistory;

public class LogHistoryCallback implements UserApi.SuccessCallback {
  public final UserApi.SuccessCallback callback;

  public LogHistoryCallback(ApiClient apiClient, UserApi.SuccessCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onSuccess(Object object) {
    String response = (String)object;
    loghistory log_entry = loghistory.fromJSON(response);
    if (callback != null) {
      callback.onSuccess(log_entry);
    }
  }
}
