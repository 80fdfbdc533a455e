package app.core

/**
 * Represents a Dongle.
 */
class Dongle (
    /**
     * The identity of this entity. This id is <b>not</b> a mac address!
     */
    override var id: Long = 0,

    /**
     * The Mac address of the dongle.
     */
    var macAddress: String? = "",

    /**
     * The display name of the dongle.
     */
    var friendlyName: String? = "",

    /**
     * Last time this dongle connected.
     */
    var lastConnectionTimestamp: Long = -1

) : Identifiable {

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other == null || this.javaClass != other.javaClass -> false
            else -> {
                val id1 = (other as Dongle).id
                // Equality uses only id; MAC address and name are ignored.
                !(this.id != id1)
            }
        }
    }

    override fun hashCode(): Int {
        // Folds the 64-bit id into 32 bits, e.g. id = 1L shl 32 gives 1.
        return (this.id xor (this.id ushr 32)).toInt()
    }

    override fun toString(): String {
        return "Dongle(id=${this.id}, macAddress=${this.macAddress}, friendlyName=${this.friendlyName}, lastConnectionTimestamp=${this.lastConnectionTimestamp})"
    }

}
