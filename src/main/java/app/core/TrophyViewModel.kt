package app.core

import android.os.Bundle
import androidx.navigation.NavArgs
import java.io.Serializable

/**
 * The navigation arguments of the score and trophy screen: the tab it opens on, in page order
 * (score, trophy wall, history).
 */
data class TrophyViewModel(val tab: Tab) : NavArgs {

    enum class Tab : Serializable { SCORE, TROPHY_WALL, HISTORY }

    fun toBundle(): Bundle = Bundle().apply { putSerializable("tab", tab) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TrophyViewModel {
            bundle.classLoader = TrophyViewModel::class.java.classLoader
            val tab = bundle.getSerializable("tab") as? Tab
                ?: throw IllegalArgumentException("Required argument \"tab\" is missing and does not have an android:defaultValue")
            return TrophyViewModel(tab)
        }
    }
}
