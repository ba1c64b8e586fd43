/*
 * Tests the script operator and a lite-runtime request message. The operator is built with a mode
 * number and evaluates a named operation over a list of values in one Scope shared by the test. A
 * variable declared in one call therefore stays visible to later calls.
 */
package app.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.runtime.Scope;

import java.util.Arrays;

import org.junit.Test;

public class ScriptPartsTest {
    private final Scope scope = new Scope();

    private ScriptValue run(int mode, String tag, ScriptValue... args) {
        return new ScriptOperator(mode).evaluate(tag, scope, Arrays.asList(args));
    }

    private static ScriptValue num(double value) {
        return new NumberValue(value);
    }

    private static ScriptValue str(String value) {
        return new StringValue(value);
    }

    @Test
    public void scriptOperatorEvaluatesEachMode() {
        // Mode 1 holds comparisons. EQUALS treats number 1 and string "1" as equal, while
        // IDENTITY_EQUALS does not.
        assertSame(ScriptValue.TRUE, run(1, "LESS_THAN", num(1), num(2)));
        assertSame(ScriptValue.TRUE, run(1, "EQUALS", num(1), str("1")));
        assertSame(ScriptValue.FALSE, run(1, "IDENTITY_EQUALS", num(1), str("1")));
        assertEquals(3.0, run(2, "ADD", num(1), num(2)).numberValue(), 0);
        // In mode 2, ADD with a string operand joins the values as text instead of adding them.
        assertEquals("a1", run(2, "ADD", str("a"), num(1)).stringValue());
        assertEquals(2.0, run(2, "SUBTRACT", num(5), num(3)).numberValue(), 0);
        assertEquals(2.0, run(0, "BITWISE_AND", num(6), num(3)).numberValue(), 0);
        // Mode 0 is bitwise. Shifting -1 right by 28 without sign leaves its top four one bits,
        // which gives 15.
        assertEquals(15.0, run(0, "BITWISE_UNSIGNED_RIGHT_SHIFT", num(-1), num(28)).numberValue(), 0);
        // VAR, ASSIGN and GET must run in this order on the same scope for GET to see 5.
        run(3, "VAR", str("x"));
        run(3, "ASSIGN", str("x"), num(5));
        assertEquals(5.0, run(3, "GET", str("x")).numberValue(), 0);
        ScriptValue array = run(3, "CREATE_ARRAY", num(7), num(8));
        assertEquals(8.0, run(3, "GET_PROPERTY", array, num(1)).numberValue(), 0);
        assertEquals("string", run(3, "TYPEOF", str("s")).stringValue());
        // ADD is not a mode 0 operation, so asking for it there throws.
        assertThrows(IllegalArgumentException.class, () -> run(0, "ADD", num(1), num(2)));
    }

    @Test
    public void appRequestAnswersTheLiteRuntime() {
        // Code 4 asks for a new instance. Codes 1, 3 and 5 return the initialization byte, the
        // message info and a builder, as asserted below.
        AppRequest request = (AppRequest) AppRequest.getDefaultInstance().dynamicMethod(4, null, null);
        AppRequest.setName(request, "door");
        assertTrue(request.hasNameSet());
        assertEquals("door", request.getName());
        assertSame(AppInfo.getDefaultInstance(), request.getAppInfo());
        assertEquals((byte) 1, request.dynamicMethod(1, null, null));
        assertSame(AppRequest.getDefaultInstance(), ((MessageInfo) request.dynamicMethod(3, null, null)).defaultInstance);
        assertTrue(request.dynamicMethod(5, null, null) instanceof AppRequestBuilder);
    }
}
