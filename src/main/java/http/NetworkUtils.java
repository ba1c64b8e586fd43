/*
 * Static helpers for the HTTP layer. They read a response stream into bytes using pooled buffers,
 * log slow or debug responses, and build a 304 Not Modified response from a request's cache entry.
 * readInputStream collects data in a PooledByteStream and gives every borrowed array back to the
 * ByteArrayPool in its finally block. notModifiedResponse merges fresh network headers with cached
 * ones, and network headers win when names match case-insensitively.
 */
package http;

import com.android.volley.Cache;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ByteArrayPool;

import com.android.volley.VolleyLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class NetworkUtils {

  /**
   * Reads the stream to its end, closes it and returns a copy of the bytes read. estimatedSize
   * only sizes the first backing array, which is at least 256 bytes.
   */
  public static byte[] readInputStream(InputStream inputStream, int estimatedSize, ByteArrayPool
      byteArrayPool) throws IOException {

    PooledByteStream bytes = new PooledByteStream(byteArrayPool, estimatedSize);
    byte[] buffer = null;

    try {
      // The pooled read buffer is at least 1024 bytes long and may hold old data, but each write
      // copies only the bytes counted by that read.
      buffer = byteArrayPool.getBuf(1024);
      int bytesReadCount;
      while ((bytesReadCount = inputStream.read(buffer)) != -1) {
        bytes.write(buffer, 0, bytesReadCount);
      }
      return bytes.toByteArray();
    }
    finally {
      // This cleanup runs on success and on failure. A close error is only logged, and then both
      // pooled arrays go back to the pool.
      try {
        inputStream.close();
      }
      catch (IOException e) {
        VolleyLog.v("Error occurred when closing InputStream");
      }
      byteArrayPool.returnBuf(buffer);
      bytes.close();
    }
  }

  /**
   * Example: a request that takes 3500 ms is logged even with debugging off, while one that takes
   * exactly 3000 ms is not.
   */
  public static void logResponse(long elapsedMillis, Request<?> request, byte[]
      response, int statusCode) {

    // Logged when debugging is on or when the request was slow.
    if (VolleyLog.DEBUG || elapsedMillis > 3000) {
      // A null body is logged as the text null instead of a length.
      VolleyLog.d("HTTP response for request=<%s> [lifetime=%d], [size=%s], " +
              "[rc=%d], [retryCount=%s]", request, elapsedMillis,
          response != null ? response.length : "null",
          statusCode, request.getRetryPolicy().getCurrentRetryCount());
    }
  }

  /**
   * Without a cache entry the 304 has no body and only the network headers. With one, the cached
   * data is returned with headers combined from both sources.
   */
  public static NetworkResponse notModifiedResponse(Request<?> request, long networkTimeMs,
      List<Header> responseHeaders) {
    Map<String, String> responseHeadersMap = null;
    Cache.Entry cacheEntry = request.getCacheEntry();
    if (cacheEntry == null) {
      // 304 Not Modified
      return new NetworkResponse(
          304, null,
          /* notModified= */ true, networkTimeMs,
          responseHeaders);
    }

    // Names are compared case-insensitively, so a network Content-Type hides a cached
    // content-type.
    final Set<String> headerNamesFromNetworkResponse =
        new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    if (!responseHeaders.isEmpty()) {
      // Seed the contents with response headers from network response.
      for (Header header : responseHeaders) {
        headerNamesFromNetworkResponse.add(header.getName());
      }
    }

    // Combine header fields from cache and response from network.
    List<Header> combinedHeaders = new ArrayList<>(responseHeaders);

    // The cached header list is used when it is present, and it may repeat a name. Only when that
    // list is null does the single-valued map supply the headers.
    if (cacheEntry.allResponseHeaders != null) {
      if (!cacheEntry.allResponseHeaders.isEmpty()) {
        // Use the original headers list, else add from the map.
        for (Header header : cacheEntry.allResponseHeaders) {
          // Header overridden by a more recent network response.
          if (!headerNamesFromNetworkResponse.contains(header.getName())) {
            combinedHeaders.add(header);
          }
        }
      }
    } else {
      // responseHeaders is read without a null check, so a cache entry must have that map set
      // whenever allResponseHeaders is null.
      if (!cacheEntry.responseHeaders.isEmpty()) {
        responseHeadersMap = cacheEntry.responseHeaders;

        for (Map.Entry<String, String> header : responseHeadersMap.entrySet()) {
          // Header overridden by a more recent network response.
          if (!headerNamesFromNetworkResponse.contains(header.getKey())) {
            combinedHeaders.add(new Header(header.getKey(), header.getValue()));
          }
        }
      }
    }

    // In the combined list the network headers come first, followed by the cached headers they do
    // not override.
    return new NetworkResponse(
        304, cacheEntry.data,
        /* notModified= */ true, networkTimeMs,
        combinedHeaders);
  }

  /**
   * Holds a name together with a VolleyError. Both are fixed at construction.
   */
  public static class NamedError {
    public final String name;
    public final VolleyError error;

    public NamedError(String name, VolleyError error) {
      this.name = name;
      this.error = error;
    }
  }

}
