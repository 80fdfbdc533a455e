package core

import app.core.ActiveVehicleManager

/** Whether the charge state of the active electric vehicle can be shown: it has reported a charge level. */
object ChargingSupport {
    @JvmStatic
    fun isAvailable(): Boolean = ActiveVehicleManager.ensureCurrentVehicle().fuelValue >= 0.0
}
