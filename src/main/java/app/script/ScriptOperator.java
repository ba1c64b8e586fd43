/*
 * Evaluates script operations for one of four groups selected by mode: comparison, arithmetic,
 * bitwise, or variables, arrays and objects. The constructor fills the inherited
 * supportedOperations collection for its group. evaluate resolves the tag to an Operation through
 * ScriptUtils.operationOf, checks the argument count, evaluates argument expressions through the
 * Scope from left to right, and builds a ScriptValue result. Comparisons rely on the static
 * helpers lessThan, looseEquals and lessThanOrEquals, which coerce operands through stringValue
 * and numberValue; the variables group reads and writes declarations held by the Scope. Tags
 * outside a branch's cases go to failUnsupported.
 */
package app.script;

import app.runtime.Scope;
import java.util.List;
import java.util.Map;

public final class ScriptOperator extends OperationHandler {

    /**
      * 0: BITWISE, 1: COMPARISON, 2: ARITHMETIC, 3: VARIABLES, ARRAYS AND OBJECTS
      */
    public final int mode;

    /**
     * Registers only the operations this instance will claim: mode 1 gives comparisons, 2
     * arithmetic, and 3 variables, arrays and objects, while any other value, not just 0, falls to
     * the bitwise set.
     */
    public ScriptOperator(int mode) {
        super();
        this.mode = mode;
        switch (mode) {
            case 1:
                supportedOperations.add(Operation.EQUALS);
                supportedOperations.add(Operation.GREATER_THAN);
                supportedOperations.add(Operation.GREATER_THAN_EQUALS);
                supportedOperations.add(Operation.IDENTITY_EQUALS);
                supportedOperations.add(Operation.IDENTITY_NOT_EQUALS);
                supportedOperations.add(Operation.LESS_THAN);
                supportedOperations.add(Operation.LESS_THAN_EQUALS);
                supportedOperations.add(Operation.NOT_EQUALS);
                return;
            case 2:
                supportedOperations.add(Operation.ADD);
                supportedOperations.add(Operation.DIVIDE);
                supportedOperations.add(Operation.MODULUS);
                supportedOperations.add(Operation.MULTIPLY);
                supportedOperations.add(Operation.NEGATE);
                supportedOperations.add(Operation.POST_DECREMENT);
                supportedOperations.add(Operation.POST_INCREMENT);
                supportedOperations.add(Operation.PRE_DECREMENT);
                supportedOperations.add(Operation.PRE_INCREMENT);
                supportedOperations.add(Operation.SUBTRACT);
                return;
            case 3:
                supportedOperations.add(Operation.ASSIGN);
                supportedOperations.add(Operation.CONST);
                supportedOperations.add(Operation.CREATE_ARRAY);
                supportedOperations.add(Operation.CREATE_OBJECT);
                supportedOperations.add(Operation.EXPRESSION_LIST);
                supportedOperations.add(Operation.GET);
                supportedOperations.add(Operation.GET_INDEX);
                supportedOperations.add(Operation.GET_PROPERTY);
                supportedOperations.add(Operation.NULL);
                supportedOperations.add(Operation.SET_PROPERTY);
                supportedOperations.add(Operation.TYPEOF);
                supportedOperations.add(Operation.UNDEFINED);
                supportedOperations.add(Operation.VAR);
                return;
            default:
                supportedOperations.add(Operation.BITWISE_AND);
                supportedOperations.add(Operation.BITWISE_LEFT_SHIFT);
                supportedOperations.add(Operation.BITWISE_NOT);
                supportedOperations.add(Operation.BITWISE_OR);
                supportedOperations.add(Operation.BITWISE_RIGHT_SHIFT);
                supportedOperations.add(Operation.BITWISE_UNSIGNED_RIGHT_SHIFT);
                supportedOperations.add(Operation.BITWISE_XOR);
        }
    }

