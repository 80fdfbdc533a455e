package app.core

import de.daldazo.avacar.model.car.Vehicle

/**
 * Per-vehicle flag of the general inspection reminder: while set (the default), the reminder for
 * the vehicle's check date is scheduled; it is cleared once the reminder has been posted.
 */
object VehicleNotificationFlags {
    private fun key(vehicle: Vehicle) = "general_inspection_notification_" + vehicle.id

    @JvmStatic
    fun isEnabled(vehicle: Vehicle): Boolean = PreferenceStore.getBooleanWithDefault(key(vehicle), true)

    @JvmStatic
    fun saveFlag(vehicle: Vehicle, enabled: Boolean) = PreferenceStore.setBoolean(key(vehicle), enabled)
}
