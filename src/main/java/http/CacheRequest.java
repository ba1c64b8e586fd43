package http;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request that delivers the response body as a string and builds its
 * cache entry from the response headers.
 */
public class CacheRequest extends Request {

  /** Lock guarding mListener. */
  public final Object mLock = new Object();

  /** The listener to notify when the response is delivered. */
  public Response.Listener<String> mListener;

  /**
   * Creates a new string request.
   *
   * @param method HTTP method of the request
   * @param url URL to fetch
   * @param listener Listener to receive the response string
   * @param errorListener Error listener, or null to ignore errors
   */
  public CacheRequest(int method, String url, Response.Listener<String> listener,
      Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    mListener = listener;
  }

  @Override
  public void deliverResponse(Object response) {
    Response.Listener<String> listener;
    synchronized (mLock) {
      listener = mListener;
    }
    if (listener != null) {
      // Deliver the parsed response back to the listener.
      listener.onResponse((String)response);
    }
  }

  @Override
  public Response<String> parseNetworkResponse(NetworkResponse response) {
    String parsed;
    try {
      parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    } catch (UnsupportedEncodingException e) {
      parsed = new String(response.data);
    }

    long requestReceivedTime = System.currentTimeMillis();
    long cacheExpirationTimeFromServerHeaders = 0;
    long serverDate = 0;
    long lastModified = 0;

    Map<String, String> headers = response.headers;
    Cache.Entry entry = null;
    if (headers != null) {

      String dateHeader = headers.get("Date");
      serverDate = (dateHeader != null) ? HttpHeaderParser.parseDateAsEpoch(dateHeader) : 0;
      String cacheControl = headers.get("Cache-Control");
      boolean hasCacheControl = false;
      boolean mustRevalidate = false;

      long maxAge = 0;
      long staleWhileRevalidate = 0;

      if (cacheControl != null) {
        hasCacheControl = true;
        String[] tokens = cacheControl.split(",");

        for (int i = 0; i < tokens.length; i++) {
          String token = tokens[i].trim();
          if (token.equals("no-cache") || token.equals("no-store")) {
            // The response must not be cached.
            return Response.success(parsed, null);
          } else if (token.startsWith("max-age=")) {
            try {
              maxAge = Long.parseLong(token.substring(8));
            } catch (Exception e) {
              // Malformed value is ignored.
            }
          } else if (token.startsWith("stale-while-revalidate=")) {
            try {
              staleWhileRevalidate = Long.parseLong(token.substring(23));
            } catch (Exception e) {
              // Malformed value is ignored.
            }
          } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
            mustRevalidate = true;
          }
        }
      }

      String expiresHeader = headers.get("Expires");
      long serverExpires = expiresHeader != null ? HttpHeaderParser.parseDateAsEpoch(
          expiresHeader) : 0;
      String lastModifiedHeader = headers.get("Last-Modified");
      lastModified = lastModifiedHeader != null ? HttpHeaderParser.parseDateAsEpoch(
          lastModifiedHeader) : 0;
      String serverEtag = headers.get("ETag");

      // Cache-Control takes precedence over an Expires header, even if both exist and Expires
      // is more restrictive.
      long softExpire;
      if (hasCacheControl) {
        softExpire = requestReceivedTime + maxAge * 1000;
        cacheExpirationTimeFromServerHeaders = softExpire;
        if (!mustRevalidate) {
          cacheExpirationTimeFromServerHeaders += staleWhileRevalidate * 1000;
        }
      } else {
        if (serverDate > 0 && serverExpires >= serverDate) {
          cacheExpirationTimeFromServerHeaders = requestReceivedTime + (serverExpires - serverDate);
        }
        softExpire = cacheExpirationTimeFromServerHeaders;
      }

      long ttl = cacheExpirationTimeFromServerHeaders;

      entry = new Cache.Entry();
      entry.data = response.data;
      entry.etag = serverEtag;
      entry.serverDate = serverDate;
      entry.lastModified = lastModified;
      entry.ttl = ttl;
      entry.softTtl = softExpire;
      entry.responseHeaders = headers;
      entry.allResponseHeaders = response.allHeaders;
    }

    return Response.success(parsed, entry);
  }

}
