package app.script;

/** A control-flow marker (break, continue, return); it is no value an expression may yield. */
public final class ControlValue extends ScriptValue {
}
