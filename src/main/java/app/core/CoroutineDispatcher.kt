package app.core

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Base class for coroutine dispatcher implementations.
 */
public abstract class CoroutineDispatcher :
    AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    /**
     * Returns `true` if execution shall be dispatched onto another thread.
     *
     * The default implementation returns `true`.
     */
    public open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

    /**
     * Requests the execution of the [block].
     */
    public abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /**
     * Every continuation is wrapped in a DispatchedContinuation bound to this dispatcher. The
     * method is final, so subclasses cannot skip the wrapping.
     */
    public final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)

    /**
     * The cast holds only for continuations that interceptContinuation wrapped.
     */
    public final override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        (continuation as DispatchedContinuation<*>).release()
    }

    public override fun toString(): String = "$classSimpleName@$hexAddress"

    /** Key that resolves the [ContinuationInterceptor] element of a context to a [CoroutineDispatcher]. */
    @OptIn(ExperimentalStdlibApi::class)
    companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, CoroutineDispatcher>(
        ContinuationInterceptor, { it as? CoroutineDispatcher })
}
