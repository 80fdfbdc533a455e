package app.core;

import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.DisposableHandle;

/**
 * Non-disposable handle for [Job.invokeOnCompletion] method that does nothing on dispose.
 *
 * This [DisposableHandle] is used to manage the completion of jobs without disposing any resources.
 *
 * @property INSTANCE Singleton instance of [NonDisposableHandle] to avoid multiple instances.
 */
public final class NonDisposableHandle implements DisposableHandle, ChildHandle {

    /**
     * Singleton instance of [NonDisposableHandle].
     */
    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    /**
     * Private constructor to prevent instantiation.
     */
    private NonDisposableHandle() {}

    /**
     * Does nothing on dispose.
     */
    @Override
    public void dispose() {
        // No operation
    }

    /**
     * Indicates that this ancestor is non-cancellable.
     *
     * @param cause The reason for cancellation.
     * @return `false` always, as this handle cannot be cancelled.
     */
    @Override
    public boolean childCancelled(Throwable cause) {
        // Always false, whatever the cause (null included): this ancestor never takes over a
        // child's cancellation.
        return false;
    }

    /**
     * Returns the string representation of this handle.
     *
     * @return String representation of [NonDisposableHandle].
     */
    @Override
    public kotlinx.coroutines.Job getParent() {
        return null;
    }

    @Override
    public String toString() {
        // A fixed name is enough because INSTANCE is the only object of this class.
        return "NonDisposableHandle";
    }
}
