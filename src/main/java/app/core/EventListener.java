package app.core;

/**
 * Every callback receives the ProfileResult that raised it, so one listener can serve several
 * senders.
 */
public interface EventListener {
    void onUpdate( ProfileResult sender );
    void onUpdateWithFlag( ProfileResult sender, boolean i );
    void onStart2( ProfileResult sender );
    void onStop2( ProfileResult sender );
    void onResume2( ProfileResult sender );
    void onPause2( ProfileResult sender );
    void onDestroy2( ProfileResult sender );
    void onReset( ProfileResult sender );
    void onRefresh( ProfileResult sender );
}
