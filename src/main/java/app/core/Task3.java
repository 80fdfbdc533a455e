/*
 * Labelled task taking any number of untyped arguments and returning an R.
 */
package app.core;

public interface Task3<R> {
    R execute(Object... args);

    String label();
}
