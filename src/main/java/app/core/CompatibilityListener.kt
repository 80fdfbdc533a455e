package app.core

/** Result of VehicleCompatibility.checkCompatibility (one of both per fetch). */
interface CompatibilityListener {
    fun onSuccess(response: ApiResponse<VehicleCompatibilityInfo>)
    fun onFailure(response: ApiResponse<VehicleCompatibilityInfo>)
}
