/*
 * Implements a horizontal slide-to-confirm control. The user drags the icon to the right;
 * releasing it past half of its travel triggers completion, and releasing it earlier animates it
 * back. A styled boolean picks one of two layouts at creation. The classic layout finishes once
 * and calls the listener, while the other toggles between accepted and not-accepted states by
 * resizing fill images and moving two guidelines. Touches go through onTouch into a handler for
 * the layout, then through slideTo into showAccepted or showRevoked, and the enabled flag blocks
 * input while release animations run.
 */
package de.daldazo.weconnect.ui.custom_views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import de.daldazo.avacar.ui.views.VWImageView
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

import kotlin.math.abs

/**
 * Child views are looked up by id on every use, so every method relies on init having inflated the
 * layout first.
 */
class SlideView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr), View.OnTouchListener {

    /**
     * Selects the branch in the toggle layout. False means the icon is dragged from the left; true
     * means it rests at the right end and is dragged left.
     */
    private var accepted: Boolean = false
    private var touchStartX = 0f
    /**
     * Defaults to a no-op, so nothing happens if no listener is set. It is called by
     * applyFinished, or after the three-second delays in showAccepted and showRevoked.
     */
    private var onFinishListener: () -> Unit = {}
    /**
     * Set false on every ACTION_UP so touches are ignored during the release animation. It becomes
     * true again at snap-back end, in animateToEnd and in resetState; after a classic success it
     * stays false until resetState.
     */
    private var enabled = true
    /**
     * Read once from the attributes and never changed; it chooses the layout and every
     * mode-dependent branch.
     */
    private var mevLayout = false

    init {
        val styledAttributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SlideView,
            0, 0
        )

