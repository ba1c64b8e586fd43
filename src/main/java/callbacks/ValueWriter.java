package callbacks;

import java.io.IOException;

/** Context a value encoder writes its single value to. */
public interface ValueWriter {
  ValueWriter value(String value) throws IOException;

  ValueWriter value(boolean value) throws IOException;
}
