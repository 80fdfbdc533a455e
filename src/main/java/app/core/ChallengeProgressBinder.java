package app.core;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.widget.TextView;

import de.daldazo.avacar.ui.statistics.views.AutoTextFitView;
import de.daldazo.avacar.ui.statistics.views.ChallengeCntView;
import de.daldazo.avacar.ui.statistics.views.StatisticSmoothDriveView;

/**
 * Animates the figures of the statistics screens: counts run up from 0 to their value while the
 * colour fades from the light progress colour to the dark text colour, and the smooth-drive ring
 * sweeps up to its angle.
 */
public final class ChallengeProgressBinder {
    private static final long DURATION_MS = 1000;

    private ChallengeProgressBinder() {
    }

    private static ValueAnimator colorAnimator(int fromColor, int toColor) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(DURATION_MS);
        return animator;
    }

    /** The count runs up to value while its colour fades from progressColor to textColor. */
    public static void bindProgress(ChallengeCntView view, int value, int textColor, int progressColor) {
        ValueAnimator count = ValueAnimator.ofInt(0, value);
        count.setDuration(DURATION_MS);
        count.addUpdateListener(a -> view.setCount((Integer) a.getAnimatedValue()));
        ValueAnimator color = colorAnimator(progressColor, textColor);
        color.addUpdateListener(a -> view.setAnimationUpdateColor((Integer) a.getAnimatedValue()));
        count.start();
        color.start();
    }

    /** The text the caller set stays; its colour fades from progressColor to textColor. */
    public static void bindProgress(AutoTextFitView view, int value, int textColor, int progressColor) {
        ValueAnimator color = colorAnimator(progressColor, textColor);
        color.addUpdateListener(a -> view.setAnimationUpdateColor((Integer) a.getAnimatedValue()));
        color.start();
    }

    public static void bindValue(AutoTextFitView view, int value, int darkColor, int lightColor) {
        bindProgress(view, value, darkColor, lightColor);
    }

    /** The ring sweeps from 0 to the given angle in degrees. */
    public static void bindSweep(StatisticSmoothDriveView view, int degrees) {
        ValueAnimator sweep = ValueAnimator.ofInt(0, degrees);
        sweep.setDuration(DURATION_MS);
        sweep.addUpdateListener(a -> view.setDegree((Integer) a.getAnimatedValue()));
        sweep.start();
    }

    /** The text counts up from 0 to value, followed by the suffix. */
    public static void bindPercentText(TextView view, int value, String suffix) {
        ValueAnimator count = ValueAnimator.ofInt(0, value);
        count.setDuration(DURATION_MS);
        count.addUpdateListener(a -> view.setText(a.getAnimatedValue() + suffix));
        count.start();
    }
}
