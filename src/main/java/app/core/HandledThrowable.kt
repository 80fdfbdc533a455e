/*
 * Pairs a throwable with a handled flag that is stored as an int so that concurrent callers can
 * claim it atomically.
 */
package app.core

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

open class HandledThrowable constructor(
    @JvmField val exception: Throwable,
    handled: Boolean = false
) {
    // Updated through handledUpdater, which looks this field up by name
    @Volatile
    private var _handled: Int = if (handled) 1 else 0

    val isHandled get() = _handled != 0

    /**
     * Only the one caller that moves 0 to 1 gets true; later calls get false, as does a flag
     * created as handled.
     */
    fun tryHandle() = handledUpdater.compareAndSet(this, 0, 1)

    override fun toString(): String = "$classSimpleName[$exception]"

    private companion object {
        val handledUpdater =
            AtomicIntegerFieldUpdater.newUpdater(HandledThrowable::class.java, "_handled")
    }
}