    /**
     * Each element of list is an unevaluated argument expression, and every branch evaluates it
     * through scope.evaluate, so side effects follow argument order. Mode 0 takes the bitwise
     * branch, 1 the comparison branch, 2 the arithmetic branch, and any other mode the variables
     * branch. Cases match Operation ordinals, and the local operation variables name the constant
     * each case handles.
     */
    @Override
    public final ScriptValue evaluate(String tag, Scope scope, List<ScriptValue> list) {
        switch (this.mode) {
            case 1: {
                // Both operands are evaluated, left first, before the comparison is chosen, so
                // even an unsupported comparison tag runs their side effects.
                ScriptUtils.checkArgumentCount(ScriptUtils.operationOf(tag).name(), 2, list);
                ScriptValue left = scope.evaluate(list.get(0));
                ScriptValue right = scope.evaluate(list.get(1));
                boolean result;
                switch (ScriptUtils.operationOf(tag).ordinal()) {
                    case 23:
                        result = looseEquals(left, right);
                        break;
                    case 37:
                        // Swapping the operands turns lessThan into a greater-than test: with left
                        // 3 and right 2 it calls lessThan(2, 3), which is true.
                        result = lessThan(right, left);
                        break;
                    case 38:
                        // Swapped in the same way for greater-or-equal: left 2 and right 2 give
                        // lessThanOrEquals(2, 2), which is true.
                        result = lessThanOrEquals(right, left);
                        break;
                    case 39:
                        // Strict equality is delegated to ScriptUtils with no coercion here; the
                        // next case negates the same test.
                        result = ScriptUtils.strictEquals(left, right);
                        break;
                    case 40:
                        result = ScriptUtils.strictEquals(left, right);
                        result = !result;
                        break;
                    case 42:
                        result = lessThan(left, right);
                        break;
                    case 43:
                        result = lessThanOrEquals(left, right);
                        break;
                    case 48:
                        // This negates looseEquals, so NaN against NaN, which looseEquals reports
                        // as unequal, yields true here.
                        result = looseEquals(left, right);
                        result = !result;
                        break;
                    default:
                        failUnsupported(tag);
                        // throw null only ends the branch for the compiler; if failUnsupported
                        // ever returned normally, it would raise a NullPointerException.
                        throw null;
                }
                // The boolean is mapped onto the shared TRUE and FALSE constants rather than a new
                // value.
                if (result) {
                    return ScriptValue.TRUE;
                }
                return ScriptValue.FALSE;
            }
            case 2: {
                Operation defaultOperation = Operation.ADD;
                switch (ScriptUtils.operationOf(tag).ordinal()) {
                    case 0: {
                        // Concatenation applies if either side is a string or a property holder,
                        // with both sides converted by stringValue; otherwise both are added as
                        // numbers. StringValue "1" plus NumberValue 2 gives "1" joined to the
                        // number's stringValue, while NumberValue 1 plus NumberValue 2 gives 3.0.
                        ScriptUtils.checkArgumentCount("ADD", 2, list);
                        ScriptValue left = scope.evaluate(list.get(0));
                        ScriptValue right = scope.evaluate(list.get(1));
                        if ((left instanceof PropertyHolder) || (left instanceof StringValue) || (right instanceof PropertyHolder) || (right instanceof StringValue)) {
                            return new StringValue(left.stringValue() + right.stringValue());
                        }
                        Double sum = left.numberValue() + right.numberValue();
                        return new NumberValue(sum);
                    }
                    case 21: {
                        Operation operation = Operation.DIVIDE;
                        ScriptUtils.checkArgumentCount("DIVIDE", 2, list);
                        ScriptValue dividend = scope.evaluate(list.get(0));
                        // Double division, so a zero divisor yields an infinity, or NaN for 0
                        // divided by 0, instead of an exception; the dividend is evaluated before
                        // the divisor.
                        Double quotient = (double) (dividend.numberValue() / scope.evaluate(list.get(1)).numberValue());
                        return new NumberValue(quotient);
                    }
                    case 44: {
                        Operation operation = Operation.MODULUS;
                        ScriptUtils.checkArgumentCount("MODULUS", 2, list);
                        // Java's floating-point remainder keeps the dividend's sign: -5 % 3 gives
                        // -2.0, and a zero divisor gives NaN.
                        Double remainder = scope.evaluate(list.get(0)).numberValue() % scope.evaluate(list.get(1)).numberValue();
                        return new NumberValue(remainder);
                    }
                    case 45: {
                        Operation operation = Operation.MULTIPLY;
                        ScriptUtils.checkArgumentCount("MULTIPLY", 2, list);
                        Double product = scope.evaluate(list.get(0)).numberValue() * scope.evaluate(list.get(1)).numberValue();
                        return new NumberValue(product);
                    }
                    case 46: {
                        Operation operation = Operation.NEGATE;
                        ScriptUtils.checkArgumentCount("NEGATE", 1, list);
                        // Unary minus applied to the numeric coercion; a NaN operand stays NaN.
                        Double negated = -scope.evaluate(list.get(0)).numberValue();
                        return new NumberValue(negated);
                    }
                    case 52:
                    case 53: {
                        // Two ordinals share this branch. Both arguments are evaluated, and the
                        // first one's value, taken before the second runs, is returned unchanged,
                        // so the result reflects the state before whatever the second expression
                        // does.
                        ScriptUtils.checkArgumentCount(tag, 2, list);
                        ScriptValue value = scope.evaluate(list.get(0));
                        scope.evaluate(list.get(1));
                        return value;
                    }
                    case 55:
                    case 56: {
                        // Two more ordinals share this branch: the single argument's value is
                        // returned as is, and any change is left to that expression itself.
                        ScriptUtils.checkArgumentCount(tag, 1, list);
                        return scope.evaluate(list.get(0));
                    }
                    case 59: {
                        Operation operation = Operation.SUBTRACT;
                        ScriptUtils.checkArgumentCount("SUBTRACT", 2, list);
                        // The minuend is evaluated first, then the subtrahend is negated and
                        // added: 5 minus 3 becomes -3.0 + 5.0 = 2.0.
                        ScriptValue minuend = scope.evaluate(list.get(0));
                        Double negated = -scope.evaluate(list.get(1)).numberValue();
                        if (negated == null) {
                            negated = Double.NaN;
                        }
                        Double difference = negated + minuend.numberValue();
                        return new NumberValue(difference);
                    }
                    default:
                        failUnsupported(tag);
                        throw null;
                }
            }
            case 0: {
                Operation defaultOperation = Operation.ADD;
                switch (ScriptUtils.operationOf(tag).ordinal()) {
                    case 4: {
                        Operation operation = Operation.BITWISE_AND;
                        ScriptUtils.checkArgumentCount("BITWISE_AND", 2, list);
                        // Both operands are reduced with ScriptUtils.toInt32, combined as Java
                        // ints, then widened back to a double for the NumberValue; OR and XOR
                        // below follow the same pattern.
                        Double result = (double) (ScriptUtils.toInt32(scope.evaluate(list.get(0)).numberValue())
                                & ScriptUtils.toInt32(scope.evaluate(list.get(1)).numberValue()));
                        return new NumberValue(result);
                    }
                    case 5: {
                        Operation operation = Operation.BITWISE_LEFT_SHIFT;
                        ScriptUtils.checkArgumentCount("BITWISE_LEFT_SHIFT", 2, list);
                        // The shift count is converted with toUint32 and masked to its low five
                        // bits, so a count whose converted value is 33 shifts by 1. The left
                        // operand goes through toInt32, which makes this a signed 32-bit shift.
                        Double result = (double) (ScriptUtils.toInt32(scope.evaluate(list.get(0)).numberValue())
                                << (int) (ScriptUtils.toUint32(scope.evaluate(list.get(1)).numberValue()) & 0x1fL));
                        return new NumberValue(result);
                    }
                    case 6: {
                        Operation operation = Operation.BITWISE_NOT;
                        ScriptUtils.checkArgumentCount("BITWISE_NOT", 1, list);
                        // Bitwise complement of the int32 form: a value converting to 5 becomes
                        // -6.0.
                        Double result = (double) (~ScriptUtils.toInt32(scope.evaluate(list.get(0)).numberValue()));
                        return new NumberValue(result);
                    }
                    case 7: {
                        Operation operation = Operation.BITWISE_OR;
                        ScriptUtils.checkArgumentCount("BITWISE_OR", 2, list);
                        Double result = (double) (ScriptUtils.toInt32(scope.evaluate(list.get(0)).numberValue())
                                | ScriptUtils.toInt32(scope.evaluate(list.get(1)).numberValue()));
                        return new NumberValue(result);
                    }
                    case 8: {
                        Operation operation = Operation.BITWISE_RIGHT_SHIFT;
                        ScriptUtils.checkArgumentCount("BITWISE_RIGHT_SHIFT", 2, list);
                        // Arithmetic right shift keeps the sign of the int32 value: a value
                        // converting to -8, shifted by a count of 1, gives -4.0.
                        Double result = (double) (ScriptUtils.toInt32(scope.evaluate(list.get(0)).numberValue())
                                >> (int) (ScriptUtils.toUint32(scope.evaluate(list.get(1)).numberValue()) & 0x1fL));
                        return new NumberValue(result);
                    }
                    case 9: {
                        Operation operation = Operation.BITWISE_UNSIGNED_RIGHT_SHIFT;
                        ScriptUtils.checkArgumentCount("BITWISE_UNSIGNED_RIGHT_SHIFT", 2, list);
                        // The left operand uses toUint32 rather than toInt32, so the shift works
                        // on its unsigned form and fills vacated bits with zeros; the count is
                        // masked to five bits as in the other shifts.
                        Double result = (double) (ScriptUtils.toUint32(scope.evaluate(list.get(0)).numberValue())
                                >>> (int) (ScriptUtils.toUint32(scope.evaluate(list.get(1)).numberValue()) & 0x1fL));
                        return new NumberValue(result);
                    }
                    case 10: {
                        Operation operation = Operation.BITWISE_XOR;
                        ScriptUtils.checkArgumentCount("BITWISE_XOR", 2, list);
                        Double result = (double) (ScriptUtils.toInt32(scope.evaluate(list.get(0)).numberValue())
                                ^ ScriptUtils.toInt32(scope.evaluate(list.get(1)).numberValue()));
                        return new NumberValue(result);
                    }
                    default:
                        failUnsupported(tag);
                        throw null;
                }
            }
            default: {
                Operation defaultOperation = Operation.ADD;
                switch (ScriptUtils.operationOf(tag).ordinal()) {
                    case 3: {
                        Operation operation = Operation.ASSIGN;
                        // The first argument must evaluate to a StringValue naming a variable the
                        // scope already declares. Both checks run before the right-hand side is
                        // evaluated, so a failing assignment never evaluates it. The assigned
                        // value is returned, so assignments can nest inside expressions.
                        ScriptUtils.checkArgumentCount("ASSIGN", 2, list);
                        ScriptValue variableName = scope.evaluate(list.get(0));
                        if (!(variableName instanceof StringValue)) {
                            String message = String.format("Expected string for assign var. got %s", variableName.getClass().getCanonicalName());
                            throw new IllegalArgumentException(message);
                        }
                        if (!scope.isDeclared(variableName.stringValue())) {
                            String message = String.format("Attempting to assign undefined value %s", variableName.stringValue());
                            throw new IllegalArgumentException(message);
                        }
                        ScriptValue value = scope.evaluate(list.get(1));
                        scope.assign(variableName.stringValue(), value);
                        return value;
                    }
                    case 14: {
                        Operation operation = Operation.CONST;
                        // Arguments are name and value pairs, so at least two and an even count
                        // are required: four arguments give pairs at i = 0 and i = 2.
                        ScriptUtils.checkMinArgumentCount("CONST", 2, list);
                        if (list.size() % 2 != 0) {
                            String message = String.format("CONST requires an even number of arguments, found %s", Integer.valueOf(list.size()));
                            throw new IllegalArgumentException(message);
                        }
                        for (int i = 0; i < list.size() - 1; i += 2) {
                            ScriptValue constantName = scope.evaluate(list.get(i));
                            if (!(constantName instanceof StringValue)) {
                                String message = String.format("Expected string for const name. got %s", constantName.getClass().getCanonicalName());
                                throw new IllegalArgumentException(message);
                            }
                            String name = constantName.stringValue();
                            ScriptValue value = scope.evaluate(list.get(i + 1));
                            // Each pair is declared and then marked in scope.constants in turn, so
                            // pairs before a failing one stay declared.
                            scope.declare(name, value);
                            ((Map) scope.constants).put(name, Boolean.TRUE);
                        }
                        return ScriptValue.UNDEFINED;
                    }
                    case 17: {
                        // CREATE_ARRAY accepts any number of arguments, including none, and stores
                        // each element at its argument index.
                        if (list.isEmpty()) {
                            return new ArrayValue();
                        }
                        ArrayValue array = new ArrayValue();
                        for (int i = 0; i < list.size(); i++) {
                            ScriptValue element = scope.evaluate(list.get(i));
                            // An element that evaluates to a ControlValue aborts the whole array
                            // with an exception instead of being stored.
                            if (element instanceof ControlValue) {
                                throw new IllegalStateException("Failed to evaluate array element");
                            }
                            array.setElement(i, element);
                        }
                        return array;
                    }
                    case 18: {
                        if (list.isEmpty()) {
                            return new ObjectValue();
                        }
                        // Arguments alternate key and value; an odd count is rejected before
                        // anything is evaluated.
                        if (list.size() % 2 != 0) {
                            String message = String.format("CREATE_OBJECT requires an even number of arguments, found %s", Integer.valueOf(list.size()));
                            throw new IllegalArgumentException(message);
                        }
                        ObjectValue object = new ObjectValue();
                        for (int i = 0; i < list.size() - 1; i += 2) {
                            ScriptValue key = scope.evaluate(list.get(i));
                            ScriptValue value = scope.evaluate(list.get(i + 1));
                            if ((key instanceof ControlValue) || (value instanceof ControlValue)) {
                                throw new IllegalStateException("Failed to evaluate map entry");
                            }
                            // Keys of any type are converted with stringValue, so NumberValue keys
                            // become property names; entries are written in argument order.
                            object.setProperty(key.stringValue(), value);
                        }
                        return object;
                    }
                    case 24: {
                        Operation operation = Operation.EXPRESSION_LIST;
                        // Every expression is evaluated in order and the last value is returned.
                        // The initial UNDEFINED is always replaced, because at least one argument
                        // is required. A ControlValue at any position, including the last, throws.
                        ScriptUtils.checkMinArgumentCount("EXPRESSION_LIST", 1, list);
                        ScriptValue value = ScriptValue.UNDEFINED;
                        for (int i = 0; i < list.size(); i++) {
                            value = scope.evaluate(list.get(i));
                            if (value instanceof ControlValue) {
                                throw new IllegalStateException("ControlValue cannot be in an expression list");
                            }
                        }
                        return value;
                    }
                    case 33: {
                        Operation operation = Operation.GET;
                        ScriptUtils.checkArgumentCount("GET", 1, list);
                        ScriptValue variableName = scope.evaluate(list.get(0));
                        if (!(variableName instanceof StringValue)) {
                            String message = String.format("Expected string for get var. got %s", variableName.getClass().getCanonicalName());
                            throw new IllegalArgumentException(message);
                        }
                        String name = variableName.stringValue();
                        // Unlike ASSIGN, GET does not check isDeclared and leaves undeclared names
                        // to scope.get.
                        return scope.get(name);
                    }
                    case 35:
                    case 36: {
                        // Two ordinals share this property read, and its checks run in order. An
                        // array with an index property reads the element. Any property holder
                        // reads by the property's string. Anything that is not a string then
                        // yields UNDEFINED.
                        Operation operation = Operation.GET_PROPERTY;
                        ScriptUtils.checkArgumentCount("GET_PROPERTY", 2, list);
                        ScriptValue target = scope.evaluate(list.get(0));
                        ScriptValue property = scope.evaluate(list.get(1));
                        if ((target instanceof ArrayValue) && ScriptUtils.isArrayIndex(property)) {
                            return ((ArrayValue) target).getElement(property.numberValue().intValue());
                        }
                        if (target instanceof PropertyHolder) {
                            return ((PropertyHolder) target).getProperty(property.stringValue());
                        }
                        if (!(target instanceof StringValue)) {
                            return ScriptValue.UNDEFINED;
                        }
                        // Strings expose their length and single characters. With target "abc",
                        // property "length" gives 3.0 and an index property of 1 gives "b", while
                        // an index at or beyond the length gives UNDEFINED.
                        if ("length".equals(property.stringValue())) {
                            Double length = (double) target.stringValue().length();
                            return new NumberValue(length);
                        }
                        if (ScriptUtils.isArrayIndex(property) && property.numberValue() < target.stringValue().length()) {
                            return new StringValue(String.valueOf(target.stringValue().charAt(property.numberValue().intValue())));
                        }
                        return ScriptValue.UNDEFINED;
                    }
                    case 49: {
                        Operation operation = Operation.NULL;
                        ScriptUtils.checkArgumentCount("NULL", 0, list);
                        return ScriptValue.NULL;
                    }
                    case 58: {
                        Operation operation = Operation.SET_PROPERTY;
                        // Target, property and value are evaluated in that order before the null
                        // and undefined check, so their side effects happen even when the set
                        // fails.
                        ScriptUtils.checkArgumentCount("SET_PROPERTY", 3, list);
                        ScriptValue target = scope.evaluate(list.get(0));
                        ScriptValue property = scope.evaluate(list.get(1));
                        ScriptValue value = scope.evaluate(list.get(2));
                        if (target == ScriptValue.UNDEFINED || target == ScriptValue.NULL) {
                            String message = String.format("Can't set property %s of %s", property.stringValue(), target.stringValue());
                            throw new IllegalStateException(message);
                        }
                        // A numeric property on an array is truncated with intValue, so 2.7 writes
                        // element 2. Any other property goes to a property holder. Targets that
                        // are neither are left untouched, and the value is still returned.
                        if ((target instanceof ArrayValue) && (property instanceof NumberValue)) {
                            ((ArrayValue) target).setElement(property.numberValue().intValue(), value);
                        } else if (target instanceof PropertyHolder) {
                            ((PropertyHolder) target).setProperty(property.stringValue(), value);
                        }
                        return value;
                    }
                    case 62: {
                        Operation operation = Operation.TYPEOF;
                        ScriptUtils.checkArgumentCount("TYPEOF", 1, list);
                        ScriptValue value = scope.evaluate(list.get(0));
                        String type;
                        // Checks run in this order; OpaqueValue and ControlValue are rejected, and
                        // any other value type reports object.
                        if (value instanceof UndefinedValue) {
                            type = "undefined";
                        } else if (value instanceof BooleanValue) {
                            type = "boolean";
                        } else if (value instanceof NumberValue) {
                            type = "number";
                        } else if (value instanceof StringValue) {
                            type = "string";
                        } else if (value instanceof FunctionValue) {
                            type = "function";
                        } else {
                            if ((value instanceof OpaqueValue) || (value instanceof ControlValue)) {
                                String message = String.format("Unsupported value type %s in typeof", value);
                                throw new IllegalArgumentException(message);
                            }
                            type = "object";
                        }
                        return new StringValue(type);
                    }
                    case 63: {
                        Operation operation = Operation.UNDEFINED;
                        ScriptUtils.checkArgumentCount("UNDEFINED", 0, list);
                        return ScriptValue.UNDEFINED;
                    }
                    case 64: {
                        Operation operation = Operation.VAR;
                        // Each argument must evaluate to a StringValue, and every name is declared
                        // with UNDEFINED in turn, so names before a bad argument stay declared.
                        ScriptUtils.checkMinArgumentCount("VAR", 1, list);
                        for (int i = 0; i < list.size(); i++) {
                            ScriptValue variableName = scope.evaluate(list.get(i));
                            if (!(variableName instanceof StringValue)) {
                                String message = String.format("Expected string for var name. got %s", variableName.getClass().getCanonicalName());
                                throw new IllegalArgumentException(message);
                            }
                            String name = variableName.stringValue();
                            scope.declare(name, ScriptValue.UNDEFINED);
                        }
                        return ScriptValue.UNDEFINED;
                    }
                    default:
                        failUnsupported(tag);
                        throw null;
                }
            }
        }
    }

