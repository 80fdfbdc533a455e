package app.core

/**
 * Holds a request together with the time it was last scheduled
 * and its error count.
 */
internal data class PendingItem(
    var lastScheduled: Long,
    val request: EcuMetadata,
    var errorCount: Int = 0
) {

    /**
     * A new item starts with lastScheduled 0 and no errors, so it counts as never scheduled.
     */
    constructor(request: EcuMetadata) : this(0, request, 0)

    override fun toString(): String {
        return "ScheduleItem(lastScheduled=$lastScheduled, " +
            "request=$request, errorCount=$errorCount)"
    }
}
