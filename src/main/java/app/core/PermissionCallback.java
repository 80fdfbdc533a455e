package app.core;

/**
 * Told by PermissionManager whether a requested runtime permission was granted.
 */
public interface PermissionCallback {
    void onGranted();

    default void onDenied() {
    }
}
