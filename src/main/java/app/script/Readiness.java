/*
 * Single check an implementer answers to report whether it is ready.
 */
package app.script;

public interface Readiness {
    boolean isReady();
}
