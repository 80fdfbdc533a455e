/*
 * Styles category titles in one of two looks, chosen on every bind by
 * AvaCarApp.supportsBackgroundSync. Without background sync, titles use the bold text font at 14sp
 * in dark grey, or in the expandable-list background color in beta builds. With background sync,
 * they use the bold head font at 16sp in grey_300.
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
 * Custom preference category.
 */
public class VWPreferenceCategory extends PreferenceCategory {

    public VWPreferenceCategory(Context context) {
        super(context);
    }

    public VWPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VWPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Both branches look up android.R.id.title, so the bound layout must contain it. The
        // branches share the last three margin values 16, 24 and 8, and differ only in the first,
        // which is 16 here against 0 in the sync branch.
        if (!AvaCarApp.supportsBackgroundSync()) {
            Typeface typeface = AvaCarApp.textBold;
            TextView titleView = view.findViewById(android.R.id.title);
            titleView.setTypeface(typeface);
            if (AvaCarApp.isBetaBuild()) {
                titleView.setTextColor(getContext().getResources().getColor(R.color.vwExpandableListBackground));
            } else {
                titleView.setTextColor(getContext().getResources().getColor(R.color.vwTextDarkGrey));
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            ViewStyler.applyMargins(getContext(), view, 16, 16, 24, 8);
        } else {
            Typeface typeface = AvaCarApp.headBold;
            TextView titleView = view.findViewById(android.R.id.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            titleView.setTypeface(typeface);
            titleView.setTextColor(getContext().getResources().getColor(R.color.grey_300));
            ViewStyler.applyMargins(getContext(), view, 0, 16, 24, 8);
        }
    }
}
