package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import de.daldazo.avacar.feature.FeatureVisibilityHelper;

import app.core.ChallengeIconLoader;

/**
 * Image view that applies its attributes on creation and refreshes its icon when it is enabled/disabled.
 */
public class VWImageView extends AppCompatImageView {

    /**
     * Creates a new instance of VWImageView
     *
     * @param context Android context
     */
    public VWImageView(Context context) {
        super(context);
        // Without an attribute set, null is handed on to FeatureVisibilityHelper.
        applyAttributes(null);
    }

    /**
     * Creates a new instance of VWImageView
     *
     * @param context Android context
     * @param attrs   Android attribute set
     */
    public VWImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    private void applyAttributes(final AttributeSet attrs) {
        FeatureVisibilityHelper.applyVisibility(this, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The icon is refreshed after super, so the refresh sees the new enabled state.
        ChallengeIconLoader.refresh(this);
    }
}
