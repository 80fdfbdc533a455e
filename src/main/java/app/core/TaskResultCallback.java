/*
 * Receives a single result of type T from an operation.
 */
package app.core;

public interface TaskResultCallback<T> {
    void onResult(T result);
}
