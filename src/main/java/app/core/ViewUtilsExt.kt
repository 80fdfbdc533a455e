/*
 * Forwards each View and MenuItem call to the matching ViewUtilsKt helper with the receiver as
 * first argument, adding Kotlin defaults for some of them. Only scrollToChild is computed here, by
 * summing top offsets up the parent chain.
 */
package app.core

import android.view.MenuItem
import android.view.View
import android.widget.ScrollView

/**
 * The view helpers of ViewUtilsKt as Kotlin extensions, with the defaults its callers rely on,
 * and scrolling a ScrollView to one of its descendants.
 */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null, isDp: Boolean = false, relayout: Boolean = false) =
    ViewUtilsKt.setMargins(this, left, top, right, bottom, isDp, relayout)

/**
 * Unlike setMargins, these single-side forms have no defaults, so callers must pass isDp and
 * relayout.
 */
fun View.setMarginLeft(left: Int?, isDp: Boolean, relayout: Boolean) = ViewUtilsKt.setMarginLeft(this, left, isDp, relayout)

fun View.setMarginTop(top: Int?, isDp: Boolean, relayout: Boolean) = ViewUtilsKt.setMarginTop(this, top, isDp, relayout)

fun View.setMarginBottom(bottom: Int?, isDp: Boolean, relayout: Boolean) = ViewUtilsKt.setMarginBottom(this, bottom, isDp, relayout)

fun View.isVisibleOnScreen(): Boolean = ViewUtilsKt.isVisibleOnScreen(this)

fun <T : View> View.findParentById(id: Int): T? = ViewUtilsKt.findParentById(this, id)

/**
 * Here isDp defaults to true, while setMargins defaults it to false.
 */
fun View.setWidth(value: Float, isDp: Boolean = true) = ViewUtilsKt.setWidth(this, value, isDp)

fun View.setHeightDp(value: Float) = ViewUtilsKt.setHeightDp(this, value)

fun View.setHeightDpAndLayout(value: Float, requestLayout: Boolean = true) = ViewUtilsKt.setHeightDpAndLayout(this, value, requestLayout)

fun View.setHeight(value: Float, isDp: Boolean = true) = ViewUtilsKt.setHeight(this, value, isDp)

fun MenuItem.tintIcon(color: Int) = ViewUtilsKt.tintIcon(this, color)

fun ScrollView.scrollToChild(child: View) {
    var top = 0
    var current: View? = child
    // Each top is relative to its own parent, so the sum up to this ScrollView is the child's
    // offset in the scrolled content: a child at 40 inside a container at 300 gives 340.
    while (current != null && current !== this) {
        top += current.top
        current = current.parent as? View
    }
    // ScrollView clamps the target to its scroll range, so a child near the end may not reach the
    // top edge.
    smoothScrollTo(0, top)
}

/** Navigates the bottom-bar UI's navigation graph hosted in this activity. */
fun android.app.Activity.navigate(directions: androidx.navigation.NavDirections) =
    androidx.navigation.Navigation.findNavController(this, de.daldazo.vwconnect.R.id.main_bottom_nav_host_fragment).navigate(directions)
