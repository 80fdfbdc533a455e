/*
 * Runs a request loop driven by a pluggable ConnectionListener strategy. scheduleNext asks the
 * strategy for a batch of ScheduleItems, converts each one with PduMapper and sends it over the
 * Connection. Each asynchronous response goes back to the strategy through scheduleEvent, and then
 * the next round is scheduled. isBusy keeps only one round in flight, and a 10-second Timer
 * restarts the loop if no response arrives. The loop ends when the strategy reports isConnected
 * (finishedCallback runs), when an error leaves the strategy inactive (errorCallback runs), or
 * when identification of the current VIN is cancelled.
 */
package app.core

import com.mivanix.datlib.Connection
import com.mivanix.datlib.PDUProtocol
import com.mivanix.datlib.TPDUCommunicationParameter
import com.mivanix.datlib.TPDURequest
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * This class is responsible for scheduling and actually
 * executing the pdu requests.
 */
class PduScheduler(
        private var connection: Connection? = null
): ConnectionController {
    /**
     * Must be assigned through prepare before start, listen or resume is called; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var schedulerStrategy: ConnectionListener
    private var finishedCallback: () -> Unit = {}
    private var errorCallback: (Exception) -> Unit = {}
    /**
     * True from the moment a batch is dispatched until onResponse, onError or the fallback timer
     * clears it; while it is true, scheduleNext does nothing.
     */
    private var isBusy = false
    var isStarted = false
        private set
    var isPaused = false
        private set
    private var timer: Timer? = null
    private var shouldStop = false
    /**
     * Start time in whole seconds, -1 until start runs; it is passed to the strategy with every
     * response.
     */
    private var startTimestamp: Long = -1

    private fun scheduleNext() {
        VwcLog.setTag("pdulib")
        // Cancellation is checked on every round; when there is no current VIN it counts as not
        // cancelled.
        val manuallyCancelled = PduManager.instance.getCurrentVin()?.let { TingelTourManager.instance.isIdentificationCanceled(it) } ?: false
        VwcLog.log("Scheduler - scheduleNext, isBusy=$isBusy, shouldStop=$shouldStop, manuallyCancelled=$manuallyCancelled, strategyShouldStop=${schedulerStrategy.isConnected()}, isStarted=$isStarted")

        if (!isBusy) {
            if (
                    shouldStop  //an error stopped the scheduler or the identification was cancelled
                || manuallyCancelled
            ) {
                stop { }
            } else if (schedulerStrategy.isConnected()) {
                stop { } //stop without callback
                finishedCallback()
            } else if (isStarted)  {
                // The lock is held while the batch is taken and sent, so prepare and
                // attachConnection cannot swap the strategy or connection in the middle of a
                // batch.
                synchronized(this) {
                    val pick = schedulerStrategy.getQueue()
                    if (pick.isNotEmpty()) {
                        isBusy = true

                        // Items are sent in queue order; the first one that throws skips the rest
                        // of the batch and goes to onError.
                        for (i in pick) {
                            //log the current timestamp
                            i.lastScheduled = Date().time
                            try {
                                sendPick(i)
                            }
                            catch (ex: Exception) {
                                VwcLog.setTag("pdulib")
                                VwcLog.error("Problem while sending PDU", ex)
                                onError(ex)
                                break
                            }
                        }

                        timer?.cancel() //if the timer is already running just start it again
                        // Fallback: if no response clears the round within 10 seconds, the timer
                        // frees isBusy and starts the next round unless paused; onResponse cancels
                        // it when a reply arrives.
                        timer = Timer().apply {
                            schedule(object : TimerTask() {
                                override fun run() {
                                    //set busy to false here just in case onResponse has not been called
                                    isBusy = false
                                    if (!isPaused) {
                                        scheduleNext()
                                    }
                                }
                            }, TimeUnit.SECONDS.toMillis(10))
                        }
                    }
                }
            }
        }
    }

    private fun logPdu(
            function: Int,
            protocol: PDUProtocol,
            nodeAddress: Int,
            parameters: Array<TPDUCommunicationParameter>,
            requests: Array<TPDURequest>
    ) {
        VwcLog.setTag("pdulib")
        VwcLog.log("""\
 sendPDU( $function, $protocol, $nodeAddress, 
	${parameters.joinToString(prefix = "TPDUCommunicationParameter { ", separator = "", postfix = "\n}") {
    "\n\t\t ID: ${it.ID}, Value: ${it.Value}"
}}, 
	${requests.joinToString(prefix = "TPDURequests { ", separator = "") {
    "\n\t\t Index: ${it.index}, Max: ${it.CP_P2Max}, RepCount: ${it.CP_RepeatReqCountApp}, ContIfFail: ${it.ContinueIfFail}" +
        "\n\t\t Datafield: [ ${it.DataField.joinToString(separator = ", ")} ]"
    }} 
)"""
        )
    }

    private fun sendPick(pick: ScheduleItem) {
        val req = pick.request
        val protocolCode = PduMapper.converter.toProtocol(req.protocol)
        val params = req.pduComParams.map { PduMapper.converter.toParameter(it) }.toTypedArray<TPDUCommunicationParameter>()
        val requests = req.pduRequests.map { PduMapper.converter.toRequest(it) }.toTypedArray<TPDURequest>()

        VwcLog.log("Asam: "+pick.request.asam)
        logPdu(req.pin,protocolCode,req.startingTimeOut,params,requests)
        // With no connection attached nothing is sent, and only the fallback timer moves the loop
        // on; the callback stamps the converted response with the receive time in milliseconds.
        connection?.sendPDU(req.pin,protocolCode, req.startingTimeOut, params, requests, false) { response ->
            onResponse(PduMapper.converter.toRowResult(response, Date().time), pick)
            if (!isPaused) {
                scheduleNext()
            }
        }
    }

    /**
     * @param [pduResponse] The result of a pdu request.
     */
    private fun onResponse(pduResponse: PduResponse, pick: ScheduleItem) {
        VwcLog.setTag("pdulib")
        // Cancels the fallback timer so it does not start a second round for this batch.
        timer?.cancel()

        VwcLog.log("Scheduler onResponse - value: $pduResponse")
        // A non-zero error code is only logged; the response still goes to the strategy.
        if (pduResponse.errorCode != 0) {
            VwcLog.logMessage("Error in PDU response - errorCode ${pduResponse.errorCode}")
        }
        this.schedulerStrategy.scheduleEvent(startTimestamp, pduResponse, pick)
        isBusy = false
    }

    private fun onError(e: Exception) {
        VwcLog.setTag("pdulib")
        VwcLog.logLine(e.localizedMessage)
        // The strategy is flushed first, and the scheduler stops, clears isStarted and reports the
        // exception only if the strategy then reports itself inactive.
        this.schedulerStrategy.flush()
        if (!this.schedulerStrategy.isActive()) {
            VwcLog.setTag("pdulib")
            VwcLog.logMessage("Should not proceed on Error. Stopping..")
            this.shouldStop = true
            isStarted = false
            errorCallback(e)
        }
        isBusy = false
        if (!isPaused) {
            // After a fatal error shouldStop is set, so this call only reaches the stop branch;
            // otherwise the loop carries on.
            scheduleNext()
        }
    }

    override fun prepare(strategy: ConnectionListener){
        synchronized(this){
            schedulerStrategy = strategy
        }
    }

    override fun configure(strategy: ConnectionListener, connection: Connection, callback: () -> Unit) {
        // Delegates to ConnectionController's default implementation, as do connect and
        // tryConnect.
        super<ConnectionController>.configure(strategy, connection, callback)
    }

    override fun attachConnection(connection: Connection){
        synchronized(this){
            this.connection = connection
        }
    }

    override fun listen(finishedCallback: () -> Unit, errorCallback: (Exception) -> Unit) {
        // errorCallback is stored before starting because the very first round can already fail.
        this.errorCallback = errorCallback
        startWithCallback(finishedCallback)
    }

    override fun connect(strategy: ConnectionListener, connection: Connection, callback: () -> Unit, errorCallback: (Exception) -> Unit) {
        super<ConnectionController>.connect(strategy, connection, callback, errorCallback)
    }

    override fun tryConnect(strategy: ConnectionListener, callback: () -> Unit, errorCallback: (Exception) -> Unit): Boolean{
        return super<ConnectionController>.tryConnect(strategy, callback, errorCallback)
    }

    override fun start() {
        // Repeated calls are ignored while started; only onError clears isStarted.
        if(isStarted){
            return
        }
        VwcLog.setTag("pdulib")
        VwcLog.log("Starting ${schedulerStrategy::class.java.simpleName}")
        isStarted = true
        shouldStop = false
        // Seconds since the epoch, e.g. 12_345_678 ms gives 12_345.
        startTimestamp = System.currentTimeMillis() / 1000
        scheduleNext()
    }

    override fun startWithCallback(finishedCallback: () -> Unit){
        this.finishedCallback = finishedCallback
        start()
    }

    /**
     * Only sets the flag: a batch in flight still completes, but neither its response nor the
     * timer schedules another round.
     */
    @Synchronized override fun pause(){
        VwcLog.setTag("pdulib")
        VwcLog.log("scheduler paused")
        isPaused=true
    }

    @Synchronized override fun resume(){
        isPaused=false
        // Restarts the loop directly, because a response or timer that arrived during the pause
        // did not.
        scheduleNext()
    }

    /**
     * Only logs and runs the callback; it does not cancel the timer or change isStarted, isPaused
     * or shouldStop.
     */
    override fun stop(callback: () -> Unit) {
        VwcLog.warn("pdulib", "Scheduler stop called")
        callback()
    }
}