    /**
     * Property holders are first turned into strings, and two strings compare by String.compareTo,
     * so "10" is less than "9". Otherwise both sides are compared as numbers: a NaN on either side
     * gives false, and Double.compare treats -0.0 as less than 0.0.
     */
    public static boolean lessThan(ScriptValue left, ScriptValue right) {
        if (left instanceof PropertyHolder) {
            left = new StringValue(left.stringValue());
        }
        if (right instanceof PropertyHolder) {
            right = new StringValue(right.stringValue());
        }
        if ((left instanceof StringValue) && (right instanceof StringValue)) {
            return left.stringValue().compareTo(right.stringValue()) < 0;
        }
        double leftNumber = left.numberValue();
        double rightNumber = right.numberValue();
        if (!Double.isNaN(leftNumber) && !Double.isNaN(rightNumber) && Double.compare(leftNumber, rightNumber) < 0) {
            return true;
        }
        return false;
    }

    public static boolean looseEquals(ScriptValue left, ScriptValue right) {
        // Operands of the same class compare directly. Undefined and null always match their own
        // kind, numbers match by Double.equals unless either is NaN, strings and booleans match by
        // content, and any other class matches only by reference. Because Double.equals separates
        // 0.0 from -0.0, those two are unequal here.
        if (left.getClass().equals(right.getClass())) {
            if ((left instanceof UndefinedValue) || (left instanceof NullValue)) {
                return true;
            }
            if (left instanceof NumberValue) {
                if (!Double.isNaN(left.numberValue()) && !Double.isNaN(right.numberValue())) {
                    return left.numberValue().equals(right.numberValue());
                }
                return false;
            }
            if (left instanceof StringValue) {
                return left.stringValue().equals(right.stringValue());
            }
            if (left instanceof BooleanValue) {
                return left.booleanValue().equals(right.booleanValue());
            }
            return left == right;
        }
        // Across classes, undefined and null equal each other. Otherwise one side is coerced and
        // the test repeats: a string against a number is converted to a number, so "5" equals 5; a
        // boolean on either side becomes a number first; and a property holder against a string or
        // number becomes its string. Any other mix is unequal.
        if (((left instanceof UndefinedValue) || (left instanceof NullValue)) && ((right instanceof UndefinedValue) || (right instanceof NullValue))) {
            return true;
        }
        if ((left instanceof NumberValue) && (right instanceof StringValue)) {
            return looseEquals(left, new NumberValue(right.numberValue()));
        }
        if ((left instanceof StringValue) && (right instanceof NumberValue)) {
            return looseEquals(new NumberValue(left.numberValue()), right);
        }
        if (left instanceof BooleanValue) {
            return looseEquals(new NumberValue(left.numberValue()), right);
        }
        if (right instanceof BooleanValue) {
            return looseEquals(left, new NumberValue(right.numberValue()));
        }
        if (((left instanceof StringValue) || (left instanceof NumberValue)) && (right instanceof PropertyHolder)) {
            return looseEquals(left, new StringValue(right.stringValue()));
        }
        if ((left instanceof PropertyHolder) && ((right instanceof StringValue) || (right instanceof NumberValue))) {
            return looseEquals(new StringValue(left.stringValue()), right);
        }
        return false;
    }

    /**
     * After property holders become strings, the result is the negation of lessThan with the
     * operands swapped. This applies only when both sides are strings or both coerce to non-NaN
     * numbers; otherwise the result is false, so NaN <= 1 is false where !(1 < NaN) alone would be
     * true. With 2 and 2, lessThan(2, 2) is false, which gives true.
     */
    public static boolean lessThanOrEquals(ScriptValue left, ScriptValue right) {
        if (left instanceof PropertyHolder) {
            left = new StringValue(left.stringValue());
        }
        if (right instanceof PropertyHolder) {
            right = new StringValue(right.stringValue());
        }
        if (((left instanceof StringValue) && (right instanceof StringValue)) || (!Double.isNaN(left.numberValue()) && !Double.isNaN(right.numberValue()))) {
            return !lessThan(right, left);
        }
        return false;
    }
}
