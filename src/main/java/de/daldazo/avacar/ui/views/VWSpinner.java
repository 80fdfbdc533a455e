/*
 * Spinner that hides its background while disabled and restores the one it had at construction
 * when enabled again.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class VWSpinner extends AppCompatSpinner {

    /**
     * Captured once in the constructor; enabling sets it back even if another background was set
     * meanwhile.
     */
    private Drawable originalBackground;

    public VWSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        saveBackground();
    }

    /**
     * Save original background for later use(SpinnerEnabling)
     */
    private void saveBackground() {
        originalBackground = getBackground();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            if (originalBackground != null) {
                originalBackground.clearColorFilter();
            }
            setBackground(originalBackground);
        } else {
            // A CLEAR color filter makes the current background draw fully transparent.
            getBackground().setColorFilter(0, PorterDuff.Mode.CLEAR);
        }
    }
}
