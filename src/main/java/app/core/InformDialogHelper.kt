package app.core

import androidx.fragment.app.FragmentActivity
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.vwconnect.R

/** Tells the user, once a vehicle profile is deleted, that its guide & inform registration stays with the backend. */
object InformDialogHelper {
    @JvmStatic
    fun showInform(activity: FragmentActivity, vehicle: Vehicle) {
        DialogBuilder(activity)
            .setTitle(R.string.information)
            .setMessage(activity.getString(R.string.gi_vehicle_deleted_message, vehicle.vin ?: ""))
            .setPositiveButton(R.string.OK, null)
            .show()
    }
}
