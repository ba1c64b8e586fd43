/*
 * Checked exception for failed requests. It carries a message and, optionally, the exception that
 * caused it.
 */
package callbacks;

public final class RequestException extends Exception {

  public RequestException(String detailMessage) {
    super(detailMessage);
  }

  public RequestException(String detailMessage, Exception exception) {
    super(detailMessage, exception);
  }
}
