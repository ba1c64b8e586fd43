/*
 * Streams a Java object graph to JSON over android.util.JsonWriter and picks the form from the
 * runtime type. Null and Number are written directly, byte arrays as Base64 text, other arrays and
 * Collections as JSON arrays, and String-keyed Maps as objects. After those come registered object
 * or value encoders, and then Enum names. Encoders call back into this same instance through the
 * JsonWriter2 and ValueWriter methods, so nested values recurse through writeValue and share one
 * underlying writer.
 */
package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import callbacks.JsonCallback;
import callbacks.JsonWriter2;
import callbacks.ReaderCallback;
import callbacks.RequestException;
import callbacks.ValueWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 * Glue class for {@link JsonWriter2} and {@link ValueWriter}. Retrieves contextual encoders, and
 * forwards them along.
 */
public final class JsonValueWriter implements JsonWriter2, ValueWriter {
    public final Map<Class<?>, JsonCallback<?>> objectEncoders;
    public final Map<Class<?>, ReaderCallback<?>> valueEncoders;
    /**
     * Wraps the caller's Writer; ObjectJsonEncoder flushes it once the top-level value is written.
     */
    public final JsonWriter writer;

    /**
     * Starts true; while it is false, each method that calls ensureActive throws
     * IllegalStateException before writing.
     */
    public boolean active = true;

    public JsonValueWriter(Writer writer,
                    Map<Class<?>, JsonCallback<?>> objectEncoders,
                    Map<Class<?>, ReaderCallback<?>> valueEncoders) {
        this.writer = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
    }

    @Override public ValueWriter value(String value) throws IOException {
        ensureActive();
        writer.value(value);
        return this;
    }

    @Override public ValueWriter value(boolean value) throws IOException {
        ensureActive();
        writer.value(value);
        return this;
    }

    /**
     * Writes one name/value pair into the object an object encoder is building. A null value
     * becomes JSON null, and anything else goes through writeValue's type dispatch.
     */
    @Override public JsonWriter2 putValue(String name, Object nullableValue) throws RequestException, IOException {
        ensureActive();
        writer.name(name);
        if (nullableValue == null) {
            writer.nullValue();
        } else {
            writeValue(nullableValue);
        }
        return this;
    }

    @Override public JsonWriter2 putLong(String name, long value) throws IOException {
        ensureActive();
        writer.name(name);
        ensureActive();
        writer.value(value);
        return this;
    }

    @Override public JsonWriter2 putInt(String name, int value) throws IOException {
        ensureActive();
        writer.name(name);
        ensureActive();
        writer.value(value);
        return this;
    }

    /**
     * Checks the runtime type in a fixed order, and the first matching rule wins. For example, an
     * ArrayList is always written as an array even if an object encoder is registered for
     * ArrayList, and an enum class with a registered encoder uses that encoder rather than its
     * name. Throws RequestException when no rule matches.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public JsonValueWriter writeValue(Object object) throws RequestException, IOException {
        // Special casing for null and numbers (which can both be null / Number themselves.
        if (object == null) {
            writer.nullValue();
            return this;
        }
        if (object instanceof Number) {
            writer.value((Number) object);
            return this;
        }

        Class<?> type = object.getClass();
        if (type.isArray()) {
            if (object instanceof byte[]) { // Special case byte[] as base64.
                ensureActive();
                // NO_WRAP keeps the Base64 text on one line; for example, the bytes {1, 2, 3}
                // become "AQID".
                writer.value(Base64.encodeToString((byte[]) object, Base64.NO_WRAP));
                return this;
            }

            writer.beginArray();
            // Special casing for primitives.
            if (object instanceof int[]) {
                for (int item : (int[]) object) writer.value(item);
            } else if (object instanceof long[]) {
                for (long item : (long[]) object) {
                    ensureActive();
                    writer.value(item);
                }
            } else if (object instanceof double[]) {
                for (double item : (double[]) object) writer.value(item);
            } else if (object instanceof boolean[]) {
                for (boolean item : (boolean[]) object) writer.value(item);
            } else if (object instanceof float[]) {
                for (float item : (float[]) object) writer.value((Number) item);
            } else if (object instanceof short[]) {
                for (short item : (short[]) object) writer.value(item);
            } else if (object instanceof char[]) {
                // Each char becomes a one-character JSON string, so {'a', 'b'} is written as
                // ["a","b"].
                for (char item : (char[]) object) writer.value(String.valueOf(item));
            } else if (object instanceof Number[]) {
                // Boxed elements recurse through writeValue, so a null element in a Number[] or
                // Object[] becomes JSON null.
                for (Number item : (Number[]) object) writeValue(item);
            } else {
                // Any other reference array, including nested arrays, recurses element by element.
                for (Object item : (Object[]) object) writeValue(item);
            }
            writer.endArray();
            return this;
        }

        // From here on, type is not expected to be primitive or array.
        if (object instanceof Collection<?>) {
            writer.beginArray();
            for (Object item : (Collection<?>) object) writeValue(item);
            writer.endArray();
            return this;
        }
        if (object instanceof Map<?, ?>) {
            // Keys must be Strings. The cast fails on the first key of another type, and that
            // ClassCastException is rethrown as RequestException after beginObject has already
            // been written.
            Map<?, ?> map = (Map<?, ?>) object;
            writer.beginObject();
            for (Map.Entry<?, ?> item : map.entrySet()) {
                Object key = item.getKey();
                try {
                    String name = (String) key;
                    Object value = item.getValue();

                    ensureActive();
                    writer.name(name);
                    if (value == null) {
                        writer.nullValue();
                    } else {
                        writeValue(value);
                    }
                } catch (ClassCastException ex) {
                    throw new RequestException(String.format(
                            "Only String keys are currently supported in maps, got %s of type %s instead.", key,
                            key.getClass()), ex);
                }
            }
            writer.endObject();
            return this;
        }

        // Object encoders fill in fields through putValue, putInt and putLong, while this method
        // writes the surrounding braces.
        JsonCallback energyEncoder = objectEncoders.get(type);
        if (energyEncoder != null) {
            writer.beginObject();
            energyEncoder.accept(object, this);
            writer.endObject();
            return this;
        }

        // Value encoders write exactly one value with no surrounding object; DateEncoder, for
        // example, writes one string.
        ReaderCallback energyValueEncoder = valueEncoders.get(type);
        if (energyValueEncoder != null) {
            energyValueEncoder.accept(object, this);
            return this;
        }

        // An enum with no registered encoder is written as its constant's name().
        if (object instanceof Enum<?>) {
            ensureActive();
            String name = ((Enum<?>) object).name();
            writer.value(name);
            return this;
        }

        throw new RequestException("Couldn't find encoder for type " + type.getCanonicalName());
    }

    public final void ensureActive() {
        if (!active)
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
    }
}
