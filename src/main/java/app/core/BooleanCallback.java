/*
 * Receives a single true or false result from an operation.
 */
package app.core;

public interface BooleanCallback {
    void onResult(boolean result);
}
