package app.core

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the app tutorial screen: the section to show alone (featureIndex, -1 for all),
 * whether it runs as part of the first start, and the drawer position to return to.
 */
data class TutorialFragmentArgs(
    val featureIndex: Int = -1,
    val firstStart: Boolean = false,
    val navigationIndex: Int = -1
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putInt("featureIndex", featureIndex)
        putBoolean("firstStart", firstStart)
        putInt("navigationIndex", navigationIndex)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TutorialFragmentArgs = TutorialFragmentArgs(
            bundle.getInt("featureIndex", -1),
            bundle.getBoolean("firstStart", false),
            bundle.getInt("navigationIndex", -1)
        )
    }
}
