/*
 * Bubble label that turns the inherited progress step into a minute text.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import de.daldazo.vwconnect.R;

public class TripCompleteBubble extends BubbleTextView {

    /**
     * Holds the last label built; it is always assigned a String, so the cast on return holds.
     */
    private CharSequence text = "";

    public TripCompleteBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTextResourceForProgress() {
        // Steps 0 to 6 map to 15 minute intervals, so progress 3 gives "45 " plus the minutes
        // string; any other value, negatives included, gives 120.
        switch (progress) {
            case 0:
                text = "0 " + getContext().getString(R.string.minutes);
                break;
            case 1:
                text = "15 " + getContext().getString(R.string.minutes);
                break;
            case 2:
                text = "30 " + getContext().getString(R.string.minutes);
                break;
            case 3:
                text = "45 " + getContext().getString(R.string.minutes);
                break;
            case 4:
                text = "60 " + getContext().getString(R.string.minutes);
                break;
            case 5:
                text = "75 " + getContext().getString(R.string.minutes);
                break;
            case 6:
                text = "90 " + getContext().getString(R.string.minutes);
                break;
            default:
                text = "120 " + getContext().getString(R.string.minutes);
                break;
        }

        return (String) text;
    }
}
