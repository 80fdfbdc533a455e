package app.core;

/**
 * refresh runs on both start and stop, and does nothing unless overridden.
 */
public abstract class RefreshingObserver implements PermissionCallback {

    @Override
    public void onStart() {
        refresh();
    }

    @Override
    public void onStop() {
        refresh();
    }

    public void refresh() {}
}
