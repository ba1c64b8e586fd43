/*
 * Script undefined: prints as undefined, is falsy, and keeps the NaN number default.
 */
package app.script;

public final class UndefinedValue extends ScriptValue {
    @Override
    public String stringValue() {
        return "undefined";
    }

    @Override
    public Boolean booleanValue() {
        return false;
    }
}
