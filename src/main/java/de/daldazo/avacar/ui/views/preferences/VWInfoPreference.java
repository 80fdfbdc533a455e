/*
 * Preference that, on every bind, hands its row to PreferenceStyler for the shared look and, in
 * beta builds only, then sets the AvaCarApp.textBoldThird typeface on it.
 */
package de.daldazo.avacar.ui.views.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import de.daldazo.avacar.AvaCarApp;

import app.core.PreferenceStyler;

/**
 * Info preference with the app's styling.
 */
public class VWInfoPreference extends Preference {

    public VWInfoPreference(Context context) {
        super(context);
    }

    public VWInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VWInfoPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        PreferenceStyler.stylePreference(view, getContext());

        // Runs after stylePreference, so the beta typeface is the last one applied to the row.
        if (AvaCarApp.isBetaBuild()) {
            PreferenceStyler.applyTypeface(view, AvaCarApp.textBoldThird);
        }
    }
}
