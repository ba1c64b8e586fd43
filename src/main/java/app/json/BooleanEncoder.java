/*
 * Value encoder that writes a Boolean through ValueWriter.value by unboxing it to value(boolean).
 * EncoderConfig registers its one shared instance by default.
 */
package app.json;

import callbacks.ReaderCallback;
import callbacks.ValueWriter;

import java.io.IOException;

/** Default encoder for {@code Boolean.class}. */
public final class BooleanEncoder implements ReaderCallback<Boolean> {
  public static final BooleanEncoder INSTANCE = new BooleanEncoder();

  @Override
  public void accept(Boolean value, ValueWriter writer) throws IOException {
    writer.value(value);
  }
}
