/*
 * Builds a toolbar for onboarding screens by inflating a back button, a title and a more button
 * into this RelativeLayout, configured from XML attributes. The constructor stores the context and
 * attributes, then runs initViews. initViews reads the attributes, sets visibility, and wires the
 * more button to hide the keyboard and open MoreInformationActivity. The setters let a screen
 * replace the icons, listeners, title and back-button visibility afterwards.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.daldazo.avacar.ui.firststart.MoreInformationActivity;
import de.daldazo.vwconnect.R;

import app.core.VwcLogger;
import app.core.StyleableAttrs;

public class OnboardingToolbar extends RelativeLayout
{
    private static final String TAG = OnboardingToolbar.class.getSimpleName();
    View                        backButtonArea;
    View                        moreButtonArea;

    View               backButton;
    private TextView   titleText;
    Context            context;
    ImageView          moreButton;
    /**
     * Kept so that initViews can read the XML attributes after the constructor has stored them.
     */
    private AttributeSet attributes;

    public OnboardingToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.attributes = attrs;
        initViews();
    }

    /**
     * The keyboard is hidden before the activity starts; the extra "type" is 1 when the flag from
     * attribute index 3 is true, else 0.
     */
    private void onMoreClicked(boolean isConnectIDType, View v) {
        hideKeyboard();
        Intent intent = new Intent();
        intent.setClass(this.context, MoreInformationActivity.class);
        intent.putExtra("type", isConnectIDType ? 1 : 0);
        this.context.startActivity(intent);
    }

    private void hideKeyboard() {
        // Searches the whole view hierarchy for the focused view, so a text field anywhere on the
        // screen loses its keyboard; when nothing has focus, nothing happens.
        View focusedView = getRootView().findFocus();
        if (focusedView != null) {
            ((InputMethodManager)this.context.getSystemService("input_method")).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    public void initViews()
    {

        // Attaches to this layout; each call adds another copy of the children, and the
        // constructor runs it once.
        View layout = LayoutInflater.from(context)
                                    .inflate(R.layout.layout_more_button, this, true);
        // Attributes are read by index: 0 is back-button visibility (default true), 1 is
        // more-button visibility (default true), 2 is the title text and 3 is the type flag
        // (default false).
        TypedArray ta = context.obtainStyledAttributes(attributes, StyleableAttrs.styleableAttrs16);
        boolean isMoreButtonVisible = ta.getBoolean(1, true);
        boolean isBackButtonVisible = ta.getBoolean(0, true);
        boolean typeFlag = ta.getBoolean(3, false);
        String titleText = ta.getString(2);
        ta.recycle();
        VwcLogger.debug(TAG, "Onboarding Toolbar Layout inflated : " + isBackButtonVisible);

        moreButtonArea = layout.findViewById(R.id.button_more_area);
        moreButton = layout.findViewById(R.id.button_more);
        backButton = layout.findViewById(R.id.button_back);
        backButtonArea = layout.findViewById(R.id.button_back_area);
        this.titleText = layout.findViewById(R.id.title_text);
        // INVISIBLE keeps the back button's space, and disabling it stops clicks on the icon; the
        // back area stays enabled here.
        backButton.setVisibility(isBackButtonVisible ? View.VISIBLE:View.INVISIBLE);
        backButton.setEnabled(isBackButtonVisible);
        // An empty or absent title leaves the title view with whatever visibility the layout gives
        // it.
        if (!TextUtils.isEmpty(titleText)) {
            this.titleText.setText(titleText);
            this.titleText.setVisibility(View.VISIBLE);
        }

        if (isMoreButtonVisible)
        {
            // The area and the icon share one listener, so a tap on either opens the info screen.
            View.OnClickListener listener = (v -> onMoreClicked(typeFlag, v));
            moreButtonArea.setOnClickListener(listener);
            moreButton.setOnClickListener(listener);
        } else {
            // Only the icon is hidden, with GONE; the area stays in place but gets no listener.
            moreButton.setVisibility(View.GONE);
        }

    }

    /**
     * Requires the back button view to be an ImageView; otherwise the cast throws
     * ClassCastException.
     */
    public void setBackButtonImageDrawable(Drawable drawable)
    {
        ((ImageView) backButton).setImageDrawable(drawable);
    }

    /**
     * Set on the area, not the icon; this class gives the icon no listener.
     */
    public void setBackButtonListener(View.OnClickListener listener)
    {
        backButtonArea.setOnClickListener(listener);
    }

    /**
     * Enables the views only for VISIBLE, so INVISIBLE and GONE both block clicks on the icon and
     * on its area.
     */
    public void setBackButtonVisibility(int visibility)
    {
        backButton.setVisibility(visibility);
        backButton.setEnabled(visibility == View.VISIBLE);
        backButtonArea.setEnabled(visibility == View.VISIBLE);
    }

    public void setMoreButtonImage(Drawable drawable)
    {
        moreButton.setImageDrawable(drawable);
    }

    /**
     * Replaces the default info-screen listener on both the icon and the area.
     */
    public void setMoreButtonListener(View.OnClickListener listener)
    {
        moreButton.setOnClickListener(listener);
        moreButtonArea.setOnClickListener(listener);
    }

    public void setTitleText(String str)
    {
        this.titleText.setText(str);
    }
}
