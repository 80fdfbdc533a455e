package app.core

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import de.daldazo.vwconnect.R

/** Navigation actions of the home (main map) destination (Safe Args naming: action id -> method name). */
object HomeFragmentDirections {
    @JvmStatic
    fun actionMainNavHomeToDestinationsOverview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_main_nav_home_to_destinations_overview)
}
