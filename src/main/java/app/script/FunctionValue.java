package app.script;

/** A function of the script runtime. */
public abstract class FunctionValue extends ScriptValue {
}
