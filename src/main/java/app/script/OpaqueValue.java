package app.script;

/** A host object carried through scripts without being looked into. */
public final class OpaqueValue extends ScriptValue {
}
