/*
 * Styles a preference category's title row each time the list binds it: bold app typeface, dark
 * grey color, 14sp size, then margins through ViewStyler. The title styling matches the non-sync
 * branch of VWPreferenceCategory, but here 0 is passed instead of 16 and 8 as the second and
 * fourth margin values.
 */
package de.daldazo.avacar.ui.views.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import app.core.ViewStyler;

/**
 * Custom empty category for preferences.
 */
public class VWEmptyPreferenceCategory extends PreferenceCategory {

    public VWEmptyPreferenceCategory(Context context) {
        super(context);
    }

    public VWEmptyPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VWEmptyPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        Typeface typeface = AvaCarApp.textBold;

        // The bound layout must contain android.R.id.title, because the setters below run on the
        // result without a check.
        TextView titleView = view.findViewById(android.R.id.title);
        titleView.setTypeface(typeface);
        titleView.setTextColor(getContext().getResources().getColor(R.color.vwTextDarkGrey));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        ViewStyler.applyMargins(getContext(), view, 16, 0, 24, 0);
    }
}
