/*
 * Animates carousel pages in a ViewPager2. Pages left of the current one shrink, fade once they
 * are more than one page away, and are shifted right by an offset built from page width and end
 * margin. Current and right-hand pages keep full size and are shifted by a spacing dimension times
 * their position. All dimensions are read from resources on every call.
 */
package app.core

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import de.daldazo.vwconnect.R
import kotlin.math.abs

/**
 * The three resource ids are resolved to pixels on each transform, so changed dimension resources
 * apply to the next frame without rebuilding the transformer.
 */
class CarouselPageTransformer @JvmOverloads constructor(private val context: Context, private val spacingRes:Int = R.dimen.smartcard_margin_end, private val pageWidthRes:Int = R.dimen.spacingDynamic025, private val marginEndRes:Int = R.dimen.smartcard_page_width) : ViewPager2.PageTransformer {
    private fun computeMarginOffset(marginEnd: Int, scale: Float): Float {
        // This is half of the width a scaled page loses; it is subtracted in computeTranslation.
        return ((marginEnd * (1 - scale)) / 2)
    }

    private fun computeScale(position: Float): Float {
        val typedValue = TypedValue()
        context.resources.getValue(R.dimen.smartcard_max_percent_smaller, typedValue, true)
        // Scale falls linearly with distance: if the resource float is 0.8, position -0.5 gives 1
        // - 0.2 * 0.5 = 0.9.
        return 1f - (1f - typedValue.float) * abs(position)
    }

    private fun computeTranslation(position: Float, scale: Float): Float {
        val pageWidth = context.resources.getDimensionPixelSize(pageWidthRes)
        val marginEnd = context.resources.getDimensionPixelSize(marginEndRes)

        // This pushes a left page back toward the centre by its distance times page width plus
        // margin, less half the width it lost by shrinking.
        return (abs(position) * (pageWidth + marginEnd) - computeMarginOffset(marginEnd, scale))
    }

    override fun transformPage(page: View, position: Float) {
        var alpha = 1.0f
        when {
            // Only pages more than one page to the left fade: position -1.5 gives 1 - 0.5 = 0.5,
            // and -2 or beyond gives 0 or less, which is clamped to 0 below.
            position < -1f -> alpha = (1 - (abs(position) - 1))
        }
        if (alpha < 0) {
            alpha = 0f
        }
        page.alpha = alpha

        when {
            position < 0f -> {
                val scale = computeScale(position)
                page.scaleX = scale
                page.scaleY = scale
                page.translationX = computeTranslation(position, scale)
            }
            else -> { // this page is on the right
                page.scaleX = 1f
                page.scaleY = 1f
                page.translationX = context.resources.getDimension(spacingRes) * position
            }
        }
    }
}
