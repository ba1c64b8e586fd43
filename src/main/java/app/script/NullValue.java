/*
 * Script null: prints as null, counts as 0 and is falsy, as in JavaScript.
 */
package app.script;

public final class NullValue extends ScriptValue {
    @Override
    public String stringValue() {
        return "null";
    }

    @Override
    public Double numberValue() {
        return 0.0;
    }

    @Override
    public Boolean booleanValue() {
        return false;
    }
}
