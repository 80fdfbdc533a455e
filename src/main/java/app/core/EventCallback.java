/*
 * Callback with a single onEvent method that takes no arguments and returns nothing.
 */
package app.core;

public interface EventCallback {
    void onEvent();
}
