package app.core;

import kotlin.coroutines.Continuation;

/**
 * Static entry points that forward straight to CoroutineStarter and SuspendMarkers without adding
 * logic of their own.
 */
public final class CoroutineUtils extends SuspendMarkers {
    public static <R, T> Continuation<Unit> createCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> function2, R r, Continuation<? super T> continuation) {
        return CoroutineStarter.createUnintercepted(function2, r, continuation);
    }

    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        return CoroutineStarter.intercepted(continuation);
    }

    public static Object getCoroutineSuspended() {
        return SuspendMarkers.suspendedMarker();
    }
}
