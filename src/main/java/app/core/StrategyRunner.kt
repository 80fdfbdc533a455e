package app.core

/**
 * What the PDU side offers the app: registering a vehicle and running a connection strategy on the
 * current dongle connection.
 */
interface StrategyRunner {
    fun registerVehicle(vin: String)

    fun tryConnect(strategy: ConnectionListener, finishCallback: () -> Unit, exceptionCallback: (Exception) -> Unit): Boolean
}
