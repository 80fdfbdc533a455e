package app.core

import de.daldazo.avacar.connectivity.ConnectionState

/** Told by CarConnectionManager whenever the dongle connection state changes. */
interface ConnectionStatusListener {
    fun onConnectionStateChanged(state: ConnectionState)
}
