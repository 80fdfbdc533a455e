package app.core

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the legal text screen (graph destination more_legal, built by
 * NavActions.moreLegal): URL, title and the isFullscreen flag, which LegalDetailFragment reads as
 * isFromMain (opened full screen from the main view, so the bottom bar is hidden meanwhile).
 */
data class LegalDetailFragmentArgs(val url: String, val title: String?, val isFromMain: Boolean = false) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString("URL", url)
        putString("title", title)
        putBoolean("isFullscreen", isFromMain)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LegalDetailFragmentArgs {
            val url = bundle.getString("URL") ?: throw IllegalArgumentException("Argument \"URL\" is missing")
            return LegalDetailFragmentArgs(url, bundle.getString("title"), bundle.getBoolean("isFullscreen", false))
        }
    }
}
