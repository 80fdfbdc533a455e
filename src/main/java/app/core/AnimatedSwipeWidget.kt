/*
 * Base frame layout for a map widget that inflates a given layout into itself and animates between
 * visible and invisible with a shared transition. Subclasses supply an EventViewModel presenter.
 * show makes the widget visible and then pushes the data to the presenter, while hide only changes
 * visibility. Swipes reach whatever lambda setOnSwipeListener last installed, which defaults to
 * doing nothing.
 */
package app.core

import android.content.Context
import android.transition.TransitionInflater
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.utils.SwipeTouchListener

abstract class AnimatedSwipeWidget<T>(
    private val layoutId: Int,
    context: Context,
    attrs: AttributeSet?,
    defStyleAttrs: Int
) : FrameLayout(context, attrs, defStyleAttrs) {

    private var swipeListener: (direction: SwipeTouchListener.SwipeDirection) -> Unit = {}

    init {
        // Attaching to this frame makes the inflated layout's root a child of the widget.
        LayoutInflater.from(context).inflate(layoutId, this, true)

        this.setOnTouchListener(object : SwipeTouchListener() {
            override fun onSwipe(direction: SwipeTouchListener.SwipeDirection) {
                // Reads the field at swipe time, so a listener set after construction is still
                // used.
                swipeListener.invoke(direction)
            }
        })
    }

    abstract val presenter: EventViewModel<T>

    fun bind(body: T?) {
        presenter.onEvent(body)
    }

    fun show(modelData: T, context: Context) {
        // The transition is scoped to the hierarchy's root view, so views laid out around the
        // widget animate along with it.
        TransitionManager.beginDelayedTransition(
            this.rootView as ViewGroup,
            TransitionInflater.from(context).inflateTransition(R.transition.map_show_widget_transition)
        )
        this.visibility = View.VISIBLE
        bind(modelData)
    }

    fun hide(context: Context) {
        TransitionManager.beginDelayedTransition(
            this.rootView as ViewGroup,
            TransitionInflater.from(context).inflateTransition(R.transition.map_show_widget_transition)
        )
        this.visibility = View.INVISIBLE
    }

    fun setOnSwipeListener(listener: (direction: SwipeTouchListener.SwipeDirection) -> Unit) {
        this.swipeListener = listener
    }
}
