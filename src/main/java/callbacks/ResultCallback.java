/*
 * Receives one value together with a context object. It may throw RequestException or IOException.
 */
package callbacks;

import java.io.IOException;

public interface ResultCallback<TValue, TContext> {
  void accept(TValue value, TContext context) throws RequestException, IOException;
}
