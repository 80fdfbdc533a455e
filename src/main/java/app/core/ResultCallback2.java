package app.core;

/**
 * Callback that receives one result value of type T.
 */
public interface ResultCallback2<T> {
    void onResult(T result);
}
