package app.core

import android.view.animation.Animation

/**
 * An Animation.AnimationListener whose callbacks do nothing; subclasses override what they need.
 */
abstract class AnimationAdapter : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}
}
