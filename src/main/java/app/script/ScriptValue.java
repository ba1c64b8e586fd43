package app.script;

/**
 * A value of the script runtime. The defaults are those of an object: "[object Object]", NaN and
 * true.
 */
public abstract class ScriptValue {
    public static final ScriptValue UNDEFINED = new UndefinedValue();
    public static final ScriptValue NULL = new NullValue();
    public static final ScriptValue TRUE = new BooleanValue(true);
    public static final ScriptValue FALSE = new BooleanValue(false);

    public String stringValue() {
        return "[object Object]";
    }

    public Double numberValue() {
        return Double.NaN;
    }

    public Boolean booleanValue() {
        return true;
    }
}
