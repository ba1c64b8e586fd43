/*
 * A ByteArrayOutputStream whose backing array is borrowed from a ByteArrayPool. It starts with at
 * least 256 bytes. When it grows, it takes a pooled array twice the needed size and returns the
 * old array. close returns the current array.
 */
package http;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteStream extends ByteArrayOutputStream {

  public final ByteArrayPool pool;

  public PooledByteStream(ByteArrayPool pool, int size) {
    this.pool = pool;
    buf = this.pool.getBuf(Math.max(size, 256));
  }

  @Override
  public void close() throws IOException {
    pool.returnBuf(buf);
    buf = null;
    super.close();
  }

  public final void ensureCapacity(int requestedBytesToWriteCount) {
    if (count + requestedBytesToWriteCount <= buf.length) {
      return;
    }
    // Example: with 300 bytes held in a 512-byte array, writing 400 more asks the pool for 1400
    // bytes. The 300 bytes are copied across and the old array is returned.
    byte[] bytes = pool.getBuf((count + requestedBytesToWriteCount) * 2);
    System.arraycopy(buf, 0, bytes, 0, count);
    pool.returnBuf(buf);
    buf = bytes;
  }

  @Override
  public void finalize() {
    pool.returnBuf(buf);
  }

  @Override
  public synchronized void write(int oneByte) {
    ensureCapacity(1);
    super.write(oneByte);
  }

  @Override
  public synchronized void write(byte[] buffer, int offset, int len) {
    ensureCapacity(len);
    super.write(buffer, offset, len);
  }
}
