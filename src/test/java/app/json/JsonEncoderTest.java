package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import callbacks.RequestException;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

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
        EncoderConfig config = new EncoderConfig()
                .registerObjectEncoder(Point.class, (point, writer) -> writer.putInt("x", point.x).putValue("tag", point.tag));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "a");
        map.put("on", true);
        map.put("list", Arrays.asList(1, null, Mode.COOL));
        map.put("date", new Date(0));
        map.put("bytes", new byte[] {1, 2, 3});
        map.put("point", new Point());
        map.put("ints", new int[] {4, 5});
        StringWriter out = new StringWriter();
        new ObjectJsonEncoder(config).encode(map, out);
        assertEquals("{\"name\":\"a\",\"on\":true,\"list\":[1,null,\"COOL\"],\"date\":\"1970-01-01T00:00:00.000Z\","
                + "\"bytes\":\"AQID\",\"point\":{\"x\":3,\"tag\":\"p\"},\"ints\":[4,5]}", out.toString());
        assertThrows(RequestException.class, () -> new ObjectJsonEncoder(config).encode(new Object(), new StringWriter()));
    }
}
