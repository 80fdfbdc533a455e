/*
 * Single-method callback that is handed a Response2 result.
 */
package app.core;

public interface ResultCallback {
    void onResult(Response2 response);
}
