package app.core

import com.mivanix.datlib.Connection

/**
 * Runs a ConnectionListener strategy over a dongle connection (PduScheduler). connect prepares
 * the strategy, attaches the connection and listens for the end; configure is connect with errors
 * ignored; tryConnect refuses by default.
 */
interface ConnectionController {
    fun attachConnection(connection: Connection) {}

    fun listen(finishedCallback: () -> Unit, errorCallback: (Exception) -> Unit) {}

    fun tryConnect(strategy: ConnectionListener, finishCallback: () -> Unit, exceptionCallback: (Exception) -> Unit): Boolean = false

    fun prepare(strategy: ConnectionListener) {}

    fun connect(strategy: ConnectionListener, connection: Connection, finishedCallback: () -> Unit, errorCallback: (Exception) -> Unit) {
        prepare(strategy)
        attachConnection(connection)
        listen(finishedCallback, errorCallback)
    }

    fun configure(strategy: ConnectionListener, connection: Connection, finishedCallback: () -> Unit) {
        connect(strategy, connection, finishedCallback) {}
    }

    fun start()

    fun startWithCallback(finishedCallback: () -> Unit)

    fun pause()

    fun resume()

    fun stop(callback: () -> Unit)
}
