package callbacks;

import java.io.IOException;
import java.io.Writer;

/** Writes an object in an encoded form to a writer. */
public interface Encoder {
  void encode(Object object, Writer writer) throws RequestException, IOException;
}
