package app.core;

import kotlinx.coroutines.CancellableContinuation;

/**
 * When run, passes owner and UnitValue.INSTANCE to the continuation's Tk84vCYOIp.
 */
final class ResumeRunnable implements java.lang.Runnable {
    private final BaseDispatcher owner;
    private final CancellableContinuation<UnitValue> continuation;

    public ResumeRunnable(BaseDispatcher dispatcher, CancellableContinuation<? super UnitValue> continuation) {
        super();
        owner = dispatcher;
        // Unchecked cast that narrows the wildcard type for that call.
        this.continuation = ((CancellableContinuation<UnitValue>) continuation);
    }

    @java.lang.Override
    public void run() {
        continuation.Tk84vCYOIp(owner, UnitValue.INSTANCE);
    }
}
