/*
 * Single no-argument callback invoked to signal that an action has finished.
 */
package app.core;

public interface ActionCallback {

    void onComplete();

}
