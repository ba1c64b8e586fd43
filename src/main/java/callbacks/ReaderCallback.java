/*
 * Specializes ResultCallback so that each value arrives with a ValueWriter context.
 */
package callbacks;

public interface ReaderCallback<T> extends ResultCallback<T, ValueWriter> {
}
