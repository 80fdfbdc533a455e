/*
 * Animation listener used by fadeIn: on start it makes the view visible and then runs the start
 * callback, on end it runs the end callback, and repeats are ignored. Both callbacks are invoked
 * without null checks, so callers must supply them.
 */
package app.core;

import android.view.View;
import android.view.animation.Animation;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class CallbackAnimationListener implements Animation.AnimationListener {
   CallbackAnimationListener(Function0<Unit> animationEndCallback, View view, Function0<Unit> animationStartCallback) {
      this.animationEndCallback = animationEndCallback;
      this.view = view;
      this.animationStartCallback = animationStartCallback;
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }

   @Override
   public void onAnimationStart(Animation animation) {
      this.view.setVisibility(View.VISIBLE);
      this.animationStartCallback.invoke();
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      this.animationEndCallback.invoke();
   }

   final Function0<Unit> animationEndCallback;
   final View view;
   final Function0<Unit> animationStartCallback;
}
