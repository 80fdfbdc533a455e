package app.core;

/**
 * Base of the handlers that a job calls when it completes or is cancelled.
 */
public abstract class CompletionHandlerBase {
    public abstract void onCancelled(Throwable cause);
}
