package app.core

/** Outcome of GuideInformController.requestRoute, the compatibility check of a VIN for sending destinations. */
interface VinCheckCallback {
    fun onNoMatch()
    fun onUnsupported()
    fun onServiceError() {}
    fun onVehicleChecked(vehicleCompatibility: VehicleCompatibilityInfo, vehicleService: VehicleService)
    fun onInvalidVin()
    fun onCheckFailed()
}
