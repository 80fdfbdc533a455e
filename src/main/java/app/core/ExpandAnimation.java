/*
 * Grows a view's layout height frame by frame for AnimationHelper.expand. Intermediate frames set
 * the height to measuredHeight times the interpolated time, so 200 at 0.25 gives 50. Only the
 * frame at exactly 1 sets targetHeight and runs the end callback. requestLayout follows each
 * change, and willChangeBounds reports that the bounds change.
 */
package app.core;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ExpandAnimation extends Animation {
    ExpandAnimation(View view, int targetHeight, Function0<Unit> expandEndCallback, int measuredHeight) {
        super();
        this.view = view;
        this.targetHeight = targetHeight;
        this.expandEndCallback = expandEndCallback;
        this.measuredHeight = measuredHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                             Transformation t) {
        if (interpolatedTime == 1.0F) {
            this.view.getLayoutParams().height = this.targetHeight;
            this.expandEndCallback.invoke();
        } else {
            this.view.getLayoutParams().height = (int)((float)this.measuredHeight * interpolatedTime);
        }

        this.view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    final View view;
    final int targetHeight;
    final Function0<Unit> expandEndCallback;
    final int measuredHeight;
}
