package app.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import de.daldazo.avacar.model.car.ServiceAppointment
import de.daldazo.avacar.persistence.AvaCarDatabase

/**
 * The next service widget's data: the current vehicle's appointments from now on (the same
 * lookup WidgetType uses to show the widget), following the database.
 */
class NextInspectionViewModel : ViewModel() {
    val appointments: LiveData<List<ServiceAppointment>> = AvaCarDatabase.getInstance().profileDao
            .observeAppointmentsSince(System.currentTimeMillis(), ActiveVehicleManager.ensureCurrentVehicle().id)
}
