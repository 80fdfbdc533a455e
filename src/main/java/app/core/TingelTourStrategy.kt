/*
 * Walks a vehicle's ECUs breadth-first, starting from its first gateway ECU. Each getQueue call
 * takes the head of the queue and wraps its batch request, and scheduleEvent turns the reply into
 * a FingerprintEcu record and appends any newly named ECUs to the tail. The queue and the seenEcus
 * set keep each nodeId/ecuId pair from being queued twice. initRoot or restoreState must seed the
 * queue, and each scheduleEvent must follow the getQueue that picked its item, because
 * scheduledItem and lastRequestTime are shared between them.
 */
package app.core

class TingelTourStrategy(private val configuration: VehicleConfiguration, private val pduResponseInterpreter: PduResponseInterpreter) : DefaultLifecycle {
    private lateinit var scheduledItem: EcuConfiguration
    private val ecuRegistry = Fingerprint(configuration.vehicleVin)
    private var queue = mutableListOf<EcuConfiguration>()
    private val seenEcus = mutableSetOf<Pair<Int, Int>>()
    private var lastRequestTime: Long = -1
    private var queueListener : ((queue:List<EcuConfiguration>) -> Unit)? = null
    private var ecuListener: ((fingerprintEcu: FingerprintEcu) -> Unit)? = null

    override fun getQueue(): ArrayList<ScheduleItem> {
        VwcLog.setTag(TAG)
        VwcLog.log("TT - pickItems")
        // An empty queue ends the walk with an empty list, and this check keeps removeAt(0) from
        // failing.
        if (isConnected()) {
            VwcLog.setTag(TAG)
            VwcLog.log("TT - shouldStop")
            return arrayListOf()
        }

        scheduledItem = queue.removeAt(0)
        seenEcus.add(scheduledItem.nodeId to scheduledItem.ecuId)
        queueListener?.invoke(queue)
        lastRequestTime = System.currentTimeMillis()
        return wrapPicked(scheduledItem)
    }

    override fun isConnected(): Boolean {
        return queue.isEmpty()
    }

    fun initRoot() {
        VwcLog.setTag(TAG)
        VwcLog.log("Initialize DefaultTingelTourStrategy with Root ECU")
        // first() throws if gatewayEcuIds is empty; if no configured ECU has that id, nothing is
        // queued and isConnected is immediately true.
        findEcuById(configuration.gatewayEcuIds.first())?.let {
            queue.add(it)
            queueListener?.invoke(queue)
        }
    }

    override fun isActive(): Boolean {
        return false
    }

    /** Nothing is buffered between requests, so there is nothing to flush. */
    override fun flush() {
    }

    fun setQueueListener(listener: ((queue:List<EcuConfiguration>) -> Unit)? ){
        this.queueListener = listener
    }

    fun setEcuListener(listener: ((fingerprintEcu: FingerprintEcu) -> Unit)? ){
        this.ecuListener = listener
    }

    fun getEcuRegistry(): Fingerprint {
        return ecuRegistry
    }

    override fun scheduleEvent(timestamp: Long, response: PduResponse?, originalPicked: ScheduleItem) {
        if (response == null) {
            return
        }
        VwcLog.setTag(TAG)
        VwcLog.log("TT - onResponse")

        val now = System.currentTimeMillis()

        // Measures from the moment getQueue handed out scheduledItem.
        val requestDuration = now - lastRequestTime

        val fpE = FingerprintEcu(configuration.vehicleVin, scheduledItem.nodeId, scheduledItem.ecuId, pduResponseInterpreter.parseEcuName(response), pduResponseInterpreter.parseCodePrefix(response), requestDuration,
                "TingelTour" + timestamp
        )

        // The record is made before the row-count check, so replies with fewer than five rows are
        // still registered and passed to ecuListener.
        ecuRegistry.ecus.add(fpE)
        ecuListener?.invoke(fpE)

        val invalidResponse = response.rows.size < 5
        if (invalidResponse) {
            VwcLog.setTag(TAG)
            VwcLog.logMessage("Got invalid pdu response [$response]")
            return
        }

        response.vehicleVin = configuration.vehicleVin
        val responseRows = response.rows
        // Row zeroIndex is tested first, so when both rows have errorCode 0 the source-ECU parse
        // is used; when neither does, the method returns without queuing anything.
        val hasPositiveResponse = responseRows[EcuResponseParser.zeroIndex].errorCode == 0
        val hasNegativeResponse = responseRows[EcuResponseParser.oneIndex].errorCode == 0


        val resolved = when {
            hasPositiveResponse -> pduResponseInterpreter.parseSourceEcus(response)
            hasNegativeResponse -> pduResponseInterpreter.parseTargetEcus(response)
            else -> return
        }

        // Drops ECUs already queried or queued, so a response naming them doesn't queue them again.
        val newEcus = resolved.filter { ecu -> ecu.nodeId != scheduledItem.nodeId && queue.none { it.nodeId == ecu.nodeId && it.ecuId == ecu.ecuId } && seenEcus.add(ecu.nodeId to ecu.ecuId) }
        // The filter also drops any ECU sharing the current item's nodeId, and seenEcus.add marks
        // each kept ECU as seen while filtering.
        VwcLog.setTag(TAG)
        VwcLog.log("TT - got ${newEcus.size} new subEcus")
        queue.addAll(newEcus)
        queueListener?.invoke(queue)
    }

    fun restoreState(fingerprintEcus: List<FingerprintEcu>, queue: MutableList<EcuConfiguration>) {
        VwcLog.setTag(TAG)
        VwcLog.log("Initialize DefaultTingelTourStrategy with existing Queue")
        VwcLog.log("Already identified ${fingerprintEcus.size} ecus")
        ecuRegistry.addEcus(fingerprintEcus)
        // The caller's list becomes the live queue, so later removals and additions show through
        // it.
        this.queue = queue
    }

    private fun findEcuById(id: Int): EcuConfiguration? {
        return configuration.ecus.find { it.ecuId == id }
    }

    private fun wrapPicked(ecu: EcuConfiguration): ArrayList<ScheduleItem> {
        return arrayListOf(ScheduleItem(ecu.pduBatchRequest))
    }

    companion object {
        private const val TAG = "pdulib"
    }

}
