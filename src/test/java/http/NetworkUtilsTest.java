/*
 * Checks that NetworkUtils.readInputStream and PooledByteStream give back exactly the bytes
 * written, using buffers from a ByteArrayPool.
 */
package http;

import static org.junit.Assert.assertArrayEquals;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class NetworkUtilsTest {
    @Test
    public void readsAStreamThroughPooledBuffers() throws Exception {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps every 256 values, so data[255] is -1 and data[256] is 0.
            data[i] = (byte) i;
        }
        ByteArrayPool pool = new ByteArrayPool(4096);
        assertArrayEquals(data, NetworkUtils.readInputStream(new ByteArrayInputStream(data), 16, pool));
        // The expected 301 bytes are the first 300 from the bulk write plus the single byte 7 at
        // index 300.
        byte[] expected = Arrays.copyOf(data, 301);
        expected[300] = 7;
        PooledByteStream stream = new PooledByteStream(pool, 4);
        stream.write(data, 0, 300);
        stream.write(7);
        assertArrayEquals(expected, stream.toByteArray());
        stream.close();
    }
}
