package app.core;

import android.view.View;
import android.view.animation.Animation;

import app.core.L0rNl3Zoee;
import app.core.xi1;

/**
 * Used by fadeIn.
 */
public final class CallbackAnimationListener implements Animation.AnimationListener {
   CallbackAnimationListener(L0rNl3Zoee<xi1> animationEndCallback, View view, L0rNl3Zoee<xi1> animationStartCallback) {
      this.animationEndCallback = animationEndCallback;
      this.view = view;
      this.animationStartCallback = animationStartCallback;
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }

   @Override
   public void onAnimationStart(Animation animation) {
      // The view becomes visible before the start callback runs, so the callback already sees it
      // shown.
      this.view.setVisibility(View.VISIBLE);
      this.animationStartCallback.oATsNxZSRt();
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      this.animationEndCallback.oATsNxZSRt();
   }

   final L0rNl3Zoee<xi1> animationEndCallback;
   final View view;
   final L0rNl3Zoee<xi1> animationStartCallback;
}
