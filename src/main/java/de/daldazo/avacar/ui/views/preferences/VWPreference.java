/*
 * Preference that styles its row with navigation once per view, sets a beta-only typeface on every
 * bind, and tints its icon to match the enabled state. The view's tag records whether styling has
 * already run, so a reused row is not styled twice.
 */
package de.daldazo.avacar.ui.views.preferences;

import android.content.Context;
import android.graphics.PorterDuff;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import app.core.PreferenceStyler;

/**
 * Custom styled preference.
 */
public class VWPreference extends Preference {

    public VWPreference(Context context) {
        super(context);
    }

    public VWPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VWPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // A fresh view has no tag, and seeding false lets the boolean cast below succeed. For
        // example, the first bind stores false, styles the row and stores true, and a later bind
        // of the same view skips styling.
        if (view.getTag() == null) {
            view.setTag(false);
        }

        boolean styled = (boolean) view.getTag();
        if (!styled) {
            PreferenceStyler.stylePreferenceWithNav(view, getContext(), true);
            view.setTag(true);
        }

        if (AvaCarApp.isBetaBuild()) {
            PreferenceStyler.applyTypeface(view, AvaCarApp.textBoldThird);
        }

        ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);
        if (iconView != null) {
            // The tint is decided on every bind, so toggling enabled and rebinding either removes
            // the grey filter or puts it back.
            if (isEnabled()) {
                iconView.clearColorFilter();
            } else {
                iconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary_button_disabled_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
