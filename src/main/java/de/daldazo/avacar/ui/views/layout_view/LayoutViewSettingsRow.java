/*
 * Builds a settings list row from styled attributes: a title, an optional description and an
 * optional logo, new label and separator. At its right end the row shows a switch, an arrow or an
 * info text; when more than one is asked for, one wins. setupViews reads the attributes, settles
 * which end element wins, wires either the switch or a whole-row click, and applies the enabled
 * colours; the setters change single parts afterwards. Switch changes and row clicks go to the
 * optional listeners, and are dropped while those listeners are null.
 */
package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import de.daldazo.vwconnect.R;

import app.core.AccessibilityHelper;
import app.core.SeparatorHost;
import app.core.StyleableAttrs;
import androidx.core.widget.TextViewCompat;

public class LayoutViewSettingsRow extends BaseLayoutView implements SeparatorHost {

    private TextView titleText, descriptionText, infoText;
    private SwitchCompat settingsSwitch;
    private View separator;
    private ImageView arrow, logo, newLabel;

    private OnCheckedChangedListener checkedChangedListener;
    private OnRowClickListener rowClickListener;

    public LayoutViewSettingsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Recolours every part for the current isEnabled value: disabled greys the logo, texts and
     * arrow and disables the switch, while enabled clears the tints and restores the two enabled
     * text colours. It has to run again after each change of enabled state, which setEnabled does.
     */
    private void applyEnabledState() {
        if (!isEnabled()) {
            logo.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_100),
                    PorterDuff.Mode.SRC_ATOP);
            int textColorDisabled = getContext().getResources().getColor(R.color.list_element_content_disabled);
            titleText.setTextColor(textColorDisabled);
            descriptionText.setTextColor(textColorDisabled);
            settingsSwitch.setEnabled(false);
            arrow.setColorFilter(ContextCompat.getColor(getContext(), R.color.list_element_content_disabled),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            logo.clearColorFilter();
            int textColorTitle = getContext().getResources().getColor(R.color.list_element_content_enabled);
            int textColorDesc = getContext().getResources().getColor(R.color.list_element_description_enabled);
            titleText.setTextColor(textColorTitle);
            descriptionText.setTextColor(textColorDesc);
            settingsSwitch.setEnabled(true);
            arrow.clearColorFilter();
        }
    }

    private void onRowClicked(View v) {
        if (rowClickListener != null)
            rowClickListener.onRowClick(v);
    }

    private void onSwitchChecked(CompoundButton compoundButton, boolean checked) {
        if (checkedChangedListener != null)
            checkedChangedListener.onCheckedChanged(checked);
    }

    /**
     * Hands out the switch itself, so callers can read or change it without going through this
     * row's setters.
     */
    public SwitchCompat getSettingsSwitch() {
        return settingsSwitch;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        View mRootView = inflateLayout(R.layout.view_settings_row_item);
        // Attributes are read by position in the StyleableAttrs.settingsRow array, so each index
        // must match that array's order; booleans fall back to the defaults given, and absent
        // strings come back null.
        TypedArray mStyledAttr = obtainTypedArray(StyleableAttrs.settingsRow);
        String title = mStyledAttr.getString(9);
        String description = mStyledAttr.getString(0);
        boolean switchEnabled = mStyledAttr.getBoolean(8, false);
        boolean arrowEnabled = mStyledAttr.getBoolean(4, true);
        boolean newLabelEnabled = mStyledAttr.getBoolean(6, false);
        String info = mStyledAttr.getString(1);
        int titleStyle = mStyledAttr.getResourceId(10, 0);
        int infoStyle = mStyledAttr.getResourceId(2, 0);
        boolean separatorEnabled = mStyledAttr.getBoolean(7, true);

        titleText = (TextView) mRootView.findViewById(R.id.settings_item_title);
        descriptionText = (TextView) mRootView.findViewById(R.id.settings_item_description);
        settingsSwitch = (SwitchCompat) mRootView.findViewById(R.id.settings_item_switch);
        separator = mRootView.findViewById(R.id.settings_item_separator);
        arrow = (ImageView) mRootView.findViewById(R.id.settings_item_arrow);
        newLabel = (ImageView) mRootView.findViewById(R.id.settings_item_new_label);
        mRootView.findViewById(R.id.settings_disable_overlay);
        logo = (ImageView) mRootView.findViewById(R.id.settings_item_logo);
        infoText = (TextView) mRootView.findViewById(R.id.settings_item_info);

        titleText.setText(title);
        if (titleStyle != 0)
            TextViewCompat.setTextAppearance(titleText, titleStyle);
        if (infoStyle != 0)
            TextViewCompat.setTextAppearance(infoText, infoStyle);
        if (AccessibilityHelper.isEmptyText(description)) {
            descriptionText.setVisibility(GONE);
        } else {
            descriptionText.setText(description);
        }
        infoText.setText(info);
        // A switch row hides the arrow and the new label; without a switch, the switch view is
        // hidden.
        if (switchEnabled) {
            newLabel.setVisibility(GONE);
            arrow.setVisibility(GONE);
            settingsSwitch.setVisibility(VISIBLE);
        } else {
            settingsSwitch.setVisibility(GONE);
        }

        if (!arrowEnabled) {
            arrow.setVisibility(GONE);
        }

        // newLabel is null-checked here and in setLabelIconVisibility, unlike the other child
        // views.
        if (!newLabelEnabled && newLabel != null)
            newLabel.setVisibility(View.GONE);

        // Non-empty info text outranks both switch and arrow, hiding them even when the switch
        // attribute is set; this block runs after the switch block so that it can override it.
        if (!AccessibilityHelper.isEmptyText(infoText.getText().toString())) {
            arrow.setVisibility(GONE);
            settingsSwitch.setVisibility(GONE);
            infoText.setVisibility(View.VISIBLE);
        }

        // Read before recycle, because the TypedArray must not be used afterwards; a logo replaces
        // the whole text block.
        int logoRes = mStyledAttr.getResourceId(5, 0);
        mStyledAttr.recycle();
        if (logoRes != 0) {
            logo.setImageResource(logoRes);
            logo.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.settings_layout_text).setVisibility(GONE);
        }

        settingsSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onSwitchChecked(compoundButton, checked));
        // Only rows without a visible switch, including rows whose switch the info text hid, get a
        // whole-row click handler; switch rows report through the checked listener instead.
        if (settingsSwitch.getVisibility() != View.VISIBLE) {
            setOnClickListener(v -> onRowClicked(v));
        }
        setSeparatorVisibility(separatorEnabled ? View.VISIBLE : View.GONE);
        // Runs last, so its text colours override any colour set by the text appearances applied
        // above.
        applyEnabledState();
    }

    public void setChecked(boolean checked) {
        settingsSwitch.setChecked(checked);
    }

    public void setDescriptionText(String text) {
        descriptionText.setText(text);
        // Empty text hides the description, just as during setup.
        descriptionText.setVisibility(AccessibilityHelper.isEmptyText(text) ? GONE : VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Also sets the switch to the enabled value; setChecked fires the checked listener when
        // the state actually changes, so disabling a row whose switch is on reports false.
        settingsSwitch.setChecked(enabled);
        applyEnabledState();
    }

    public void setInfoText(String text) {
        // Always shows the info view, even for empty text, and hides the arrow and the switch.
        infoText.setText(text);
        infoText.setVisibility(VISIBLE);
        arrow.setVisibility(GONE);
        settingsSwitch.setVisibility(GONE);
    }

    public void setLabelIconVisibility(boolean enabled) {
        if (newLabel != null)
            newLabel.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        checkedChangedListener = listener;
    }

    public void setOnRowClickListener(OnRowClickListener listener) {
        rowClickListener = listener;
    }

    @Override
    public void setSeparatorVisibility(int visibility) {
        // Ignored when the inflated layout has no separator view.
        if (separator != null)
            separator.setVisibility(visibility);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public interface OnCheckedChangedListener {
        void onCheckedChanged(boolean checked);
    }

    public interface OnRowClickListener {
        void onRowClick(View v);
    }

}