        // Index 0 of the styleable array is the layout switch, defaulting to the classic layout.
        mevLayout = styledAttributes.getBoolean(0, false)
        // Inflation must precede the text lookup below, because slideText exists only in the
        // inflated layout.
        inflate(context, if (mevLayout) R.layout.mev_view_slide else R.layout.view_slide, this)
        try {
            // Index 1 is an optional string resource for the label. A value of -1 means unset, in
            // which case the layout's own text stays.
            val id = styledAttributes.getResourceId(1, -1)
            if (id != -1) {
                findViewById<VWTypeFaceTextView>(R.id.slideText).setText(id)
            }

        } finally {
            // Recycling in finally releases the array even if setting the text throws.
            styledAttributes.recycle()
        }
        setOnTouchListener(this)
    }

    fun setOnFinishListener(listener: () -> Unit) {
        onFinishListener = listener
    }

    /**
     * Only the classic layout changes here; in the toggle layout the listener is not called.
     */
    private fun applyFinished() {
        if (!mevLayout) {
            findViewById<ConstraintLayout>(R.id.slideBackground).setBackgroundResource(R.drawable.view_slide_background_finished)
            findViewById<VWImageView>(R.id.slideIcon).setImageResource(R.drawable.view_slide_finished)
            onFinishListener.invoke()
        }
    }

    override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
        // The threshold is half the icon's travel. Example: width 300 and icon width 60 give (300
        // - 60) * 0.5 = 120.
        val threshold = (width - findViewById<VWImageView>(R.id.slideIcon).width) * 0.5
        if (mevLayout) {
            handleTouchMev(motionEvent, threshold)
        } else {
            handleTouchClassic(motionEvent, threshold)
        }
        // Returning true consumes every event, so the view keeps receiving MOVE and UP for the
        // gesture.
        return true
    }

    fun isAccepted(): Boolean {
        return this.accepted
    }

    /**
     * In the classic layout pos is ignored and the view goes straight to its finished look.
     * Otherwise the current fill's padding animates from 0 to pos over 200 ms; at the end the
     * guidelines swap and the opposite state is shown.
     */
    fun slideTo(pos: Float) {
        if (mevLayout) {
            // pos is truncated, so 240.7 animates from 0 to 240.
            val anim = ValueAnimator.ofInt(0, pos.toInt())
            anim.addUpdateListener { valueAnimator ->
                val padding = valueAnimator.animatedValue as Int
                if(isAccepted()) {
                    findViewById<ImageView>(R.id.slideViewAcceptedFill).setPadding(2, 2, padding, 2)
                    findViewById<ImageView>(R.id.slideViewAcceptedFill).requestLayout()
                } else {
                    findViewById<ImageView>(R.id.slideViewDeniedFill).setPadding(padding, 2, 2, 2)
                    findViewById<ImageView>(R.id.slideViewDeniedFill).requestLayout()
                }
            }

            anim.addListener(object : AnimatorListenerAdapter() {
                // The flag is read before showRevoked or showAccepted flips it, so an accepted
                // view ends revoked and a not-accepted view ends accepted.
                override fun onAnimationEnd(animation: Animator) {
                    if(isAccepted()) {
                        findViewById<Guideline>(R.id.screenTopGuideline).setGuidelineBegin(resources.getDimension(R.dimen.view_slide_height).toInt())
                        findViewById<Guideline>(R.id.screenBottomGuideline).setGuidelineEnd(0)
                        showRevoked()
                    } else {
                        findViewById<Guideline>(R.id.screenTopGuideline).setGuidelineBegin(0)
                        findViewById<Guideline>(R.id.screenBottomGuideline).setGuidelineEnd(resources.getDimension(R.dimen.view_slide_height).toInt())
                        showAccepted()
                    }
                }
            })
            anim.duration = 200
            anim.start()
        } else {
            applyFinished()
        }
    }

    fun setAcceptedState(accepted: Boolean) {
        this.accepted = accepted
    }

    /**
     * Marks the view accepted and pins the icon at x = width - icon width, using the padding
     * argument as its rotation. The accepted fill is shown at zero width and the denied fill is
     * removed.
     */
    fun setAcceptedState(padding: Float) {
        this.accepted = true
        val rightPadding = findViewById<VWImageView>(R.id.slideIcon).width
        val w = (width - rightPadding).toFloat()

        findViewById<VWImageView>(R.id.slideIcon).x = w
        findViewById<VWImageView>(R.id.slideIcon).setImageResource(R.drawable.view_slide_background_finished_mev)
        findViewById<VWImageView>(R.id.slideIcon).rotation = padding
        findViewById<ImageView>(R.id.slideViewAcceptedFill).layoutParams.width = 0
        findViewById<ImageView>(R.id.slideViewAcceptedFill).setPadding(2, 2, 2, 2)
        findViewById<ImageView>(R.id.slideViewAcceptedFill).requestLayout()
        findViewById<ImageView>(R.id.slideViewAcceptedFill).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.slideViewDeniedFill).visibility = View.GONE
        findViewById<Guideline>(R.id.screenTopGuideline).setGuidelineBegin(0)
        findViewById<Guideline>(R.id.screenBottomGuideline).setGuidelineEnd(resources.getDimension(R.dimen.view_slide_height).toInt())
    }

    /**
     * The icon follows the finger rightward up to the track end. On release it snaps back below
     * the threshold; otherwise it finishes through slideTo.
     */
    private fun handleTouchClassic(motionEvent: MotionEvent, threshold: Double) {
        if (enabled) {
            val rightPadding = findViewById<VWImageView>(R.id.slideIcon).width
            val w = (width - rightPadding).toFloat()

            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartX = motionEvent.rawX
                    // The first touch stores the icon's resting x in its tag, and later touches
                    // keep it, so snap-back always returns there.
                    if (findViewById<VWImageView>(R.id.slideIcon).tag == null) {
                        findViewById<VWImageView>(R.id.slideIcon).tag = findViewById<VWImageView>(R.id.slideIcon).x
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val absDelta = abs(touchStartX - motionEvent.rawX)
                    val targetX: Float
                    when {
                        motionEvent.rawX < touchStartX -> targetX = findViewById<VWImageView>(R.id.slideIcon).tag as Float
                        // Movement is capped at the track end. Example: with w = 240, a 300 px
                        // drag gives x = 240 and a 100 px drag gives x = 100.
                        absDelta > w -> targetX = w
                        else -> targetX = absDelta
                    }

                    findViewById<VWImageView>(R.id.slideIcon).animate().setDuration(0).x(targetX).start()
                    updateWidth()
                }
                MotionEvent.ACTION_UP -> {
                    enabled = false
                    val anim: ViewPropertyAnimator
                    // With threshold 120, a release at x = 119 snaps back and re-enables touch. A
                    // release at x = 120 runs the icon to the end and calls slideTo.
                    if (findViewById<VWImageView>(R.id.slideIcon).x < threshold) {
                        anim = findViewById<VWImageView>(R.id.slideIcon).animate().setDuration(200).setUpdateListener {
                            updateWidth()
                        }.withEndAction {
                            enabled = true
                        }.x(findViewById<VWImageView>(R.id.slideIcon).tag as Float)
                    } else {
                        val lastPos = w
                        anim = findViewById<VWImageView>(R.id.slideIcon).animate().setDuration(200).setUpdateListener {
                            updateWidth()
                        }.withEndAction {
                            slideTo(lastPos)
                        }.x(w)
                    }
                    anim.start()
                }
            }
        }
    }

    /**
     * The accepted flag picks between dragging the icon left from the right end and dragging it
     * right from the left.
     */
    private fun handleTouchMev(motionEvent: MotionEvent, threshold: Double) {
        if (enabled) {
            if(accepted) {
                var w = (width - findViewById<VWImageView>(R.id.slideIcon).width).toFloat()
                // The denied fill's x serves as the left limit of the drag in the accepted state.
                val fillWidth = findViewById<ImageView>(R.id.slideViewDeniedFill).x

                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchStartX = motionEvent.rawX
                        // In this state the tag holds the track end, and it is stored only if no
                        // tag exists yet.
                        if (findViewById<VWImageView>(R.id.slideIcon).tag == null) {
                            findViewById<VWImageView>(R.id.slideIcon).tag = w
                        }
                        findViewById<VWImageView>(R.id.slideIcon).setPadding(2, 2, 2, 2)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // The raw screen x itself, not a distance, is used as the target position.
                        val absDelta = abs(motionEvent.rawX)
                        val targetX: Float
                        when {
                            // The order matters. A finger at or right of its start pins the icon
                            // to the end, then fillWidth bounds it below and w above. Example:
                            // fillWidth 20, w 240 and start 230 give 20 for a finger at 10, and
                            // 150 for a finger at 150.
                            abs(motionEvent.rawX) >= abs(touchStartX) -> targetX = w
                            absDelta < fillWidth -> targetX = fillWidth
                            absDelta > w -> targetX = w
                            else -> targetX = absDelta
                        }

                        findViewById<VWImageView>(R.id.slideIcon).animate().setDuration(0).x(targetX).start()
                        updateWidth()
                    }
                    MotionEvent.ACTION_UP -> {
                        enabled = false
                        val anim: ViewPropertyAnimator
                        // The test is reversed here. Staying right of the threshold keeps the
                        // accepted state; only a release at or below it moves the icon to
                        // fillWidth and runs slideTo.
                        if (findViewById<VWImageView>(R.id.slideIcon).x > threshold) {
                            anim = findViewById<VWImageView>(R.id.slideIcon).animate().setDuration(200).setUpdateListener {
                                updateWidth()
                            }.withEndAction {
                                enabled = true
                            }.x(w)
                        } else {
                            val lastPos = w
                            anim = findViewById<VWImageView>(R.id.slideIcon).animate().setDuration(200).setUpdateListener {
                                updateWidth()
                            }.withEndAction {
                                // switching between accepted and denied state
                                slideTo(lastPos)
                            }.x(fillWidth)
                        }
                        anim.start()
                    }
                }
            } else {
                val rightPadding = findViewById<VWImageView>(R.id.slideIcon).width
                val w = (width - rightPadding).toFloat()
                val rightRectWidth = w

                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchStartX = motionEvent.rawX
                        if (findViewById<VWImageView>(R.id.slideIcon).tag == null) {
                            findViewById<VWImageView>(R.id.slideIcon).tag = findViewById<VWImageView>(R.id.slideIcon).x
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val absDelta = abs(touchStartX - motionEvent.rawX)
                        val targetX: Float
                        when {
                            // A negative raw x sets the target to the touch start x. A finger left
                            // of its start otherwise sends the icon to 0.
                            motionEvent.rawX < 0 -> targetX = touchStartX
                            motionEvent.rawX < touchStartX -> targetX = 0f
                            absDelta > w -> targetX = w
                            else -> targetX = absDelta
                        }

                        findViewById<VWImageView>(R.id.slideIcon).animate().setDuration(0).x(targetX).start()
                        updateWidth()
                    }
                    MotionEvent.ACTION_UP -> {
                        enabled = false
                        val anim: ViewPropertyAnimator
                        if (findViewById<VWImageView>(R.id.slideIcon).x < threshold) {
                            anim = findViewById<VWImageView>(R.id.slideIcon).animate().setDuration(200).setUpdateListener {
                                updateWidth()
                            }.withEndAction {
                                enabled = true
                            }.x(0f)
                        } else {
                            val lastPos = w
                            anim = findViewById<VWImageView>(R.id.slideIcon).animate().setDuration(200).setUpdateListener {
                                updateWidth()
                            }.withEndAction {
                                // switching between accepted and denied state
                                slideTo(lastPos)
                            }.x(rightRectWidth)
                        }
                        anim.start()
                    }
                }
            }
        }
    }

    /**
     * Slides the icon to the track end while resizing the fill. Afterwards it rotates the icon to
     * 180 degrees, marks the view accepted and re-enables touch.
     */
    private fun animateToEnd() {
        val rightPadding = findViewById<VWImageView>(R.id.slideIcon).width
        val w = (width - rightPadding).toFloat()
        findViewById<VWImageView>(R.id.slideIcon).animate().setUpdateListener {
            updateWidth()
        }.withEndAction {
            findViewById<VWImageView>(R.id.slideIcon).animate().rotation(180f).setDuration(200).setInterpolator(LinearInterpolator()).start()
            setAcceptedState(true)
            enabled = true
        }.setDuration(200).x(w).start()
    }

    /**
     * Shows the accepted look and label. After three seconds it swaps the icon image, runs
     * animateToEnd and calls the listener; touch stays disabled until animateToEnd finishes.
     */
    private fun showAccepted() {
        setAcceptedState(0f)
        findViewById<VWImageView>(R.id.slideIcon).setImageResource(R.drawable.view_slide_background_accepted_mev)
        findViewById<VWImageView>(R.id.slideIcon).setPadding(2, 2, 2, 2)

        findViewById<ImageView>(R.id.slideViewDeniedFill).visibility = View.GONE
        findViewById<VWTypeFaceTextView>(R.id.slideText).setText(R.string.mev_marketing_slider_accepted)
        // Handler() binds to the calling thread's Looper; the delay is 3000 ms.
        Handler().postDelayed({
            findViewById<VWImageView>(R.id.slideIcon).setImageResource(R.drawable.view_slide_background_finished_mev)
            animateToEnd()
            onFinishListener.invoke()
        }, 3000)
    }

    /**
     * The flag is cleared first so that updateWidth, during the 400 ms slide to x = 0, resizes the
     * denied fill. The end action resets the icon and re-enables touch.
     */
    fun showDenied() {
        setAcceptedState(false)
        findViewById<VWImageView>(R.id.slideIcon).animate().setUpdateListener {
            updateWidth()
        }.setDuration(400).withEndAction {
            resetState()
            setAcceptedState(false)
        }.x(0f).start()
        // These changes take effect immediately, while the slide above is still running.
        findViewById<ImageView>(R.id.slideViewDeniedFill).layoutParams.width = 0
        findViewById<ImageView>(R.id.slideViewDeniedFill).setPadding(2, 2, 2, 2)
        findViewById<ImageView>(R.id.slideViewDeniedFill).requestLayout()
        findViewById<ImageView>(R.id.slideViewDeniedFill).visibility = View.VISIBLE
        findViewById<Guideline>(R.id.screenTopGuideline).setGuidelineBegin(resources.getDimension(R.dimen.view_slide_height).toInt())
        findViewById<Guideline>(R.id.screenBottomGuideline).setGuidelineEnd(0)
    }

    /**
     * Shows the revoked label and hides the accepted fill. After three seconds it runs showDenied,
     * spins the icon from 180 back to 0 degrees and calls the listener.
     */
    private fun showRevoked() {
        findViewById<VWImageView>(R.id.slideIcon).rotation = 0f
        findViewById<VWImageView>(R.id.slideIcon).setImageResource(R.drawable.view_slide_background_accepted_mev)
        findViewById<ImageView>(R.id.slideViewAcceptedFill).visibility = View.GONE
        findViewById<VWTypeFaceTextView>(R.id.slideText).setText(R.string.mev_marketing_slider_revoked)
        Handler().postDelayed({
            showDenied()
            findViewById<VWImageView>(R.id.slideIcon).rotation = 180f
            findViewById<VWImageView>(R.id.slideIcon).setImageResource(R.drawable.view_slide_locked_blue)
            findViewById<VWImageView>(R.id.slideIcon).animate().rotation(0f).setDuration(200).setInterpolator(LinearInterpolator()).start()
            onFinishListener.invoke()
        }, 3000)
    }

    /**
     * Only the toggle layout has fill images; in the classic layout nothing changes.
     */
    fun updateWidth() {
        if (mevLayout) {
            if (accepted) {
                // This simplifies to width - icon x, so the fill spans from the icon's left edge
                // to the right end. Example: width 300 and x 100 give 200.
                findViewById<ImageView>(R.id.slideViewAcceptedFill).layoutParams.width = (width - findViewById<VWImageView>(R.id.slideIcon).width) -
                        (findViewById<VWImageView>(R.id.slideIcon).x).toInt() + findViewById<VWImageView>(R.id.slideIcon).width
                findViewById<ImageView>(R.id.slideViewAcceptedFill).requestLayout()
            } else {
                // The denied fill spans from the left edge to the icon's right edge. Example: x
                // 100 and icon width 60 give 160.
                findViewById<ImageView>(R.id.slideViewDeniedFill).layoutParams.width = (findViewById<VWImageView>(R.id.slideIcon).x).toInt() + findViewById<VWImageView>(R.id.slideIcon).width
                findViewById<ImageView>(R.id.slideViewDeniedFill).requestLayout()
            }
        }
    }

    /**
     * Returns the icon to x = 0 with the locked image and re-enables touch; the classic layout
     * also restores its initial background. The accepted flag and the stored tag are left
     * unchanged.
     */
    fun resetState() {
        if (mevLayout) {
            findViewById<VWImageView>(R.id.slideIcon).setImageResource(R.drawable.view_slide_locked_blue)
            findViewById<ImageView>(R.id.slideViewDeniedFill).setPadding(2, 2, 2, 2)
            findViewById<ImageView>(R.id.slideViewDeniedFill).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.slideBackground).setBackgroundResource(R.drawable.view_slide_background)
            findViewById<VWImageView>(R.id.slideIcon).setImageResource(R.drawable.view_slide_locked)
        }
        findViewById<VWImageView>(R.id.slideIcon).x = 0f
        enabled = true
    }
}
