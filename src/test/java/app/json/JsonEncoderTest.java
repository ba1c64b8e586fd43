/*
 * Tests the JSON encoder across the value types it supports. An ordered map holding strings,
 * booleans, a list with a null and an enum, a date, a byte array, an int array and an object
 * handled by an encoder registered in the config must produce one exact string. An unregistered
 * plain object must raise RequestException. A further test runs one shared encoder on four threads
 * at once, to check that every date string stays whole and matches its own input.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import callbacks.RequestException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonEncoderTest {
    enum Mode { COOL }

    static final class Point {
        final int x = 3;
        final String tag = "p";
    }

    @Test
    public void encodesMapsListsEnumsDatesBytesAndRegisteredObjects() throws Exception {
        // A registered encoder gets the object and a writer whose putInt and putValue calls chain.
        // The fields are written in call order, x and then tag.
        EncoderConfig config = new EncoderConfig()
                .registerObjectEncoder(Point.class, (point, writer) -> writer.putInt("x", point.x).putValue("tag", point.tag));
        // LinkedHashMap keeps insertion order, and the expected string depends on that order.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "a");
        map.put("on", true);
        map.put("list", Arrays.asList(1, null, Mode.COOL));
        // A Date is written as an ISO-8601 UTC string with milliseconds and a trailing Z.
        map.put("date", new Date(0));
        // Byte arrays are written as Base64 strings. Bytes 1, 2, 3 split into the 6-bit groups 0,
        // 16, 8, 3, which give "AQID".
        map.put("bytes", new byte[] {1, 2, 3});
        map.put("point", new Point());
        // Unlike byte arrays, int arrays are written as JSON arrays of numbers.
        map.put("ints", new int[] {4, 5});
        StringWriter out = new StringWriter();
        new ObjectJsonEncoder(config).encode(map, out);
        assertEquals("{\"name\":\"a\",\"on\":true,\"list\":[1,null,\"COOL\"],\"date\":\"1970-01-01T00:00:00.000Z\","
                + "\"bytes\":\"AQID\",\"point\":{\"x\":3,\"tag\":\"p\"},\"ints\":[4,5]}", out.toString());
        // A bare Object matches no supported type and has no registered encoder, so encode throws.
        assertThrows(RequestException.class, () -> new ObjectJsonEncoder(config).encode(new Object(), new StringWriter()));
    }

    @Test
    public void encodesFloatShortAndCharArrays() throws Exception {
        StringWriter out = new StringWriter();
        // Float, short and char arrays are also written as arrays. 1.5f stays 1.5, and each char
        // becomes a one-letter string.
        new ObjectJsonEncoder(new EncoderConfig()).encode(Arrays.asList(new float[] {1.5f}, new short[] {7}, new char[] {'a'}), out);
        assertEquals("[[1.5],[7],[\"a\"]]", out.toString());
    }

    @Test
    public void datesEncodedOnSeveralThreadsAtOnceStayWhole() throws Exception {
        ObjectJsonEncoder encoder = new ObjectJsonEncoder(new EncoderConfig());
        // Times and expected strings pair by index. One time has a non-zero millisecond part, so
        // output mixed up between threads would show in the digits.
        long[] times = {0L, 946684800000L, 1765990123456L, 4102444800000L};
        String[] expected = {"1970-01-01T00:00:00.000Z", "2000-01-01T00:00:00.000Z", "2025-12-17T16:48:43.456Z", "2100-01-01T00:00:00.000Z"};
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Set<String>>> results = new ArrayList<>();
        for (long time : times) {
            List<Date> date = Collections.singletonList(new Date(time));
            // Each task encodes its own date 5000 times through the shared encoder and collects
            // the distinct outputs. A single-element set means no run was disturbed by another
            // thread.
            results.add(pool.submit(() -> {
                Set<String> seen = new HashSet<>();
                for (int i = 0; i < 5000; i++) {
                    StringWriter out = new StringWriter();
                    encoder.encode(date, out);
                    seen.add(out.toString());
                }
                return seen;
            }));
        }
        for (int t = 0; t < times.length; t++) {
            // Future.get rethrows any exception raised inside a task, so a failure in encode fails
            // the test here.
            assertEquals(Collections.singleton("[\"" + expected[t] + "\"]"), results.get(t).get());
        }
        pool.shutdown();
    }
}
