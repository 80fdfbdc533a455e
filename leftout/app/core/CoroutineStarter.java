package app.core;

import kotlin.coroutines.Continuation;

public final class CoroutineStarter {
    public static final <R, T> void startCoroutine(TwoArgFunction<? super R, ? super Continuation<? super T>, ? extends Object> block,
            R receiver, Continuation<? super T> completion) {
        // Resuming with Unit starts the block; intercepted lets the completion's dispatcher decide
        // where it runs.
        Continuation continuation = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createUnintercepted(block, receiver, completion));
        UnitValue unit = UnitValue.INSTANCE;
        continuation.resumeWith(ResultValue.of(unit));
    }
}
