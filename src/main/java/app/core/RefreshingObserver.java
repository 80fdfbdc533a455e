package app.core;

/**
 * refresh runs on both start and stop, and does nothing unless overridden. A granted permission
 * starts the observer, a denied one stops it.
 */
public abstract class RefreshingObserver implements PermissionCallback {

    @Override
    public void onGranted() {
        onStart();
    }

    @Override
    public void onDenied() {
        onStop();
    }

    public void onStart() {
        refresh();
    }

    public void onStop() {
        refresh();
    }

    public void refresh() {}
}
