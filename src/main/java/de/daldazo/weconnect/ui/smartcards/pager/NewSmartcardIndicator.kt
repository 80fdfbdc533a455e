/*
 * Shows a pulsing ring inflated from a layout and loops its animation by hand. Each time a run
 * ends, the animation listener restarts the same animation on the ring. startPulse begins the
 * first run, and stopPulse clears the animation from the ring.
 */
package de.daldazo.weconnect.ui.smartcards.pager

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import app.core.AnimationAdapter
import de.daldazo.vwconnect.R

class NewSmartcardIndicator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Loaded once per view, so every restart reuses this same Animation instance.
     */
    private val pulseAnimation: Animation =
            AnimationUtils.loadAnimation(context, R.anim.smartcard_indicator_pulse)
    /**
     * With attachToRoot true, inflate returns this layout itself, so the lookup searches the
     * children that were just inflated.
     */
    val ring: ImageView =
            LayoutInflater.from(context)
                    .inflate(R.layout.smartcard_indicator, this, true)
                    .findViewById(R.id.pulse_ring_one)

    init {
        // Restarting from onAnimationEnd makes the pulse run again after each pass ends.
        pulseAnimation.setAnimationListener(object : AnimationAdapter() {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                // manual repeat
                ring.startAnimation(pulseAnimation)
            }
        })
    }

    fun setStarted(started: Boolean) {}

    /**
     * Starts only the first pass; the listener set up in init starts every later pass.
     */
    fun startPulse() {
        ring.startAnimation(pulseAnimation)

    }

    fun stopPulse() {
        ring.clearAnimation()
    }
}
