package app.script;

public final class StringValue extends ScriptValue {
    public final String value;

    public StringValue(String value) {
        this.value = value;
    }

    @Override
    public String stringValue() {
        return value;
    }

    /** A blank string is 0 and a string that is not a number is NaN, as in JavaScript. */
    @Override
    public Double numberValue() {
        if (value.trim().isEmpty()) {
            return 0.0;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public Boolean booleanValue() {
        return !value.isEmpty();
    }
}
