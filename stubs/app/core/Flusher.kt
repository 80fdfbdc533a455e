package app.core

// STAND-IN for the Adobe Mobile analytics hit queue (the Adobe SDK is not served): a plain
// stand-in with the two queue calls AdobeDataJobService makes. Nothing queues hits here, so the
// daily upload job finds none pending.
object Flusher {
    private val queue = mutableListOf<String>()

    fun hasPending(): Boolean = synchronized(queue) { queue.isNotEmpty() }

    fun flush() {
        synchronized(queue) { queue.clear() }
    }
}
