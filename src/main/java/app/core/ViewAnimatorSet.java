/*
 * Groups ViewPropertyAnimatorCompat animations so they start together with a shared duration,
 * interpolator and listener, and reports one start and one end to a ViewActionListener, each with
 * a null view. setListener, setInterpolator, setDuration and addAnimator do nothing once start has
 * run, so the set must be configured first. The inner listener counts end callbacks. When the
 * count equals the number of animators, it notifies the outer listener and clears both started
 * flags, so the set can be started again.
 */
package app.core;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorCompat;

import java.util.ArrayList;

public class ViewAnimatorSet {
    /**
     * -1 keeps each animator's own duration, because start only overrides it when the value is
     * zero or more.
     */
    private long duration = -1;
    private Interpolator interpolator;

    ViewActionListener listener;
    final ArrayList<ViewPropertyAnimatorCompat> animators = new ArrayList<ViewPropertyAnimatorCompat>();
    private boolean started;

    private final EmptyViewListener animatorListener = new EmptyViewListener() {


        // Separate from the outer flag, so the outer listener hears onViewChanged only for the
        // first animator that begins.
        private boolean started = false;
        /**
         * counter to check whether we are done playing all animations
         */
        private int count = 0;

        void reset() {
            count = 0;
            started = false;
            resetStarted();
        }
        @Override
        public void onViewReset(View view) {
            count++;
            // Ends are counted against the size of the list at the time of the callback, so the
            // outer end fires only after every animator has reported one.
            if (count == animators.size()) {
                if (listener != null) {
                    listener.onViewReset(null);
                }

                reset();
            }
        }

        @Override
        public void onViewChanged(View view) {
            if (started) {
                return;
            }

            started = true;
            if (listener != null) {
                listener.onViewChanged(null);
            }
        }
    };


    public void cancel() {
        if (!started) {
            return;
        }

        for (ViewPropertyAnimatorCompat animator : animators) {
            animator.cancel();
        }

        started = false;
    }

    public ViewAnimatorSet playSequentially(ViewPropertyAnimatorCompat first, ViewPropertyAnimatorCompat second) {
        animators.add(first);
        // The second animator waits for the first one's duration as it is at this call, for
        // example a 300 ms delay for a 300 ms first animation. A later setDuration changes how
        // long each animator runs but not this delay.
        second.setStartDelay(first.getDuration());
        animators.add(second);

        return this;
    }

    void resetStarted() {
        this.started = false;
    }

    public void start() {
        if (started) {
            return;
        }

        for (ViewPropertyAnimatorCompat animator : animators) {
            if (duration >= 0) {
                animator.setDuration(duration);
            }

            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }

            // The inner listener is attached only when a listener was set before start. Otherwise
            // no callbacks are tracked and the set stays started until cancel.
            if (listener != null) {
                animator.setListener(animatorListener);
            }
            animator.start();
        }

        started = true;
    }

    public ViewAnimatorSet setListener(ViewActionListener listener) {
        if (!started) {
            this.listener = listener;
        }
        return this;
    }

    public ViewAnimatorSet setInterpolator(Interpolator interpolator) {
        if (!started) {
            this.interpolator = interpolator;
        }
        return this;
    }

    public ViewAnimatorSet addAnimator(ViewPropertyAnimatorCompat animator) {
        if (!started) {
            this.animators.add(animator);
        }
        return this;
    }

    public ViewAnimatorSet setDuration(long duration) {
        if (!started) {
            this.duration = duration;
        }
        return this;
    }
}
