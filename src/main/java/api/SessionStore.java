package api;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.KeyStoreCipher;

import java.util.UUID;

/**
 * The stored login session: user name, password, login token, logged-in flag, the push token
 * ("fcm") and this installation's id.
 */
public class SessionStore {
  public final SharedPreferences prefs;
  public SharedPreferences.Editor editor;

  public SessionStore(Context context) {
    prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    beginEdit();
  }

  public void beginEdit() {
    editor = prefs.edit();
  }

  public boolean isLoggedIn() {
    return prefs.getBoolean("islogged", false);
  }

  public String getToken() {
    return prefs.getString("token", "");
  }

  public String getUsername() {
    return prefs.getString("user_name", "");
  }

  /** The password is stored encrypted with the device key (KeyStoreCipher); "" when none can be read. */
  public String getPassword() {
    String password = new KeyStoreCipher().decrypt(prefs.getString("password", ""));
    return password == null ? "" : password;
  }

  /** The push token last stored for this installation. */
  public String getFcmToken() {
    return prefs.getString("fcm", "");
  }

  public String getGuid() {
    String guid = prefs.getString("guid", "");
    if (guid.isEmpty()) {
      guid = UUID.randomUUID().toString();
      editor.putString("guid", guid).apply();
    }
    return guid;
  }

  /** Forgets the session after the server refused it; the user name stays for the login form. */
  public void clear() {
    editor.putBoolean("islogged", false).remove("token").remove("password").apply();
  }

  /** Ends the session; the stored credentials stay so the next login can clear the push token first. */
  public void logout() {
    editor.putBoolean("islogged", false).apply();
  }
}
