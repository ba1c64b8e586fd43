package callbacks;

import com.seldetra.smarthome.smarthome.MainApplication;

/** The periodic push-token upload reached the server: kept the same way as the first one. */
public class TokenRefreshListener extends TokenUpdateListener {
  public TokenRefreshListener(MainApplication application) {
    super(application);
  }
}
