package app.core

import android.os.Bundle
import androidx.navigation.NavDirections
import de.daldazo.vwconnect.R

/**
 * Actions leaving the challenge overview of the bottom-bar UI.
 */
object ChallengeNavDirections {

    /** Opens the foreign challenges of the country with the given ISO code (argument "countrycode"). */
    @JvmStatic
    fun actionChallengeNavHomeToForeign(countrycode: String?): NavDirections =
        ActionChallengeNavHomeToForeign(countrycode)

    private data class ActionChallengeNavHomeToForeign(val countrycode: String?) : NavDirections {
        override fun getActionId(): Int = R.id.action_challenge_nav_home_to_foreign

        override fun getArguments(): Bundle = Bundle().apply { putString("countrycode", countrycode) }
    }
}
