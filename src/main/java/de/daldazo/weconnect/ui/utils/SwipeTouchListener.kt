package de.daldazo.weconnect.ui.utils

import android.view.MotionEvent
import android.view.View

/**
 * Touch listener for Android views.
 * Detects swipes horizontally or vertically.
 */
abstract class SwipeTouchListener : View.OnTouchListener {
    /**
     * Enum for swipe direction detection.
     */
    enum class SwipeDirection {
        UP, DOWN, LEFT, RIGHT
    }

    companion object {
        // Swipe properties, you can change them to make the swipe
        // longer or shorter
        private const val SWIPE_MIN_DISTANCE = 100
        private const val DOUBLE_TAP_TIME = 1000L
    }

    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    private var upX: Float = 0.toFloat()
    private var upY: Float = 0.toFloat()
    private var upTime: Long = 0
    private var downTime: Long = 0

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) {
            return false;
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downTime = System.currentTimeMillis()
                // Returning true on ACTION_DOWN is what makes Android deliver the later ACTION_UP
                // to this listener.
                return true
            }
            MotionEvent.ACTION_UP -> {
                upX = event.x
                upY = event.y
                upTime = System.currentTimeMillis()

                // A release at the exact press coordinates within DOUBLE_TAP_TIME takes this
                // branch; a longer one is a long press.
                if (downX == upX && downY == upY && upTime - downTime < DOUBLE_TAP_TIME) {
                    onDoubleTap()
                    return true
                } else if (upTime - downTime >= DOUBLE_TAP_TIME) {
                    onLongPress()
                    return true
                }

                // Deltas are down minus up, so a positive value means movement left or up. For
                // example, down x 300 and up x 150 gives deltaX 150, which is over 100, so the
                // swipe is LEFT.
                val deltaX = downX - upX
                val deltaY = downY - upY


                // Check if direction is horizontal or vertical.
                if (Math.abs(deltaX) > SWIPE_MIN_DISTANCE) {

                    //Detect swipe to the left.
                    if (deltaX > 0) {
                        onSwipe(SwipeDirection.LEFT)
                        return true
                    }

                    //Detect swipe to the right.
                    if (deltaX < 0) {
                        onSwipe(SwipeDirection.RIGHT)
                        return true
                    }
                }

                // Vertical is tested only when no horizontal swipe was reported, so horizontal
                // wins on diagonals. For example, deltaX 120 and deltaY 200 gives LEFT.
                if (Math.abs(deltaY) > SWIPE_MIN_DISTANCE) {

                    //Detect swipe up.
                    if (deltaY > 0) {
                        onSwipe(SwipeDirection.UP)
                        return true
                    }

                    //Detect swipe down.
                    if (deltaY < 0) {
                        onSwipe(SwipeDirection.DOWN)
                        return true
                    }
                }

                // ACTION_UP is always consumed, even when no gesture matched.
                return true
            }
        }
        // Every other action, MOVE included, is left unhandled.
        return false
    }

    /**
     * Called when a swipe in the given direction is detected.
     */
    abstract fun onSwipe(direction: SwipeDirection)

    /**
     * Called when a touch is released at the position where it went down, within DOUBLE_TAP_TIME.
     */
    open fun onDoubleTap() {}

    /**
     * Called when a touch lasted at least DOUBLE_TAP_TIME.
     */
    open fun onLongPress() {}

}
