package app.core

import kotlin.coroutines.CoroutineContext

/**
 * Returned when there are no elements to update. restoreThreadContext matches it by identity.
 */
@JvmField
val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

// Counts the thread context elements; a single element is passed on as itself
private val countAll: (Any?, CoroutineContext.Element) -> Any? = { countOrElement, element ->
    if (element is ThreadContextElement<*>) {
        @Suppress("UNCHECKED_CAST")
        val threadState = element as ThreadContextElement<Any?>
        // Folding starts from 0. The first element replaces the 0 with itself, a second element
        // turns it into 2, and each further element adds 1.
        val number = (countOrElement as? Int ?: 1).let {
            if (it == 0) null else it + 1
        }
        number ?: threadState
    } else {
        countOrElement
    }
}

// Finds the first thread context element
private val findThreadElement: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? = { result, element ->
    if (result != null) result else (element as? ThreadContextElement<*>)
}

// Updates every thread context element and records its old value in the state
private val updateState: (ThreadState, CoroutineContext.Element) -> ThreadState = { state, element ->
    if (element is ThreadContextElement<*>) {
        @Suppress("UNCHECKED_CAST")
        val threadState = element as ThreadContextElement<Any?>
        // The value returned by updateThreadContext is kept so that restore can hand it back to
        // the same element.
        state.append(threadState, threadState.updateThreadContext(state.context))
    }
    state
}

/**
 * Restores the thread context from [oldState], as returned by [prepareThreadContext].
 */
fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) return
    if (oldState is ThreadState) {
        oldState.restore(context)
        return
    }
    // a single element: look it up and let it restore its state
    @Suppress("UNCHECKED_CAST")
    val threadState = context.fold(null, findThreadElement) as ThreadContextElement<Any?>
    threadState.restoreThreadContext(context, oldState)
}

/**
 * Returns 0 when [context] has no thread context elements, the element itself when it has one,
 * and their count otherwise.
 */
fun updateThreadContext(context: CoroutineContext): Any {
    // Starting the fold at 0 makes an empty context return 0.
    val countOrElement = context.fold(0, countAll)
    return countOrElement!!
}

/**
 * Updates the thread context from [context] and returns the state needed to restore it.
 */
fun prepareThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // Passing a count or element computed earlier skips the counting fold.
    val countOrElement = oldState ?: updateThreadContext(context)
    return when (countOrElement) {
        0 -> NO_THREAD_ELEMENTS // nothing to update
        is Int -> context.fold(ThreadState(context, countOrElement), updateState) // several elements, tracked in a ThreadState
        else -> (countOrElement as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}
