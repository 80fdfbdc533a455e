/*
 * Shows a banner whose height is animated and whose color and text follow the connection state
 * from a view model. Each state change waits 500 ms and then expands the banner. When the view
 * model does not report a connection, the banner collapses 5 s after expanding. The view model is
 * registered while the view is attached. A shared animating flag stops height animations from
 * overlapping, and callbacks chain the show, wait and collapse steps together.
 */
package de.daldazo.weconnect.ui.custom_views

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.VehicleConnectionViewModel
import app.core.observe
import de.daldazo.vwconnect.R

class ConnectionStatusBanner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val viewModel = VehicleConnectionViewModel()

    private val bannerHeight = resources.getDimension(R.dimen.main_bottom_nav_connection_status_height)

    init {
        inflate(context, R.layout.layout_bottom_nav_connection_status, this)
        viewModel.getConnectionState().observe {
            updateState()
        }
    }

    private fun updateState() {
        // There are three paths. A connected state stays expanded. A state equal to Connected for
        // which isConnected() is false first tries to collapse after 5 s, then shows the
        // disconnected status and collapses 5 s later. Any other state shows the disconnected
        // status and then collapses after 5 s.
        when {
            viewModel.isConnected() -> {
                showStatusDelayed(true)
            }
            viewModel.getState() == VehicleConnectionViewModel.ConnectionState.Connected -> {
                runAfterDelay { showStatusDelayed(false) { runAfterDelay() } }
            }
            else -> {
                showStatusDelayed(false) { runAfterDelay() }
            }
        }
    }

    private fun runAfterDelay(finishCallback: () -> Unit = {}) {
        // Handler() binds to the calling thread's looper, so the delayed collapse runs on that
        // thread.
        Handler().postDelayed({ collapseIfNotBusy(finishCallback) }, 5000)
    }

    private fun collapseIfNotBusy(finishCallback: () -> Unit) {
        // While the view model reports a connection, nothing collapses and finishCallback is never
        // called, so the chain stops here.
        if (!viewModel.isConnected()) {
            animateHeight(bannerHeight.toInt(), 0, finishCallback)
        }
    }

    var animating: Boolean = false

    @Synchronized
    private fun animateHeight(start: Int, end: Int, finishCallback: () -> Unit) {
        // A call made during a running animation is dropped, but its callback still runs, so
        // callback chains keep going.
        if (animating) {
            finishCallback()
            return
        }
        val animator = ValueAnimator.ofInt(start, end)
        var finished = false
        animating = true
        animator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Int
            layoutParams = layoutParams.apply {
                height = animatedValue
            }
            // Several final frames may deliver end; the flag makes this run once, when the animation finishes.
            if (!finished && animatedValue == end) {
                finished = true
                animating = false
                finishCallback()
            }
        }
        animator.start()
    }

    private fun showStatusDelayed(isConnected: Boolean, finishCallback: () -> Unit = {}) {
        Handler().postDelayed({ showStatus(isConnected, finishCallback) }, 500)
    }

    private fun showStatus(isConnected: Boolean, finishCallback: () -> Unit) {
        findViewById<TextView>(ResourceIds.statusText).apply {
            // Color and text come from the view model for the given flag, and the banner then
            // grows from 0 to its full dimension height.
            setBackgroundColor(context.resources.getColor(viewModel.getBackgroundColorRes(isConnected)))
            val statusText = viewModel.getStatusTextRes(isConnected)
            text = context.getString(statusText)
            animateHeight(0, bannerHeight.toInt(), finishCallback)
        }
    }

    override fun onAttachedToWindow() {
        // Registration happens before updateState so that the state read on attach comes from a
        // registered view model.
        viewModel.register()
        super.onAttachedToWindow()
        updateState()
    }

    override fun onDetachedFromWindow() {
        viewModel.unregister()
        super.onDetachedFromWindow()
    }

    companion object
}
