/*
 * Base of handlers that evaluate a tagged script operation with a scope and its argument values;
 * failUnsupported gives them one shared error for a tag they do not take.
 */
package app.script;

import app.runtime.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Evaluates the operations it lists in supportedOperations. */
public abstract class OperationHandler {
    public final Collection<Operation> supportedOperations = new ArrayList<>();

    public abstract ScriptValue evaluate(String tag, Scope scope, List<ScriptValue> args);

    /** Always throws. */
    public final void failUnsupported(String tag) {
        throw new IllegalArgumentException(String.format("Command not supported: %s", tag));
    }
}
