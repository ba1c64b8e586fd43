/*
 * Holds two class-keyed maps of encoders that ObjectJsonEncoder hands to each JsonValueWriter it
 * creates. Object encoders have their output wrapped in a JSON object, while value encoders write
 * a single value themselves. A new config already maps String, Boolean and Date to value encoders.
 * Each registration method throws IllegalArgumentException for a type already in its own map, and
 * returns this so calls can be chained.
 */
package app.json;

import callbacks.JsonCallback;
import callbacks.ReaderCallback;
import callbacks.ValueWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Registry of the object and value encoders used by {@link ObjectJsonEncoder}. */
public final class EncoderConfig {
    /**
     * Keys are exact classes, because the writer looks them up with getClass(): a subclass does
     * not match an entry for its parent.
     */
    public final Map<Class<?>, JsonCallback<?>> objectEncoders = new HashMap<>();
    public final Map<Class<?>, ReaderCallback<?>> valueEncoders = new HashMap<>();

    public EncoderConfig() {
        registerValueEncoder(String.class, StringEncoder.INSTANCE);
        registerValueEncoder(Boolean.class, BooleanEncoder.INSTANCE);
        registerValueEncoder(Date.class, DATE_ENCODER);
    }

    /** Registers a new type with an {@link JsonCallback}. */
    public <T> EncoderConfig registerObjectEncoder(Class<T> type, JsonCallback<? super T> encoder) {
        if (objectEncoders.containsKey(type)) {
            throw new IllegalArgumentException("Encoder already registered for " + type.getName());
        }
        objectEncoders.put(type, encoder);
        return this;
    }

    /** Registers a new type with an {@link ReaderCallback}. */
    public <T> EncoderConfig registerValueEncoder(Class<T> type, ReaderCallback<? super T> encoder) {
        if (valueEncoders.containsKey(type)) {
            throw new IllegalArgumentException("Encoder already registered for " + type.getName());
        }
        valueEncoders.put(type, encoder);
        return this;
    }

    public static final DateEncoder DATE_ENCODER = new DateEncoder();

    public static final class DateEncoder implements ReaderCallback<Date> {
        /**
         * Formats in UTC with a literal T and Z. For example, a Date at epoch 0 becomes
         * 1970-01-01T00:00:00.000Z.
         */
        public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void accept(Date value, ValueWriter writer) throws IOException {
            // SimpleDateFormat is not thread-safe, and every encoder shares this one.
            synchronized (DATE_FORMAT) {
                writer.value(DATE_FORMAT.format(value));
            }
        }
    }
}
