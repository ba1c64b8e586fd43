/*
 * Wraps a two-level string map, keeping the caller's map reference without copying it.
 */
package app.script;

import java.util.Map;

public final class NestedStringMap {
    public final Map<String, Map<String, String>> values;

    public NestedStringMap(Map<String, Map<String, String>> values) {
        this.values = values;
    }
}
