package app.core

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the pro values tutorial screen (graph destination provalue_tutorial, built by
 * NavActions.provalueTutorial().setShowLastCard(..)): SHOW_LAST_CARD, read by
 * ProvalueTutorialFragment as checkProValueEnabled().
 */
data class ProvalueViewModel(val showLastCard: Boolean = false) : NavArgs {
    fun checkProValueEnabled(): Boolean = showLastCard

    fun toBundle(): Bundle = Bundle().apply { putBoolean("SHOW_LAST_CARD", showLastCard) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProvalueViewModel = ProvalueViewModel(bundle.getBoolean("SHOW_LAST_CARD", false))
    }
}
