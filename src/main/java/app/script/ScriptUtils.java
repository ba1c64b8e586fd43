package app.script;

import java.util.List;

/** Helpers shared by the operation handlers. */
public final class ScriptUtils {
    private ScriptUtils() {
    }

    public static void checkArgumentCount(String name, int count, List<ScriptValue> args) {
        if (args.size() != count) {
            throw new IllegalArgumentException(String.format("%s operation requires %s parameters found %s", name, count, args.size()));
        }
    }

    public static void checkMinArgumentCount(String name, int count, List<ScriptValue> args) {
        if (args.size() < count) {
            throw new IllegalArgumentException(String.format("%s operation requires at least %s parameters found %s", name, count, args.size()));
        }
    }

    /** The tag of an operation is its name. */
    public static Operation operationOf(String tag) {
        return Operation.valueOf(tag);
    }

    /** Equal class and equal value; two NaNs are not equal. */
    public static boolean strictEquals(ScriptValue left, ScriptValue right) {
        return left.getClass().equals(right.getClass()) && ScriptOperator.looseEquals(left, right);
    }

    /** A number, or a string of one, that is a whole number not below zero. */
    public static boolean isArrayIndex(ScriptValue value) {
        if (!(value instanceof NumberValue) && !(value instanceof StringValue)) {
            return false;
        }
        Double number = value.numberValue();
        return number >= 0 && number == Math.floor(number) && !number.isInfinite();
    }

    /** ECMAScript ToInt32: NaN and infinities are 0, others are truncated modulo 2^32. */
    public static int toInt32(Double number) {
        if (number.isNaN() || number.isInfinite()) {
            return 0;
        }
        return (int) (long) (number % 4294967296.0);
    }

    /** ECMAScript ToUint32. */
    public static long toUint32(Double number) {
        return toInt32(number) & 0xffffffffL;
    }
}
