/*
 * Applies the app's regular typeface, fixed text sizes, colours and a white background to the
 * title and summary TextViews inside a preference row view, looked up by the framework ids
 * android.R.id.title and android.R.id.summary. stylePreference also pins the summary to the right
 * edge and sets margins, stylePreferenceWithNav can append a right-aligned arrow icon, and
 * applyTypeface only swaps fonts. The first two methods dereference both TextViews without null
 * checks, so the view must already contain them, which in practice means calling them after the
 * row layout has been inflated.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

/**
 * Style standard Android Preference objects.
 */
public class PreferenceStyler {

    /**
     * Stylise a standard Android Preference view.
     */
    public static void stylePreference(View view, Context ctx) {

        Typeface typeface = AvaCarApp.textRegular;

        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        // Title colour is picked once from the current enabled state, so a later setEnabled call
        // does not recolour it; the nav variant uses a colour state list instead.
        titleView.setTextColor(view.isEnabled() ? ctx.getResources().getColor(R.color.vwTextDarkGrey) : ctx.getResources().getColor(R.color.vwGreyDark));
        titleView.setTypeface(typeface);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTextColor(ctx.getResources().getColor(R.color.vwTextDarkGrey));
        summaryView.setTypeface(typeface);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // These fresh params replace any layout params the summary had, dropping rules such as
        // "below title" from the inflated layout; -1 is RelativeLayout.TRUE, anchoring the summary
        // to the right edge.
        RelativeLayout.LayoutParams paramsSummaryView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsSummaryView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        summaryView.setLayoutParams(paramsSummaryView);

        view.setBackgroundColor(ctx.getResources().getColor(R.color.vwWhite));

        // Adds margins of 16 left, 4 top, 16 right and 0 bottom around the whole row.
        ViewStyler.applyMargins(ctx, view, 16, 4, 16, 0);
    }
    /**
     * Stylise a standard Android Preference view, optionally adding a navigation arrow.
     */
    public static void stylePreferenceWithNav(View view, Context ctx, boolean hasNavArrow) {
        Typeface typeface = AvaCarApp.textRegular;

        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        // A state-list colour lets the title follow the view's enabled state automatically, unlike
        // the fixed colour chosen in stylePreference.
        titleView.setTextColor(ctx.getResources().getColorStateList(R.color.selector_preference_textview_title_text));
        titleView.setTypeface(typeface);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTextColor(ctx.getResources().getColor(R.color.vwGreyDark));
        summaryView.setTypeface(typeface);
        // The summary is 11sp here, smaller than the 14sp title, so it reads as secondary text.
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);


        // Each call appends a new ImageView, so styling the same row twice adds two arrows.
        if (view instanceof ViewGroup && hasNavArrow) {
            // Nav Arrow
            ImageView nav = new ImageView(ctx);
            // Mirrors the row's enabled state so the selector drawable shows the matching enabled
            // or disabled arrow.
            nav.setEnabled(view.isEnabled());
            nav.setImageResource(R.drawable.selector_preference_imageview_nav);
            RelativeLayout.LayoutParams paramsNavText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsNavText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

            // getDimension returns pixels as a float; the cast truncates, e.g. 23.9 becomes 23,
            // and the arrow is forced square at that size.
            int navIconDimen = (int) ctx.getResources().getDimension(R.dimen.miniicons_size);
            paramsNavText.height = navIconDimen;
            paramsNavText.width = navIconDimen;
            nav.requestLayout();

            ((ViewGroup) view).addView(nav, paramsNavText);
        }

        view.setBackgroundColor(ctx.getResources().getColor(R.color.vwWhite));

    }

    /**
     * Sets the typeface of the preference's title and summary, where the view has them.
     */
    public static void applyTypeface(View view, Typeface typeface) {
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTypeface(typeface);
        }
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView != null) {
            summaryView.setTypeface(typeface);
        }
    }
}
