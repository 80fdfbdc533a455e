package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the service partner list update (ServicePartnerUpdateService.performUpdate) starts and
 * finishes. A callback registers itself on creation and is dropped once its update finished; the
 * timestamp is the last update time the screen saw when it created the callback.
 */
public abstract class ServicePartnerUpdateCallback {

    private static final List<ServicePartnerUpdateCallback> callbacks = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final long lastUpdateTimestamp;

    public ServicePartnerUpdateCallback(long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
        callbacks.add(this);
    }

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    /** Drops this callback so it is no longer told about updates, e.g. when its screen closes. */
    public void unregister() {
        callbacks.remove(this);
    }

    public abstract void onUpdateStarted();

    public abstract void onUpdateFinished();

    /** Called by the update service when an update begins (callbacks run on the main thread). */
    public static void notifyUpdateStarted() {
        for (ServicePartnerUpdateCallback callback : callbacks) {
            mainHandler.post(callback::onUpdateStarted);
        }
    }

    /** Called by the update service when an update ended; the callbacks are then dropped. */
    public static void notifyUpdateFinished() {
        for (ServicePartnerUpdateCallback callback : callbacks) {
            callbacks.remove(callback);
            mainHandler.post(callback::onUpdateFinished);
        }
    }
}
