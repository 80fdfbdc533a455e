package app.core

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the default trip type screen: saveOnExit is the graph's
 * "isComeFromIndividualizeTypeOfTrip" flag (opened from a trip, the choice is saved on leaving).
 */
data class ConfigureDefaultTripTypeFragmentArgs(val saveOnExit: Boolean = false) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putBoolean("isComeFromIndividualizeTypeOfTrip", saveOnExit) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConfigureDefaultTripTypeFragmentArgs =
            ConfigureDefaultTripTypeFragmentArgs(bundle.getBoolean("isComeFromIndividualizeTypeOfTrip", false))
    }
}
