/*
 * Reads display size and density from the app's resources on every access. It computes the status
 * bar height from a platform dimension whose resource id is looked up once and cached in the
 * companion.
 */
package app.core

import android.graphics.Rect
import de.daldazo.avacar.AvaCarApp

class ScreenMetrics {

    companion object Companion {
        // Resource id of the status bar height dimension, -1 until it has been looked up
        private var StatusBarHeight: Int = -1

        @JvmStatic
        val density: Float
            get() {
                val metrics = AvaCarApp.getInstance().resources.displayMetrics
                return metrics.density
            }

        val screenWidth: Int
            get() = AvaCarApp.getInstance().resources.displayMetrics.widthPixels

        val screenRect: Rect
            get() {
                val screenWidth = screenWidth
                val screenHeight = screenHeight
                return Rect(0, 0, screenWidth, screenHeight)
            }

        val screenHeight: Int
            get() {
                val metrics = AvaCarApp.getInstance().resources.displayMetrics
                return metrics.heightPixels
            }

        @JvmStatic
        fun computeStatusBarHeight(): Int {
            // The lookup runs only while the cached value is -1. getIdentifier returns 0 when the
            // dimension is absent, which stops later lookups and selects the fallback.
            if (StatusBarHeight == -1) {
                val res = AvaCarApp.getInstance().resources
                val id = res.getIdentifier("status_bar_height", "dimen", "android")
                StatusBarHeight = id
            }
            if (StatusBarHeight > 0) {
                return AvaCarApp.getInstance().resources.getDimensionPixelSize(StatusBarHeight)
            } else {
                // Fallback of 24 density-independent pixels rounded up, e.g. density 2.625 gives
                // 63.
                return Math.ceil((24 * density).toDouble()).toInt()
            }
        }
    }
}
