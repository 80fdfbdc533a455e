/*
 * Plugs a Future into the cancellation handler's function form: invoke casts its argument to
 * Throwable, hands it to onCancelled, then returns the shared unit value.
 */
package app.core;

import java.util.concurrent.Future;

/**
 * Cancels a {@link java.util.concurrent.Future}, without interrupting it, when invoked with a
 * non-null cause.
 */
final class FutureCancelHandler extends CancelHandler {
    private final Future<?> future;

    public FutureCancelHandler(Future<?> future) {
        this.future = future;
    }

    @Override
    public void onCancelled(Throwable cause) {
        if (cause != null)
            future.cancel(false);
    }

    @Override
    public Object invoke(Object cause) {
        // An argument that is not a Throwable fails this cast before onCancelled runs.
        onCancelled((Throwable) cause);
        return UnitValue.Instance;
    }

    @Override
    public String toString() {
        return "CancelFutureOnCancel[" + future + "]";
    }
}
