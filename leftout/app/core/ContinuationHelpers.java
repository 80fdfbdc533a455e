package app.core;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CancellableContinuation;

public final class ContinuationHelpers {
    // Disposes the given handle once the continuation is cancelled.
    public static final void cancelOnTimeout(final CancellableContinuation<?> $this$cancelOnTimeout, final Disposable cancelBlock) {
        // Only cancellation triggers disposal; a normal resume leaves cancelBlock untouched.
        $this$cancelOnTimeout.invokeOnCancellation(new DisposeOnCancelHandler(cancelBlock));
    }

    // Reuses a claimed continuation when it can be reset (mode 2), otherwise creates a fresh one (mode 1).
    public static final <T> ResumableContinuation<T> intercept(Continuation<? super T> $this$intercept) {
        ResumableContinuation result;
        if ($this$intercept instanceof DispatchedWrapper) {
            ResumableContinuation claimed = ((DispatchedWrapper)$this$intercept).claimReusableContinuation();
            ResumableContinuation cont = claimed;
            // A claimed continuation whose reset fails is discarded rather than reused, and a
            // fresh mode 2 one is built.
            if (claimed == null || !claimed.resetStateReusable()) {
                cont = null;
            }

            if (cont == null) {
                cont = new ResumableContinuation($this$intercept, 2);
            }

            result = cont;
        } else {
            result = new ResumableContinuation($this$intercept, 1);
        }

        return result;
    }
}
