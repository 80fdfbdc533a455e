package app.core

import androidx.fragment.app.FragmentActivity
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.model.car.Vehicle

/** What follows the removal of a vehicle profile from the database, as the vehicle overview does it. */
object VehicleDeleter {
    @JvmStatic
    fun deleteVehicle(activity: FragmentActivity, vehicle: Vehicle) {
        // reset TT for the deleted vehicle
        vehicle.vin?.let { TingelTourManager.reset(it) }
        if (Feature.GUIDE_INFORM.checkConditions()) {
            InformDialogHelper.showInform(activity, vehicle)
        }
    }
}
