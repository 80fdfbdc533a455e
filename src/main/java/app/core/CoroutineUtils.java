/*
 * Static helpers that forward to Kotlin coroutine intrinsics. They create a coroutine from a
 * receiver function without interception, wrap a continuation with its interceptor, and return the
 * suspension marker from SuspendMarkers.
 */
package app.core;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

public final class CoroutineUtils extends SuspendMarkers {
    public static <R, T> Continuation<Unit> createCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> function2, R r, Continuation<? super T> continuation) {
        return IntrinsicsKt.createCoroutineUnintercepted(function2, r, continuation);
    }

    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }

    public static Object getCoroutineSuspended() {
        return SuspendMarkers.suspendedMarker();
    }
}
