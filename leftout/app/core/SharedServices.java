/*
 * Holds two coroutine dispatchers, created once when the class initializes, and returns them
 * through static getters; the main dispatcher comes from a holder. Because the static block runs
 * only once, each getter returns the same object on every call.
 */
package app.core;

public final class SharedServices {
    private static final CoroutineDispatcher first;
    private static final CoroutineDispatcher second;

    static {
        // The instance made here is discarded at once.
        new SharedServices();
        first = DispatcherProvider.getDefault();
        // Read for its class initialization only.
        SharedInstance instance = SharedInstance.INSTANCE;
        second = DefaultScheduler.INSTANCE.createDispatcher();
    }

    private SharedServices() {
    }

    public static final CoroutineDispatcher getDefaultDispatcher() {
        return first;
    }

    public static final CoroutineDispatcher getDefaultScheduler() {
        return second;
    }

    public static final MainCoroutineDispatcher getDispatcherConfig() {
        return MainDispatcherHolder.INSTANCE;
    }
}
