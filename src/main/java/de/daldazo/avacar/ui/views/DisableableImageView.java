/*
 * Shows its image in greyscale while disabled by applying a zero-saturation colour filter,
 * re-evaluated on every enabled change.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DisableableImageView extends AppCompatImageView {
    private ColorMatrix greyMatrix;

    public DisableableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGreyscale();
    }

	private void updateColorFilter() {
		
		if (isEnabled()) {
			clearColorFilter();
		} else {
			setColorFilter(new ColorMatrixColorFilter(greyMatrix));
		}
	}

    /**
     * Rebuilds the matrix and immediately reapplies the filter for the current enabled state.
     */
    public void setupGreyscale() {
        greyMatrix = new ColorMatrix();
        greyMatrix.setSaturation(0);
        updateColorFilter();
    }

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateColorFilter();
	}
}
