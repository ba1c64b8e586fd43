package app.runtime;

import app.script.ScriptValue;

import java.util.HashMap;
import java.util.Map;

/** The variables of a script and which of them are constants. */
public final class Scope {
    public final Map<String, ScriptValue> variables = new HashMap<>();
    public final Map<String, Boolean> constants = new HashMap<>();

    /** The handlers pass their arguments through here; a value evaluates to itself. */
    public ScriptValue evaluate(ScriptValue value) {
        return value;
    }

    public boolean isDeclared(String name) {
        return variables.containsKey(name);
    }

    public void assign(String name, ScriptValue value) {
        if (constants.containsKey(name)) {
            throw new IllegalStateException(String.format("Attempting to reassign const %s", name));
        }
        variables.put(name, value);
    }

    public void declare(String name, ScriptValue value) {
        variables.put(name, value);
    }

    public ScriptValue get(String name) {
        if (!variables.containsKey(name)) {
            throw new IllegalArgumentException(String.format("%s is not defined", name));
        }
        return variables.get(name);
    }
}
