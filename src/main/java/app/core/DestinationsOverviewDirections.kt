package app.core

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import de.daldazo.vwconnect.R

/** Navigation actions of the destinations overview (Safe Args naming: action id -> method name). */
object DestinationsOverviewDirections {
    @JvmStatic
    fun actionToDestinationsInformation(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_destinations_information)
}
