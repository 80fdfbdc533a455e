package app.core

import de.daldazo.vwconnect.R.id as ResourceIds
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import de.daldazo.vwconnect.R

/**
 * success selects the icon, tint, headline and description; it is kept in the arguments, so that a
 * fragment recreated after the phone turns shows the same result.
 */
class TripPhotoStatusFragment(): Fragment() {

    constructor(success: Boolean) : this() {
        arguments = Bundle().apply { putBoolean("success", success) }
    }

    private val success get() = requireArguments().getBoolean("success")

    // Dragging state
    private var touched = false
    /**
     * 0 means not yet recorded; the first touch event stores the view's top margin here as the
     * drag limit.
     */
    private var initialTopMargin = 0
    /**
     * Finger raw Y minus the top margin at ACTION_DOWN. It keeps the view from jumping to the
     * finger, e.g. finger 500, margin 120 gives offset 380.
     */
    private var touchOffsetY = 0

    private fun removeFragment() {
        val activity = activity ?: return
        // Nothing is removed once the activity is finishing, and any exception from the removal is
        // swallowed. A late timer or animation callback then cannot crash.
        if (activity.isFinishing) return

        try {
            activity.supportFragmentManager.beginTransaction().remove(this).commit()
        } catch (e: Exception) {
            // Ignore any failure to remove the fragment
        }
    }

    private fun removeFragmentAfterSwipe() {
        val activity = activity ?: return
        if (activity.isFinishing) return

        try {
            activity.supportFragmentManager.beginTransaction().remove(this).commit()
        } catch (e: Exception) {
            // Ignore any failure to remove the fragment
        }
    }

    private fun forwardTouch(view: View, motionEvent: MotionEvent): Boolean {
        return onTouch(view, motionEvent)
    }

    private fun removeFragmentOnClick(view: View) {
        // Ensure that the fragment is attached to an activity
        val activity = activity ?: return

        // Remove the fragment
        activity.supportFragmentManager.beginTransaction().remove(this).commit()
    }

    /**
     * Returns true for every event. Consuming ACTION_DOWN is what makes the view receive the
     * following MOVE and UP events.
     */
    private fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

        // Save the initial top margin
        if (initialTopMargin == 0) {
            val layoutParams = view.layoutParams as FrameLayout.LayoutParams
            initialTopMargin = layoutParams.topMargin
        }

        // Get touched position
        val currentY: Int = motionEvent.rawY.toInt()

        // Get touch state
        when (motionEvent.action and MotionEvent.ACTION_MASK) {
            // Touch down - store the touch offset
            MotionEvent.ACTION_DOWN -> {

                // Remember the offset by calculating the difference between the touched position and the current view position.
                val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                // Kept until the next ACTION_DOWN, so all moves in one gesture use the same
                // offset.
                touchOffsetY = currentY - layoutParams.topMargin
            }
            // Touch up - animate the view out if it was moved
            MotionEvent.ACTION_UP -> {

                // Check if view was moved before. If so, animate the fragment view out.
                if (touched) animateOutAndRemove(view)
            }
            // Dragging - move the view on the screen by changing its margin
            MotionEvent.ACTION_MOVE -> {

                // Get the current view position (only apply vertical position changes)
                val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                // With offset 380 and the finger at 450, the margin becomes 70.
                val marginTop: Int = currentY - touchOffsetY

                // Only allow moving the view above its initial margin
                if (marginTop < initialTopMargin) {

                    // Set new margin
                    layoutParams.topMargin = marginTop
                    view.layoutParams = layoutParams

                    // Remember that the view was moved
                    touched = true
                }
            }
        }
        return true
    }

    private fun animateOutAndRemove(view: View) {
        // Fades to 0 and moves to y = -200 over 300 ms. Removal runs only when the animation ends.
        view.animate().alpha(0f).y(-200f).withEndAction {
            removeFragmentAfterSwipe()
        }.setDuration(300).start()
    }

    /**
     * The fragment is removed first, then the photo export is retried with the hosting activity.
     * Nothing is retried when the fragment is detached.
     */
    private fun onRetryClicked() {
        // Remove the fragment immediately
        activity?.supportFragmentManager?.beginTransaction()?.remove(this@TripPhotoStatusFragment)?.commit()
        activity?.let {
            RemovePhotoFunctionManager.getInstance().exportTripPhotos(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_remove_trip_photo_function_status, container, false)
    }

    /**
     * The view also removes itself after 10000 ms (10 s); removeFragment ignores the call once
     * detached or finishing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set icon and text
        requireView().findViewById<ImageView>(ResourceIds.statusIcon).setImageResource(if (success) R.drawable.miniicons_checkbox_yes else R.drawable.miniicons_checkbox_warning)
        requireView().findViewById<ImageView>(ResourceIds.statusIcon).imageTintList = DrawableLoader.getColorStateList(this, if (success) R.color.green_100 else R.color.red_100)
        requireView().findViewById<TextView>(ResourceIds.statusHeadline).text = getString(if (success) R.string.photo_transfer_success_headline else R.string.photo_transfer_failed_headline)
        if (success) {
            requireView().findViewById<TextView>(ResourceIds.statusDescription).text = getString(R.string.photo_transfer_success_description)
        } else {
            // The retry label is appended on a new line inside [~ ~]. It is passed to
            // AccessibilityHelper.applyClickableText with onRetryClicked as the action.
            val sequence = AccessibilityHelper.applyClickableText(getString(R.string.photo_transfer_failed_description) + " \n[~" +  getString(R.string.wxp_ha_button_retry) +  "~]", AccessibilityHelper.ClickAction {
                onRetryClicked()
            })
            requireView().findViewById<TextView>(ResourceIds.statusDescription).text = sequence
            // Without LinkMovementMethod, clickable spans in a TextView do not receive taps.
            requireView().findViewById<TextView>(ResourceIds.statusDescription).movementMethod = LinkMovementMethod.getInstance()
        }

        // Set close button action
        requireView().findViewById<ImageButton>(ResourceIds.closeButton).setOnClickListener { removeFragmentOnClick(it) }

        // Set touch listener to enable swiping up
        view.setOnTouchListener { v, motionEvent ->
            forwardTouch(v, motionEvent)
        }

        // Remove fragment after 10s
        this.view?.postDelayed({ removeFragment() }, 10000)
    }
}
