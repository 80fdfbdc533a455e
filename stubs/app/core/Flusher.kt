package app.core

// STAND-IN for the Adobe Mobile analytics hit queue (the served Adobe library has no type with
// these calls): the tag
// manager stand-in (com.ensighten.Ensighten) queues a hit for each event the app tracks;
// AdobeDataJobService's daily upload finds them pending and flushes them (no analytics host here).
object Flusher {
    private val queue = mutableListOf<String>()

    fun queue(hit: String) {
        synchronized(queue) { queue.add(hit) }
    }

    fun hasPending(): Boolean = synchronized(queue) { queue.isNotEmpty() }

    fun flush() {
        synchronized(queue) { queue.clear() }
    }
}
