/*
 * Script object whose named properties live in a hash map; it keeps ScriptValue's object defaults
 * and ArrayValue extends it.
 */
package app.script;

import java.util.HashMap;
import java.util.Map;

public class ObjectValue extends ScriptValue implements PropertyHolder {
    public final Map<String, ScriptValue> properties = new HashMap<>();

    /** A property never set is undefined. */
    @Override
    public ScriptValue getProperty(String name) {
        ScriptValue value = properties.get(name);
        return value == null ? UNDEFINED : value;
    }

    @Override
    public void setProperty(String name, ScriptValue value) {
        // Setting a name again replaces its earlier value.
        properties.put(name, value);
    }
}
