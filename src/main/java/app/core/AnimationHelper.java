/*
 * Holds stateless view animation and scroll-driven fade helpers, reached through the INSTANCE
 * singleton. expand and the fade pair start Android Animations whose animation or listener classes
 * run Kotlin Function0 callbacks, and the Default bridges swap in shared no-op callbacks when a
 * caller omits them. The four scroll methods take a current offset scrollY and a reference offset
 * startY on each call. They read the views' present height and alpha and adjust them by the
 * difference, so their effect builds up across calls rather than being computed from the offset
 * alone.
 */
package app.core;

import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.core.widget.NestedScrollView;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class AnimationHelper {

    public static final AnimationHelper INSTANCE = new AnimationHelper();

    private AnimationHelper() {
    }


    public final void expand(final View layout, final int targetHeight,
                             final Function0<Unit> expandEndCallback) {
        layout.measure(-1, targetHeight);
        final int measuredHeight = layout.getMeasuredHeight();
        // Height is zeroed before the view becomes visible so it first appears collapsed and
        // ExpandAnimation grows it from there.
        layout.getLayoutParams().height = 0;
        layout.setVisibility(View.VISIBLE);
        Animation animation = new ExpandAnimation(layout, targetHeight, expandEndCallback, measuredHeight);
        // Duration grows with the content: a measured height of 200 gives 300 + 200 = 500 ms.
        animation.setDuration(300L + (long) measuredHeight);
        layout.startAnimation(animation);
    }

    // Default-argument bridge: bits 2 and 4 of defaultMask replace the callbacks with no-ops.
    public static void fadeInDefault(AnimationHelper helper, View view, Function0 animationStartCallback, Function0 animationEndCallback, int defaultMask, Object marker) {
        if ((defaultMask & 2) != 0) {
            animationStartCallback = EmptyCallbackA.INSTANCE;
        }

        if ((defaultMask & 4) != 0) {
            animationEndCallback = EmptyCallbackC.INSTANCE;
        }

        helper.fadeIn(view, animationStartCallback, animationEndCallback);
    }

    public final void fadeIn(View view, Function0<Unit> animationStartCallback,
                             Function0<Unit> animationEndCallback) {
        // Fades from fully transparent to opaque over 200 ms; CallbackAnimationListener makes the
        // view visible when the animation starts, so a hidden view can be faded in directly.
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(200L);
        animation.setRepeatMode(2);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new CallbackAnimationListener(animationEndCallback, view, animationStartCallback));
        view.startAnimation(animation);
    }

    public final void updateFadeOnScroll(int scrollY, int startY, View animatedView,
                                         float maxValue,
                                         View fadedChildLayout,
                                         View headerMidDurationOfTrip) {
        // Near the top (offset 10 or less) everything is reset: animated view and child fully
        // opaque, animated view height set to 1, header hidden.
        if (scrollY <= 10) {
            animatedView.setAlpha(1.0F);
            fadedChildLayout.setAlpha(1.0F);
            ViewUtilsKt.setHeight(animatedView, 1.0F, true);
            headerMidDurationOfTrip.setAlpha(0.0F);
        } else {
            float visibleHeight = (float)animatedView.getHeight();
            // Height follows the scroll difference: height 40, scrollY 60 and startY 50 give 50,
            // capped at maxValue.
            int scrollDelta = scrollY - startY;
            visibleHeight += (float)scrollDelta;
            if (visibleHeight > 0.0f) {
                if (visibleHeight < maxValue) {
                    ViewUtilsKt.setHeight(animatedView, visibleHeight, false);
                } else {
                    visibleHeight = maxValue;
                    ViewUtilsKt.setHeight(animatedView, maxValue, false);
                }
                // Child and header cross-fade on the same fraction; a height of 50 out of maxValue
                // 100 gives both alpha 0.5.
                float fadeFraction = visibleHeight / maxValue;
                fadedChildLayout.setAlpha(1.0f - fadeFraction);
                headerMidDurationOfTrip.setAlpha(fadeFraction);
            } else {
                // A non-positive height collapses the view to 1 rather than 0; the child's alpha
                // is left as it was.
                animatedView.setAlpha(1.0f);
                headerMidDurationOfTrip.setAlpha(0.0f);
                ViewUtilsKt.setHeight(animatedView, 1.0f, false);
            }
        }

    }

    // Default-argument bridge: bits 2 and 4 of defaultMask replace the callbacks with no-ops.
    public static void fadeOutDefault(AnimationHelper helper, View view, Function0 animationStartCallback, Function0 animationEndCallback, int defaultMask, Object marker) {
        if ((defaultMask & 2) != 0) {
            animationStartCallback = EmptyCallbackD.INSTANCE;
        }

        if ((defaultMask & 4) != 0) {
            animationEndCallback = EmptyCallbackB.INSTANCE;
        }

        helper.fadeOut(view, animationStartCallback, animationEndCallback);
    }

    public final void fadeOut(View view, Function0<Unit> animationStartCallback,
                              Function0<Unit> animationEndCallback) {
        // Mirrors fadeIn from opaque to transparent; HideOnEndListener sets the view GONE when the
        // animation finishes.
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(200L);
        animation.setRepeatMode(2);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new HideOnEndListener(view, animationEndCallback, animationStartCallback));
        view.startAnimation(animation);
    }

    public final void updateAlphaOnScroll(NestedScrollView v, int scrollY,
                                          int startY, View animatedView, float maxValue,
                                          View headerView) {
        View view = v.getChildAt(0);
        int viewHeight = view.getMeasuredHeight();
        // scrollRange is the largest scroll offset: the content's measured height less the scroll
        // view's own height.
        int scrollRange = viewHeight - v.getMeasuredHeight();
        float newAlpha = 1.0F;
        // Anything from the end of the range up to 50 past it counts as scrolled to the end: both
        // views are hidden and the header's height is set to 1.
        if (scrollY >= 50 + scrollRange) {
            animatedView.setAlpha(0.0F);
            if (headerView != null) {
                headerView.setAlpha(0.0F);
            }

            if (headerView != null) {
                ViewUtilsKt.setHeight(headerView, 1.0F, true);
            }
        } else {
            // headerView is required here; unboxing a missing height throws
            Integer headerHeight = headerView == null ? null : headerView.getHeight();
            int headerViewHeight = headerHeight;
            // Header height moves against the scroll: scrolling down by 20 shrinks it by 20,
            // capped at maxValue. It is only resized once animatedView's alpha is under 0.5, and
            // never below 1.
            if (headerViewHeight <= maxValue) {
                float newHeight = (float)headerViewHeight;
                int scrollDelta = scrollY - startY;
                newHeight -= (float)scrollDelta;
                if (newHeight > maxValue) {
                    newHeight = maxValue;
                }

                if (animatedView.getAlpha() < 0.5) {
                    if (newHeight > 0.0f) {
                        ViewUtilsKt.setHeight(headerView, newHeight, false);
                    } else {
                        ViewUtilsKt.setHeight(headerView, 1.0f, false);
                    }
                }

                if (scrollY < scrollRange) {
                    float range = (float)scrollRange;
                    float alphaPercentCalculated = animatedView.getAlpha();
                    // The multiply and divide by 100 cancel, leaving (scrollY + range/20) / range:
                    // range 1000 and scrollY 200 give 0.25, taking alpha 0.8 down to 0.55. The
                    // amount comes off the current alpha, so each further event keeps lowering it.
                    float scrollFraction = (scrollY + range / 20.0F) / range * 100 / 100.0F;
                    if (scrollFraction >= 0.0F) {
                        alphaPercentCalculated = animatedView.getAlpha() - scrollFraction;
                    }
                    Log.i(AnimationHelper.class.getSimpleName(), "scrollY: " + scrollY + " animatedView.alpha: " + animatedView.getAlpha() + " - new alphaPercentCalculated: " + alphaPercentCalculated);
                    // A negative result clamps to 0; a result above 1 leaves newAlpha at its
                    // starting value of 1.
                    if ((double)alphaPercentCalculated < 0.0) {
                        newAlpha = 0.0F;
                    } else if (!((double)alphaPercentCalculated > 1.0)) {
                        newAlpha = alphaPercentCalculated;
                    }

                    double clampedAlpha = (double)newAlpha;
                    if (0.0 <= clampedAlpha && clampedAlpha <= 1.0) {
                        Log.i(AnimationHelper.class.getSimpleName(), "set animatedView.alpha: " + animatedView.getAlpha() + " - new alphaPercentCalculated: " + newAlpha + "\n");
                        animatedView.setAlpha(newAlpha);
                    }
                }
            } else {
                // A header taller than maxValue is only hidden; animatedView is left unchanged.
                headerView.setAlpha(0.0F);
            }
        }

    }

    public final void updateHeaderAlphaOnScroll(NestedScrollView v, int scrollY,
                                                int startY, View animatedView,
                                                float maxValue,
                                                View fadedChildLayout,
                                                View headerMidDurationOfTrip) {
        float headerAlphaPercent = 1.0F;
        View view = v.getChildAt(0);
        int viewHeight = view.getMeasuredHeight();
        int scrollRange = viewHeight - v.getMeasuredHeight();
        // At the end of the range both views are shown, animatedView at maxValue height, and the
        // header alpha is set to 1 after the branch.
        if (scrollY >= 50 + scrollRange) {
            animatedView.setAlpha(1.0F);
            fadedChildLayout.setAlpha(1.0F);
            ViewUtilsKt.setHeight(animatedView, maxValue, false);
        } else {
            int headerViewHeight = animatedView.getHeight();
            // A view already taller than maxValue stops processing here, leaving every alpha, the
            // header's included, as it was.
            if (!(headerViewHeight <= maxValue)) {
                return;
            }

            float newHeight = (float)headerViewHeight;
            int scrollDelta = scrollY - startY;
            newHeight += (float)scrollDelta;
            if (newHeight > maxValue) {
                newHeight = maxValue;
            }

            // Growth by the scroll difference is applied only while the child is mostly faded
            // (alpha under 0.4), but a non-positive height always collapses to 1.
            if (newHeight > 0.0f) {
                if (fadedChildLayout.getAlpha() < 0.4) {
                    ViewUtilsKt.setHeight(animatedView, newHeight, false);
                }
            } else {
                ViewUtilsKt.setHeight(animatedView, 1.0f, false);
            }

            if (scrollY < scrollRange) {
                float range = (float)scrollRange;
                // With range 700 and scrollY 100 the fraction is (100 + 50) / 700, about 0.21; the
                // child loses that much alpha and the header gains it, clamped to between 0 and 1.
                float scrollFraction = (scrollY + range / 14.0f) / range;
                float alphaPercentCalculated = fadedChildLayout.getAlpha() - scrollFraction;
                alphaPercentCalculated = alphaPercentCalculated < 0.0f ? 0.0f : alphaPercentCalculated;
                double clampedAlpha = (double)alphaPercentCalculated;
                // Only a negative fraction can push the result above 1, and then the method
                // returns without changing any alpha.
                if (!(0.0 <= clampedAlpha && clampedAlpha <= 1.0)) {
                    return;
                }
                fadedChildLayout.setAlpha(alphaPercentCalculated);
                Log.i(AnimationHelper.class.getSimpleName(), "headerMidDurationOfTrip alpha: " + scrollFraction);
                alphaPercentCalculated = headerMidDurationOfTrip.getAlpha();
                headerAlphaPercent = (alphaPercentCalculated + scrollFraction < 0.0F) ? 0.0F : ((alphaPercentCalculated + scrollFraction > 1.0F) ? 1.0F : (alphaPercentCalculated + scrollFraction));
            } else {
                // Between the end of the range and 50 past it the child is hidden and the header
                // shown fully.
                fadedChildLayout.setAlpha(0.0F);
            }
        }

        headerMidDurationOfTrip.setAlpha(headerAlphaPercent);
    }

    public final void adjustAlphaForScroll(int scrollY, int startY, View animatedView,
                                           float maxValue,
                                           View fadedChildLayout) {
        // Near the top the animated view is reset to full alpha and maxValue height, and the child
        // is sized to match it.
        if (scrollY <= 10) {
            animatedView.setAlpha(1.0F);
            ViewUtilsKt.setHeight(animatedView, maxValue, false);
            ViewUtilsKt.setHeight(fadedChildLayout, (float)animatedView.getHeight(), false);
        } else {
            // startY minus scrollY is positive when scrolling back up, so the child grows: height
            // 30, startY 50 and scrollY 40 give 40, capped at animatedView's height.
            float scrollDelta = (float)(startY - scrollY);
            float visibleHeight = (float)fadedChildLayout.getHeight() + scrollDelta;
            if (visibleHeight > 0.0f) {
                ViewUtilsKt.setHeight(animatedView, maxValue, false);
                float childHeight = (float)fadedChildLayout.getHeight() + scrollDelta;
                if (childHeight < (float)animatedView.getHeight()) {
                    ViewUtilsKt.setHeight(fadedChildLayout, childHeight, false);
                } else {
                    ViewUtilsKt.setHeight(fadedChildLayout, (float)animatedView.getHeight(), false);
                }

                // The percent steps cancel, leaving visibleHeight / maxValue; 40 out of 80 gives a
                // target of 0.5. Alpha is only raised here, never lowered.
                float percentBase = (float)100;
                float visiblePercent = visibleHeight * percentBase / maxValue;
                float currentAlpha = animatedView.getAlpha();
                float targetAlpha = visiblePercent / percentBase;
                if (currentAlpha < targetAlpha) {
                    animatedView.setAlpha(targetAlpha);
                }
            } else {
                // Once the child would have no height left, the animated view returns to full
                // alpha and maxValue height; the child's height is left as it was.
                animatedView.setAlpha(1.0F);
                ViewUtilsKt.setHeight(animatedView, maxValue, false);
            }
        }

    }
}
