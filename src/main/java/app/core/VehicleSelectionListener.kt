package app.core

/**
 * Told by ListenerRegistry which vehicle (by VIN) was selected.
 */
fun interface VehicleSelectionListener {
    fun onVehicleSelected(vin: String?)
}
