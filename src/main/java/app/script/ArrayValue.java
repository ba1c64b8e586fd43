package app.script;

import java.util.ArrayList;
import java.util.List;

/** An array: an object whose elements are held by index. */
public final class ArrayValue extends ObjectValue {
    public final List<ScriptValue> elements = new ArrayList<>();

    /** Setting past the end fills the gap with undefined. */
    public void setElement(int index, ScriptValue value) {
        while (elements.size() <= index) {
            elements.add(UNDEFINED);
        }
        elements.set(index, value);
    }

    public ScriptValue getElement(int index) {
        return index < elements.size() ? elements.get(index) : UNDEFINED;
    }

    /** The elements joined by commas, undefined and null written as empty, as in JavaScript. */
    @Override
    public String stringValue() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < elements.size(); i++) {
            ScriptValue element = elements.get(i);
            if (i > 0) {
                text.append(',');
            }
            if (!(element instanceof UndefinedValue) && !(element instanceof NullValue)) {
                text.append(element.stringValue());
            }
        }
        return text.toString();
    }

    @Override
    public Double numberValue() {
        return new StringValue(stringValue()).numberValue();
    }
}
