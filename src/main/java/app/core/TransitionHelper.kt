/*
 * Adds a listener to the given transition that, when the transition first ends, detaches itself
 * and then runs the block; the other callbacks do nothing.
 */
package app.core

import android.transition.Transition

/**
 * Runs a block once a framework transition has ended.
 */
object TransitionHelper {
    @JvmStatic
    fun runOnTransitionEnd(transition: Transition, block: () -> Unit) {
        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                // Detached before the block runs, so a later end of the same transition object
                // does not run it again.
                transition.removeListener(this)
                block()
            }

            override fun onTransitionStart(transition: Transition) {}
            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionResume(transition: Transition) {}
        })
    }
}
