package app.core

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Drawables and colours from resources, resolved with a fragment's context.
 */
object DrawableLoader {
    @JvmStatic
    fun getDrawable(fragment: Fragment, drawableRes: Int): Drawable? =
        ContextCompat.getDrawable(fragment.requireContext(), drawableRes)

    /** A colour as a tint list (for backgroundTintList and imageTintList). */
    @JvmStatic
    fun getColor(fragment: Fragment, colorRes: Int): ColorStateList? =
        ContextCompat.getColorStateList(fragment.requireContext(), colorRes)

    @JvmStatic
    fun getColorStateList(fragment: Fragment, colorRes: Int): ColorStateList? = getColor(fragment, colorRes)

    /** A colour as an int (for setTextColor). */
    @JvmStatic
    fun loadColor(fragment: Fragment, colorRes: Int): Int =
        ContextCompat.getColor(fragment.requireContext(), colorRes)
}

/** A drawable from resources, resolved with this fragment's context. */
fun Fragment.loadDrawable(drawableRes: Int): Drawable? = DrawableLoader.getDrawable(this, drawableRes)
