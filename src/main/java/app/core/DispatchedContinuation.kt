package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Continuation that resumes through its dispatcher when the dispatcher asks for a dispatch.
 */
internal class DispatchedContinuation<T>(
    private val dispatcher: CoroutineDispatcher,
    private val continuation: Continuation<T>
) : Continuation<T> {
    override val context: CoroutineContext
        get() = continuation.context

    override fun resumeWith(result: kotlin.Result<T>) {
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, Runnable { continuation.resumeWith(result) })
        } else {
            continuation.resumeWith(result)
        }
    }

    /**
     * Called once the continuation is done with; it holds nothing to let go of.
     */
    fun release() {
    }
}
