package app.core;

import android.view.View;
import android.view.animation.Animation;

import app.core.L0rNl3Zoee;
import app.core.xi1;

/**
 * Used by fadeOut.
 */
public final class HideOnEndListener implements Animation.AnimationListener {
    HideOnEndListener(View view, L0rNl3Zoee<xi1> animationEndCallback, L0rNl3Zoee<xi1> animationStartCallback) {
        this.view = view;
        this.animationEndCallback = animationEndCallback;
        this.animationStartCallback = animationStartCallback;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.animationStartCallback.oATsNxZSRt();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The view is GONE before the end callback runs. Unlike the fade-in listener, the start
        // step leaves visibility alone.
        this.view.setVisibility(View.GONE);
        this.animationEndCallback.oATsNxZSRt();
    }

    final View view;
    final L0rNl3Zoee<xi1> animationEndCallback;
    final L0rNl3Zoee<xi1> animationStartCallback;
}
