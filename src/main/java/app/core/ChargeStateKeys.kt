/*
 * Exposes a shared companion array of key names holding one entry.
 */
package app.core

class ChargeStateKeys constructor() {
    companion object {
        val keys = arrayOf(
            "stateOfCharge",
        )
    }
}
