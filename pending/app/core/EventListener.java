package app.core;

/**
 * Every callback receives the HttpResponse2 that raised it, so one listener can serve several
 * senders.
 */
public interface EventListener {
    void onUpdate( HttpResponse2 sender );
    void onUpdateWithFlag( HttpResponse2 sender, boolean i );
    void onStart2( HttpResponse2 sender );
    void onStop2( HttpResponse2 sender );
    void onResume2( HttpResponse2 sender );
    void onPause2( HttpResponse2 sender );
    void onDestroy2( HttpResponse2 sender );
    void onReset( HttpResponse2 sender );
    void onRefresh( HttpResponse2 sender );
}
