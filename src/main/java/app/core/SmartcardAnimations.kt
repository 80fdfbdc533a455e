/*
 * Removes a smartcard view from its host with a two-stage animation and then applies a new adapter
 * configuration. It also offers a check on whether a timestamp is at most three days old. The
 * first stage shrinks the selected pagination dot as it begins. When that stage ends, the second
 * stage is posted after a delay. The second stage scrolls the host to a neighbour when it starts
 * and sets the adapter config when it ends.
 */
package app.core

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import de.daldazo.vwconnect.R

internal class SmartcardAnimations {
    companion object Default {
        fun removeSmartcard(
            smartcardView: View,
            smartcardHost: SmartcardHost,
            smartcardAdapterConfig: AdapterConfig,
            fakeDragDirection: SmartcardContainerFragment.PageDragDirection,
            animate: Boolean
        ) {
            // With NO_DRAG no animation runs and the adapter config is set at once.
            if (fakeDragDirection != SmartcardContainerFragment.PageDragDirection.NO_DRAG) {
                // TO_LEFT_NEIGHBOR selects the without-right-neighbor resources, and every other
                // direction except NO_DRAG uses the default pair.
                val animation = AnimationUtils.loadAnimation(
                    smartcardHost.hostContext,
                    if (fakeDragDirection == SmartcardContainerFragment.PageDragDirection.TO_LEFT_NEIGHBOR) R.anim.smartcard_remove_without_right_neighbor_begin else R.anim.smartcard_remove_begin
                )
                // The second stage is loaded up front so that the first stage's end listener can
                // configure and start it.
                val animation1 = AnimationUtils.loadAnimation(
                    smartcardHost.hostContext,
                    if (fakeDragDirection == SmartcardContainerFragment.PageDragDirection.TO_LEFT_NEIGHBOR) R.anim.smartcard_remove_without_right_neighbor_end else R.anim.smartcard_remove_end
                )

                animation.interpolator = FastOutSlowInInterpolator()
                animation.setAnimationListener(object : AnimationAdapter() {
                    override fun onAnimationStart(animation: Animation?) {
                        val dotProvider = smartcardHost.paginationIndicator
                        if (dotProvider != null) {
                            val pagination = dotProvider.paginator
                            if (pagination != null) {
                                val dot = pagination.selectedDot
                                if (dot != null) {
                                    // A null indicator, paginator or dot only skips the shrink;
                                    // the card animation still plays.
                                    ViewTransitions.impl.scaleOut(dot, smartcardView.context.resources.getInteger(
                                        R.integer.remove_smartcard_shrink_duration
                                    ).toLong())
                                }
                            }
                        }
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // The exit stage accelerates, unlike the fast-out-slow-in first stage.
                        animation1.interpolator = AccelerateInterpolator()
                        animation1.setAnimationListener(object : AnimationAdapter() {
                            override fun onAnimationStart(animation: Animation?) {
                                smartcardHost.scrollToNeighbor(fakeDragDirection)
                            }

                            override fun onAnimationEnd(animation: Animation?) {
                                // The new adapter config is applied only after both stages have
                                // finished.
                                smartcardHost.setAdapterConfig(smartcardAdapterConfig)
                            }

                        })
                        // Keeps the view in its final animated state instead of letting it snap
                        // back before the adapter config changes.
                        animation1.fillAfter = true

                        val context = smartcardView.context
                        val resources = context.resources
                        val delay = resources.getInteger(R.integer.remove_smartcard_animation_slide_left_delay)
                        // The second stage waits for the resource-defined slide delay instead of
                        // starting right after the first.
                        ViewTransitions.impl.postDelayed(delay.toLong()) {
                            smartcardView.startAnimation(
                                animation1
                            )
                        }
                    }

                })

                // The first stage also holds its end state, so the card does not reappear during
                // the delay before the second stage.
                animation.fillAfter = true
                ViewTransitions.impl.post {
                    smartcardView.startAnimation(animation)
                }
            } else {
                smartcardHost.setAdapterConfig(smartcardAdapterConfig)
            }
        }

        fun isWithinLastThreeDays(timestamp: Long): Boolean {
            val now = System.currentTimeMillis()
            // 1000·60·60·24·3 = 259,200,000 fits in Int and is widened for the Long comparison.
            val threeDaysInMillis = 1000 * 60 * 60 * 24 * 3
            // The bound is inclusive: a timestamp exactly 259,200,000 ms old returns true. A
            // future timestamp gives a negative difference and also returns true.
            return now - timestamp <= threeDaysInMillis
        }
    }
}
