/*
 * A settings row that pairs a title label with a toggle switch, with its views taken from an
 * inflated layout in initLayout. Switch changes go to an optional listener. The row's own enabled
 * state decides whether the switch can be used and whether an overlay covers it.
 */
package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.core.StyleableAttrs;
import de.daldazo.vwconnect.R;

/**
 * Row switch in the settings menu implementation.
 */

public class LayoutViewSettingsRowSwitch extends AdditionalInfoLayout {

    private TextView headerText;
    private SwitchCompat toggle;
    private View switchOverlay;
    /**
     * May be null; it is read on every switch change, so it can be set or replaced after
     * inflation.
     */
    private CheckedChangeListener checkedChangeListener;

    public LayoutViewSettingsRowSwitch(Context context) {
        super(context);
    }

    public LayoutViewSettingsRowSwitch(Context context,
                                       @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutViewSettingsRowSwitch(Context context,
                                       @Nullable AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LayoutViewSettingsRowSwitch(Context context,
                                       @Nullable AttributeSet attrs,
                                       int defStyleAttr,
                                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        final View view = super.inflateLayout(R.layout.view_pdu_settings_row_switch);
        final TypedArray styles = obtainStyles(StyleableAttrs.settingsRowItem);
        //views
        headerText = (TextView) view.findViewById(R.id.pdu_settings_switch_row_header);
        toggle = (SwitchCompat) view.findViewById(R.id.pdu_settings_switch);
        switchOverlay = view.findViewById(R.id.pdu_settings_switch_disable_overlay);
        // The initial title is the first entry of the settingsRowItem styled attributes;
        // setTitleText can replace it later.
        headerText.setText(styles.getString(0));
        // With no listener set, toggle changes are simply dropped.
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (checkedChangeListener != null) checkedChangeListener.onCheckedChange(isChecked);
        });
        // Matches the switch and overlay to the enabled state the row has when it is inflated.
        updateState();
    }

    public void setChecked(boolean chekedSwitch) {
        // Changing the state here also notifies the listener, as SwitchCompat reports programmatic
        // changes too.
        toggle.setChecked(chekedSwitch);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling also turns the switch on, and disabling turns it off, which notifies the
        // listener when the checked state flips.
        toggle.setChecked(enabled);
        updateState();
    }

    public void setOnCheckedChangedListener(CheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setTitleText(String titleText) {
        headerText.setText(titleText);
    }

    private void updateState() {
        // While disabled, the overlay is shown over the switch. While enabled, it is GONE, so it
        // takes no layout space.
        if (!isEnabled()) {
            toggle.setEnabled(false);
            switchOverlay.setVisibility(VISIBLE);
        } else {
            toggle.setEnabled(true);
            switchOverlay.setVisibility(GONE);
        }
    }

    /**
     * Receives the switch's new checked state.
     */
    public interface CheckedChangeListener {

        void onCheckedChange(boolean value);
    }
}
