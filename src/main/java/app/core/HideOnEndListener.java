/*
 * Animation listener used by fadeOut: the start callback runs when the animation begins. At the
 * end the view is set GONE before the end callback runs, so the callback already sees it hidden
 * and out of the layout. Repeats are ignored.
 */
package app.core;

import android.view.View;
import android.view.animation.Animation;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class HideOnEndListener implements Animation.AnimationListener {
    HideOnEndListener(View view, Function0<Unit> animationEndCallback, Function0<Unit> animationStartCallback) {
        this.view = view;
        this.animationEndCallback = animationEndCallback;
        this.animationStartCallback = animationStartCallback;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.animationStartCallback.invoke();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.view.setVisibility(View.GONE);
        this.animationEndCallback.invoke();
    }

    final View view;
    final Function0<Unit> animationEndCallback;
    final Function0<Unit> animationStartCallback;
}
