package app.script;

/** A value with named properties. */
public interface PropertyHolder {
    ScriptValue getProperty(String name);

    void setProperty(String name, ScriptValue value);
}
