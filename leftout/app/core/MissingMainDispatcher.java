/*
 * MissingMainDispatcher answers for Dispatchers.Main when that dispatcher could not be
 * initialized, and it never runs work. Every scheduling entry point ends in failMissingDispatcher,
 * which throws: dispatch, isDispatchNeeded and scheduleResumeAfterDelay each reach it, directly or
 * through a fail helper. With no recorded cause, the error comes from MainDispatcherErrors. With a
 * cause, the error is an IllegalStateException that wraps it. getImmediate returns this same
 * instance, so immediate dispatch fails the same way, and no state changes after construction.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CancellableContinuation;

final class MissingMainDispatcher extends BaseMainDispatcher implements DelayScheduler {
    private final String message;
    private final java.lang.Throwable cause;

    public MissingMainDispatcher(java.lang.Throwable cause, java.lang.String message) {
        super();
        this.cause = cause;
        this.message = message;
    }

    /**
     * Declared to return Void but never returns normally, so callers still throw UnreachableError
     * after calling it to end every path for the compiler.
     */
    private final java.lang.Void failMissingDispatcher() {
        if (cause == null) {
            MainDispatcherErrors.throwMissingMainDispatcher();
            throw new UnreachableError();
        }
        // The optional message becomes a suffix joined with ". " through RuntimeChecks.concat; a
        // null message leaves the suffix empty, so the text ends at "initialize".
        String suffix = "";
        if (message != null) {
            String formattedMessage = RuntimeChecks.concat(". ", message);
            if (formattedMessage != null) {
                suffix = formattedMessage;
            }
        }
        IllegalStateException exception = new IllegalStateException(RuntimeChecks.concat("Module with the Main dispatcher had failed to initialize", suffix), cause);
        throw exception;
    }

    @java.lang.Override
    public BaseMainDispatcher getImmediate() {
        return this;
    }

    @java.lang.Override
    public void scheduleResumeAfterDelay(long l, CancellableContinuation<? super UnitValue> cancellableContinuation) {
        failResumeAfterDelay(l, cancellableContinuation);
    }

    public java.lang.Void failResumeAfterDelay(long time, CancellableContinuation<? super UnitValue> continuation) {
        failMissingDispatcher();
        throw new UnreachableError();
    }

    @java.lang.Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        failMissingDispatcher();
        throw new UnreachableError();
    }

    @java.lang.Override
    public void dispatch(CoroutineContext context, java.lang.Runnable block) {
        failDispatch(context, block);
    }

    public java.lang.Void failDispatch(CoroutineContext context, java.lang.Runnable block) {
        failMissingDispatcher();
        throw new UnreachableError();
    }

    @java.lang.Override
    public java.lang.String toString() {
        java.lang.String prefix = "Dispatchers.Main[missing";
        // With a cause, ", cause=" and the cause are joined onto the prefix before the closing
        // bracket; without one, the result is just "Dispatchers.Main[missing]".
        String causeText = cause != null ? RuntimeChecks.concat(", cause=", cause) : "";
        return new java.lang.StringBuilder().append(prefix).append(causeText).append(']').toString();
    }
}
