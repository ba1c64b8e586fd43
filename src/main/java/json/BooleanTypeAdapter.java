/*
 * A Gson adapter that reads a Boolean from a JSON null, boolean, number or string. Null stays
 * null, a number is true when it is non-zero, and a string is true when, once trimmed, it is "1"
 * or "true" in any case. Writing emits the Boolean unchanged.
 */
package json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/** Reads the backend's booleans, sent as true/false, 0/1 or "0"/"1"/"true"/"false". */
public class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case NULL:
                in.nextNull();
                return null;
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER:
                // Any non-zero double counts as true, so 0.5 gives true and 0 or 0.0 gives false.
                return in.nextDouble() != 0;
            default:
                String text = in.nextString().trim();
                return text.equals("1") || text.equalsIgnoreCase("true");
        }
    }
}
