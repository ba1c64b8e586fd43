/*
 * Declares a writer for keyed values. Each put returns a JsonWriter2, so calls can be chained.
 */
package callbacks;

import java.io.IOException;

public interface JsonWriter2 {
  JsonWriter2 putValue(String key, Object value) throws RequestException, IOException;

  JsonWriter2 putLong(String key, long v) throws IOException;

  JsonWriter2 putInt(String key, int v) throws IOException;
}
