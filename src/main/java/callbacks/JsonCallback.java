/*
 * Specializes ResultCallback so that each value arrives with a JsonWriter2 as its context.
 */
package callbacks;

public interface JsonCallback<T> extends ResultCallback<T, JsonWriter2> {
}
