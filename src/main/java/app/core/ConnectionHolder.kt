package app.core

import com.mivanix.datlib.Connection

/** Holds the connection to the dongle (CarConnectionManager); PduManager sends through it. */
interface ConnectionHolder {
    fun getConnection(): Connection?
}
