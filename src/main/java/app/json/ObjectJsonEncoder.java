/*
 * Encodes one object per call. It builds a fresh JsonValueWriter over the caller's Writer and this
 * config's two encoder maps, writes the object through the type dispatch, and then flushes.
 */
package app.json;

import callbacks.Encoder;
import callbacks.RequestException;

import java.io.IOException;
import java.io.Writer;

/**
 * Encodes objects as JSON with the encoders registered in an {@link EncoderConfig}.
 */
public class ObjectJsonEncoder implements Encoder {

    public final EncoderConfig config;

    public ObjectJsonEncoder(EncoderConfig config) {
        this.config = config;
    }

    @Override
    public void encode(Object object, Writer writer) throws RequestException, IOException {
        JsonValueWriter valueWriter = new JsonValueWriter(writer, config.objectEncoders, config.valueEncoders);
        valueWriter.writeValue(object);
        valueWriter.ensureActive();
        valueWriter.writer.flush();
    }
}
