/*
 * Script number over a boxed Double; its text, truth and number forms follow JavaScript.
 */
package app.script;

public final class NumberValue extends ScriptValue {
    public final Double value;

    public NumberValue(Double value) {
        this.value = value;
    }

    /** Whole numbers are written without a fraction, as in JavaScript: 3, not 3.0. */
    @Override
    public String stringValue() {
        // The 1e15 bound keeps the long conversion exact: 2.0 prints as 2, while 1e20 goes to
        // Double.toString; NaN fails the equality and prints as NaN.
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString(value.longValue());
        }
        return value.isInfinite() ? (value > 0 ? "Infinity" : "-Infinity") : value.toString();
    }

    @Override
    public Double numberValue() {
        return value;
    }

    @Override
    public Boolean booleanValue() {
        return !value.isNaN() && value != 0.0;
    }
}
