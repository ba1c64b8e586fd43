/*
 * Value encoder that writes a String unchanged as one JSON string. EncoderConfig registers its
 * shared instance for String.class by default.
 */
package app.json;

import callbacks.ReaderCallback;
import callbacks.ValueWriter;

import java.io.IOException;

/** Default encoder for {@code String.class}. */
public final class StringEncoder implements ReaderCallback<String> {
  public static final StringEncoder INSTANCE = new StringEncoder();

  @Override
  public void accept(String value, ValueWriter writer) throws IOException {
    writer.value(value);
  }
}
