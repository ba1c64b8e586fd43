/*
 * Extends UserApi with three endpoint calls. Each builds a map of string form fields, sends it
 * through the inherited sendRequest, and parses the string response into a model object for the
 * caller. executeCommand and setFcmToken first copy the stored token into currentUser.token when
 * the session is marked logged in. logoutApp reads the username and GUID from sessionStore, and it
 * sends only when its guard passes. Transport errors go to the caller's error callback.
 * setFcmToken and logoutApp also report a parsed state other than "ok" as a ServerError.
 */
package api;

import android.content.Context;

import app.net.UserApi;
import com.android.volley.VolleyError;
import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.models.commands.ApiExecuteStatus;
import com.seldetra.smarthome.smarthome.models.commands.ApiSetFCMToken;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;

import java.util.HashMap;
import java.util.Map;

public class ApiClient extends UserApi {



  public ApiClient(Context context, SessionStore sessionStore, RequestQueue requestQueue) {
    super(context, sessionStore, requestQueue);
  }

  public void executeCommand(final String cmd, final String device_id, final UserApi.SuccessCallback<ApiExecuteStatus> callback, final UserApi.ErrorCallback
          errorCallback) {
    // The stored token replaces currentUser.token only when the session is logged in and the token
    // is neither null nor empty. Otherwise currentUser.token is sent as it already stands.
    if(sessionStore.isLoggedIn()) {
      String cred_token = sessionStore.getToken();
      boolean does_token_exist = (cred_token != null) && !cred_token.isEmpty();
      if(does_token_exist) {
        currentUser.token = cred_token;
      }
    }
    Map<String, String> map = new HashMap<>();
    map.put("user_token", currentUser.token);
    map.put("device_id",device_id);
    map.put("device_cmd", cmd);
    // The response arrives as an Object that is cast to String and parsed. The parsed status is
    // passed on whatever its content, so the caller must inspect it.
    sendRequest("v1/user/api/executeCmd", map, new SuccessCallback() {
      @Override
      public void onSuccess(Object object) {
        String response = (String)object;
        ApiExecuteStatus executeStatus = ApiExecuteStatus.fromJSON(response);

        if (callback != null) {
          callback.onSuccess(executeStatus);
        }
      }
    }, new ErrorCallback() {
      @Override
      public void onError(VolleyError error) {
        if (errorCallback != null) {
          errorCallback.onError(error);
        }
      }
    });

    }

  /**
   * Sends the logout request with the stored username and GUID. It reports success only when the
   * parsed state equals "ok".
   */
  public void logoutApp(final UserApi.SuccessCallback<ApiSetFCMToken> callback, final UserApi.ErrorCallback
          errorCallback) {
    // The request goes out only when sessionStore reports not logged in and both the stored
    // username and password are non-empty. In any other case the method returns without calling
    // either callback.
    if(!sessionStore.isLoggedIn() && !sessionStore.getUsername().isEmpty()
            && !sessionStore.getPassword().isEmpty()){
      Map<String, String> map = new HashMap<>();
      map.put("un", sessionStore.getUsername());
      map.put("guid", sessionStore.getGuid());
      sendRequest("v1/user/api/logoutapp", map, new SuccessCallback() {
        @Override
        public void onSuccess(Object object) {
          String response = (String)object;
          ApiSetFCMToken logoutCallback = ApiSetFCMToken.fromJSON(response);
          // Any state other than "ok" becomes a new ServerError with no response attached, so by
          // type it looks like a transport ServerError.
          if(logoutCallback.state.equals("ok")){
            callback.onSuccess(logoutCallback);
          } else {
            errorCallback.onError(new ServerError());
          }
        }
      }, new ErrorCallback() {
        @Override
        public void onError(VolleyError error) {
          if (errorCallback != null) {
            errorCallback.onError(error);
          }
        }
      });
    }
  }

  public void setFcmToken(final String fcmtoken, final UserApi.SuccessCallback<ApiSetFCMToken> callback, final UserApi.ErrorCallback
          errorCallback) {
    // The sync time is stored in whole seconds before the request is sent, so it is updated even
    // if the request later fails. For example, 1,700,000,000,123 ms becomes 1,700,000,000.
    MainApplication.instance.lastTokenSync = System.currentTimeMillis() / 1000L;
    if(sessionStore.isLoggedIn()) {
      String cred_token = sessionStore.getToken();
      boolean does_token_exist = (cred_token != null) && !cred_token.isEmpty();
      if(does_token_exist) {
        currentUser.token = cred_token;
      }
    }

    Map<String, String> map = new HashMap<>();
    map.put("user_token", currentUser.token);
    // The GUID comes straight from sessionStore and is sent with the user token and the FCM token
    // given by the caller.
    map.put("guid", sessionStore.getGuid());
    map.put("fcmtoken", fcmtoken);
    sendRequest("v1/user/api/setfcmtoken", map, new SuccessCallback() {
      @Override
      public void onSuccess(Object object) {
        String response = (String)object;
        ApiSetFCMToken setFcmToken = ApiSetFCMToken.fromJSON(response);
        if(setFcmToken.state.equals("ok")){
          callback.onSuccess(setFcmToken);
        } else {
          errorCallback.onError(new ServerError());
        }
      }
    }, new ErrorCallback() {
      @Override
      public void onError(VolleyError error) {
        if (errorCallback != null) {
          errorCallback.onError(error);
        }
      }
    });
    }
}
