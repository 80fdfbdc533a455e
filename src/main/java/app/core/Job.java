/*
 * Declares a job as a coroutine context element: a cancellable unit of work with start, cancel,
 * suspending join and completion callbacks, registered in a context under the singleton Key. The
 * nested DefaultImpls class supplies static bodies for the defaulted parameters of cancel and
 * invokeOnCompletion. It also forwards the context operations fold, get, plus and minusKey to
 * Element.DefaultImpls, so implementers can route those calls through it.
 */
package app.core;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.ChildJob;
import kotlinx.coroutines.DisposableHandle;

public interface Job extends CoroutineContext.Element {
    /**
     * Shared key under which a job is looked up in a CoroutineContext; it is the single instance
     * created through the private Key constructor.
     */
    public static final Job.Key Key = Job.Key.INSTANCE;

    boolean isActive();

    boolean isCancelled();

    CancellationException getCancellationException();

    boolean start();

    void cancel(CancellationException cause);

    Object join(Continuation<? super Unit> $completion);

    DisposableHandle invokeOnCompletion(Function1<? super Throwable, Unit> handler);

    DisposableHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, Function1<? super Throwable, Unit> handler);

    ChildHandle attachChild(ChildJob child);

    public static final class DefaultImpls {
        // Bridge for calls that rely on the default argument
        public static void cancel(Job $this, CancellationException cause, int mask, Object marker) {
            // A non-null marker means a super call, which this bridge rejects; bit 1 of mask marks
            // cause as omitted, which turns it into null before the real cancel runs.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: cancel");
            } else {
                if ((mask & 1) != 0) {
                    cause = null;
                }

                $this.cancel(cause);
            }
        }

        // Bridge for calls that rely on the default arguments
        public static DisposableHandle invokeOnCompletion(Job $this, boolean onCancelling, boolean invokeImmediately, Function1 handler, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invokeOnCompletion");
            } else {
                // Bit 1 marks onCancelling as omitted (default false) and bit 2 marks
                // invokeImmediately as omitted (default true), so a mask of 3 calls
                // invokeOnCompletion(false, true, handler) whatever values were passed.
                if ((mask & 1) != 0) {
                    onCancelling = false;
                }

                if ((mask & 2) != 0) {
                    invokeImmediately = true;
                }

                return $this.invokeOnCompletion(onCancelling, invokeImmediately, handler);
            }
        }

        /**
         * Plain forwarders to the element defaults, so a job behaves like any single-element
         * context.
         */
        public static <R> R fold(Job $this, R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
            return Element.DefaultImpls.fold($this, initial, operation);
        }

        public static <E extends Element> E get(Job $this, CoroutineContext.Key<E> key) {
            return Element.DefaultImpls.get($this, key);
        }

        public static CoroutineContext plus(Job $this, CoroutineContext context) {
            return Element.DefaultImpls.plus($this, context);
        }

        public static CoroutineContext minusKey(Job $this, CoroutineContext.Key<?> key) {
            return Element.DefaultImpls.minusKey($this, key);
        }
    }

    public static final class Key implements CoroutineContext.Key<Job> {
        static final Job.Key INSTANCE = new Job.Key();


        private Key() {
        }
    }
}
