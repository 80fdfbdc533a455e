/*
 * Static helpers that run 1500 ms ValueAnimators on statistic views, one that animates a colour
 * with ofArgb and one that counts up from 0 with ofInt. Each update is dispatched by the view's
 * runtime type, so a view type that isn't listed gets no visible change. animateDefaultColor and
 * animateCounter fix the text colour to vwTextDarkGrey.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import de.daldazo.avacar.ui.statistics.views.AutoTextFitView;
import de.daldazo.avacar.ui.statistics.views.ChallengeCntView;
import de.daldazo.avacar.ui.statistics.views.StatisticSmoothDriveView;
import de.daldazo.vwconnect.R;

public class ViewAnimator {

    /**
     * The counter uses an empty suffix.
     */
    public static void animateDefaultColor(View view, int newValue){
        animateCounterWithColor(view, newValue, view.getResources().getColor(R.color.vwTextDarkGrey), "");
    }

    public static void animateColor(View view, int startColor, int newValue) {

        // ofArgb interpolates each colour channel separately. Only AutoTextFitView and
        // ChallengeCntView receive the updates; for any other view the animator runs without
        // effect.
        final ValueAnimator valueAnimator = ValueAnimator.ofArgb(startColor, newValue);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            if (view instanceof AutoTextFitView) {
                ((AutoTextFitView)view).setAnimationUpdateColor((Integer)valueAnimator1.getAnimatedValue());
            } else if (view instanceof ChallengeCntView) {
                ((ChallengeCntView)view).setAnimationUpdateColor((Integer)valueAnimator1.getAnimatedValue());
            }
        });
        valueAnimator.start();

    }

    /**
     * startColor is both where the colour animation begins and the text colour set before
     * counting, newValue is the end colour, and newInt is the count target. Both animations start
     * together with the same 1500 ms duration, so they finish together.
     */
    public static void animateValueAndColor(View view, int newInt , int startColor, int newValue) {

        animateColor(view,startColor,newValue);
        animateCounterWithColor(view, newInt, startColor, "");

    }

    /**
     * Counts from 0 up to newInt over 1500 ms, and the text colour is set once before the count
     * starts. For example, newInt 250 shows values rising to 250. AutoTextFitView formats them
     * with UnitFormatter, and a plain TextView appends the suffix.
     */
    public static void animateCounterWithColor(View view, int newInt, int newValue, String suffix) {

        // Only AutoTextFitView gets this one-time colour; the other branches below keep their
        // current colour.
        if(view instanceof AutoTextFitView) {
            ((AutoTextFitView)view).setTextColor(newValue);
        }

        // A negative newInt counts downward from 0, e.g. -50 ends at -50.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, newInt);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            // The checks run in this order, so a view matching an earlier type never reaches the
            // generic TextView branch.
            if (view instanceof AutoTextFitView) {
                ((AutoTextFitView)view).setText(""+UnitFormatter.formatInteger((int)valueAnimator1.getAnimatedValue()));
            } else if (view instanceof ChallengeCntView) {
                ((ChallengeCntView)view).setCount((Integer) valueAnimator1.getAnimatedValue());
            } else if (view instanceof StatisticSmoothDriveView) {
                ((StatisticSmoothDriveView)view).setDegree((Integer) valueAnimator1.getAnimatedValue());
            } else if (view instanceof TextView) {
                ((TextView)view).setText(valueAnimator1.getAnimatedValue() + suffix);
            }

            valueAnimator1.getAnimatedValue();
        });
        valueAnimator.start();
    }

    public static void animateCounter(View view, int newValue, String suffix) {
        animateCounterWithColor(view, newValue, view.getResources().getColor(R.color.vwTextDarkGrey), suffix);
    }


}
