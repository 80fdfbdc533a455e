/*
 * Starts a Kotlin coroutine from Java. It builds the coroutine from a suspending block, receiver
 * and completion, routes it through the context's interceptor, then resumes it with Unit to run
 * its first step.
 */
package app.core;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

public final class CoroutineStarter {
    public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block,
            R receiver, Continuation<? super T> completion) {
        Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        UnitValue unit = UnitValue.Instance;
        continuation.resumeWith(ResultValue.of(unit));
    }
}
