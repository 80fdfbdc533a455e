package app.core

/** Result of VehicleCompatibility.checkCompatibility (one of both per fetch). */
interface CompatibilityListener {
    fun onSuccess(response: ApiResponse<VehicleCompatibility2>)
    fun onFailure(response: ApiResponse<VehicleCompatibility2>)
}
