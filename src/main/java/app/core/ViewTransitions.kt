package app.core

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

object ViewTransitions {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this

    /**
     * Replace viewGroup child with another view.
     * @param oldView child to be replaced
     * @param newView view put in its place
     */
    @JvmStatic
    fun replaceView(oldView: View, newView: View) {
        impl.replaceView(oldView, newView)
    }
    @JvmStatic
    fun disableClipChildren(view: View, i: Int) {
        impl.disableClipChildren(view, i)
    }


    @JvmStatic
    fun postDelayedOnMain(ms: Long,    runnable: Runnable   ) {
        impl.postDelayedOnMain(ms, runnable)
    }

    @JvmStatic
    fun runOnMainThread(  runnable: Runnable  ) {
        impl.runOnMainThread(runnable)
    }

    val impl = ViewTransitionsImpl()

    class ViewTransitionsImpl {

        fun scaleIn(view: View, duration: Long = -1L,  endCallback :()->Unit = {} ) {
            val scaleAnimation = ScaleAnimation(
                0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            // A negative duration, the default, keeps the animation's own default duration.
            if (duration >= 0) scaleAnimation.setDuration(duration)
            scaleAnimation.setFillAfter(true)
            scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    endCallback()
                }
                override fun onAnimationRepeat(animation: Animation) {}
            })
            view.startAnimation(scaleAnimation)
        }

        fun scaleOut(view: View, duration: Long = -1L, endCallback:()->Unit = {} ) {
            val scaleAnimation = ScaleAnimation(
                1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            if (duration >= 0) scaleAnimation.setDuration(duration)
            // fillAfter holds the end scale, so after scaleOut the view stays at scale 0 while
            // still taking layout space.
            scaleAnimation.setFillAfter(true)
            scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    endCallback()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            view.startAnimation(scaleAnimation)
        }

        fun postDelayed(ms: Long, callback: () -> Unit) {
            postDelayedOnMain(ms) {
                callback()
            }
        }

        fun runOnMainThread( runnable: Runnable ) {
            // Runs inline when already on the main thread, otherwise it is posted.
            postDelayedOnMain(0, runnable)
        }
        fun postDelayedOnMain(ms: Long,    runnable: Runnable   ) {
            // Runs inline only on the main thread with zero delay; calls from other threads are
            // always posted, so they never run synchronously.
            if (Looper.myLooper() == Looper.getMainLooper() && ms == 0L) {
                runnable.run()
            } else {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed( {runnable.run()}, ms)
            }
        }
        fun post(callback: () -> Unit) {
            postDelayed(0) {
                callback()
            }
        }

        /**
     * Replace viewGroup child with another view.
     * @param oldView child to be replaced
     * @param newView view put in its place
     */
    fun replaceView(oldView: View, newView: View) {
        (oldView.parent as ViewGroup).let {
            // oldView must have a ViewGroup parent or the cast throws. The index is read before
            // removal so the new view takes the same slot.
            val index = it.indexOfChild(oldView)
            it.removeView(oldView)
            // Reusing the old layout params keeps the slot's size and margins.
            newView.layoutParams = oldView.layoutParams
            it.addView(newView, index)
        }
    }

    /**
     * Set clipChildren of parents to false for subtree to be visually bigger. Beware of the scroll views etc.
     * @param view            starting to disable
     * @param depth            how many parents to disable
     */
    fun disableClipChildren( view: View,  depth: Int  ) {
        val parent = view.parent
        if (depth > 0 && parent is ViewGroup) {
            // A view whose id is stopConfigureParent ends the walk, leaving its parent clipping.
            if (view.getId() == view.getResources().getIdentifier("stopConfigureParent", "id", view.getContext().getPackageName()) ) {
                return  // Keep this parent's clipChildren enabled, next depth will not go further
            }
            parent.setClipChildren(false)
            // Each level handles one ancestor; with depth 2, parent and grandparent stop clipping.
            disableClipChildren(parent, depth - 1)
        }
    }
    }
}
