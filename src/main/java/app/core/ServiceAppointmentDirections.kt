package app.core

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import de.daldazo.vwconnect.R

/** Navigation action from the service partners screen to the service appointments (Safe Args naming). */
object ServiceAppointmentDirections {
    @JvmStatic
    fun actionToServiceAppointment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_service_appointment)
}
