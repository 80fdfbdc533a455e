/*
 * Keeps an image view shown once its fade-in ends, since the view animation alone never changes
 * the view's visibility.
 */
package app.core

import android.view.View
import android.view.animation.Animation
import android.widget.ImageView

public class FadeInListener(private val view: ImageView?): Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        this.view?.visibility = View.VISIBLE
    }

    override fun onAnimationStart(animation: Animation?) {
    }

}
