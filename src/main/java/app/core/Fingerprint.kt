package app.core

/**
 * The ECUs identified in one vehicle during the tingel tour, sent to the data service as the
 * vehicle's fingerprint.
 */
class Fingerprint(val vin: String, ecus: List<FingerprintEcu> = emptyList()) {
    val ecus: MutableList<FingerprintEcu> = ecus.toMutableList()

    fun addEcus(list: List<FingerprintEcu>) {
        ecus.addAll(list)
    }

    fun isEmpty(): Boolean = ecus.isEmpty()
}
