/*
 * ResumeRunnable wraps a continuation resume as a Runnable, so a scheduler can hold it and run it
 * later on its own thread without dispatching again.
 */
package app.core;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * When run, passes owner and UnitValue.Instance to the continuation's resumeUndispatched.
 */
final class ResumeRunnable implements java.lang.Runnable {
    private final CoroutineDispatcher owner;
    private final CancellableContinuation<UnitValue> continuation;

    public ResumeRunnable(CoroutineDispatcher dispatcher, CancellableContinuation<? super UnitValue> continuation) {
        super();
        owner = dispatcher;
        // The unchecked cast holds in use because run only ever passes UnitValue.Instance, which
        // any continuation accepting a supertype of UnitValue takes.
        this.continuation = ((CancellableContinuation<UnitValue>) continuation);
    }

    @java.lang.Override
    public void run() {
        continuation.resumeUndispatched(owner, UnitValue.Instance);
    }
}
