package app.core

import java.util.LinkedList
import java.util.Random

/**
 * A data collection the PDU scheduler runs: one schedule item per request of the given
 * collector configurations, each handed out once. Each round picks up to [collectorType] items
 * whose interval has elapsed, at random; each response becomes a CarData for the callback. The
 * collection ends when every item was handed out and carries on after an error.
 */
abstract class CollectionStrategy(
    val vin: String,
    protected val carDataCallback: (CarData?) -> Unit,
    private val collectorType: Int,
    configurations: Array<out CollectorConfiguration?>
) : ConnectionListener {

    val requests: List<PduBatchRequest> = configurations.flatMap { it?.requests ?: emptyList() }

    protected val pendingItems: LinkedList<ScheduleItem> = LinkedList(requests.map { ScheduleItem(it) })

    open fun createPayloads(): List<ScheduleItem?> {
        val now = System.currentTimeMillis()
        val due = pendingItems.filter { now - it.lastScheduled >= it.request.interval }.toMutableList()
        val picked = ArrayList<ScheduleItem>()
        val random = Random()
        while (picked.size < collectorType && due.isNotEmpty()) {
            picked.add(due.removeAt(random.nextInt(due.size)))
        }
        pendingItems.removeAll(picked)
        return picked
    }

    open fun onResponse(requestId: Long, response: PduResponse?, originalPicked: ScheduleItem) {
        carDataCallback(response?.let { CarData.fromResponse(it, originalPicked, "DataCollection$requestId", vin) })
    }

    override fun getQueue(): List<ScheduleItem> = createPayloads().filterNotNull()

    override fun scheduleEvent(time: Long, event: PduResponse?, item: ScheduleItem) = onResponse(time, event, item)

    override fun isConnected(): Boolean = pendingItems.isEmpty()

    override fun isActive(): Boolean = true

    override fun flush() {}
}
