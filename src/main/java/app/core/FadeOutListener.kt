/*
 * Animation listener that sets the given button and pager indicator to INVISIBLE when its
 * animation ends, so both stay hidden after a fade-out; either may be null.
 */
package app.core

import android.view.View
import android.view.animation.Animation
import android.widget.Button

import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout

public class FadeOutListener(private val button: Button?, private val layout: ViewPagerIndicatorLayout?): Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        button?.visibility = View.INVISIBLE
        layout?.visibility = View.INVISIBLE
    }

    override fun onAnimationStart(animation: Animation?) {
    }
}
