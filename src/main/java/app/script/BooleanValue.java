/*
 * Script boolean over one primitive: it prints as true or false, counts as 1 or 0, and is its own
 * truth value.
 */
package app.script;

public final class BooleanValue extends ScriptValue {
    public final boolean value;

    public BooleanValue(Boolean value) {
        this.value = value;
    }

    @Override
    public String stringValue() {
        return String.valueOf(value);
    }

    @Override
    public Double numberValue() {
        return value ? 1.0 : 0.0;
    }

    @Override
    public Boolean booleanValue() {
        return value;
    }
}
