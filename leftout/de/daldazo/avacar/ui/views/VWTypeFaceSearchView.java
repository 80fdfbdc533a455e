/*
 * Restyles a support-library SearchView once it is built: the query field's hint color, typeface
 * and ligatures, the search and close icons, and the text cursor drawable. Each of the three
 * constructors runs the same styling, except inside the layout editor preview. Any exception
 * during styling is caught, so the view keeps whatever default looks were not yet replaced.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.datlib.R;

import de.daldazo.avacar.AvaCarApp;

import java.lang.reflect.Field;

public class VWTypeFaceSearchView extends SearchView {
    public VWTypeFaceSearchView (Context context) {
        super(context);
        // In the editor preview the styling is skipped and the plain SearchView is shown.
        if (isInEditMode()) {
            return;
        }
        applyCustomStyling();
    }

    public VWTypeFaceSearchView (Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        applyCustomStyling();
    }

    public VWTypeFaceSearchView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }
        applyCustomStyling();
    }

    public void clearSearchQuery () {
        // Passing false clears the text without submitting the empty query.
        setQuery("", false);
        clearFocus();
    }

    protected void applyCustomStyling () {
        // All steps share one try block, so the first failing lookup or reflective access skips
        // every later step.
        try {
            EditText searchEditText = findViewById(R.id.search_src_text);
            searchEditText.setHintTextColor(getResources().getColor(de.daldazo.vwconnect.R.color.vwPrimaryBlue));
            searchEditText.setTypeface(AvaCarApp.textRegular);
            // Turns off font ligatures in the query text.
            searchEditText.setFontFeatureSettings("liga off");

            ImageView searchMagIcon = findViewById(R.id.search_button);
            searchMagIcon.setImageDrawable(getContext().getDrawable(de.daldazo.vwconnect.R.drawable.miniicons_search));

            ImageView magIcon = findViewById(R.id.search_mag_icon);
            magIcon.setImageDrawable(this.getContext().getDrawable(de.daldazo.vwconnect.R.drawable.miniicons_search));

            ImageView clearButton = findViewById(R.id.search_close_btn);
            clearButton.setImageDrawable(this.getContext().getDrawable(de.daldazo.vwconnect.R.drawable.miniicons_close));

            // the cursor drawable is only reachable through the private TextView field
            Field cursorFieldHandler = TextView.class.getDeclaredField("mCursorDrawableRes");
            // The field is private, so access must be forced before it can be written.
            cursorFieldHandler.setAccessible(true);
            cursorFieldHandler.set(searchEditText, de.daldazo.vwconnect.R.drawable.cursor);
        } catch (Exception e) {
        }
    }
}
