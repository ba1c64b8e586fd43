package app.script;

/** Read side of a generated lite message. */
public interface ProtoMessageView {
}
