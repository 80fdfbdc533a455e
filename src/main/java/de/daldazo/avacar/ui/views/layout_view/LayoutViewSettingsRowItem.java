/*
 * Shows a clickable settings row with a header text and an optional arrow. setupViews inflates the
 * layout, reads the arrow flag and the title from the settingsRowItem attributes, makes the whole
 * row clickable and applies the enabled colours. setEnabled applies those colours again whenever
 * the state changes.
 */
package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.daldazo.vwconnect.R;

import app.core.StyleableAttrs;

public class LayoutViewSettingsRowItem extends BaseLayoutView {

    /**
     * Read once from the attributes during setup; no setter changes it later.
     */
    private boolean arrowVisible;
    private TextView headerText;
    private ImageView arrow;
    private OnRowClickListener rowClickListener;

    public LayoutViewSettingsRowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Disabled greys the header and tints the arrow; enabled restores the enabled text colour and
     * clears the tint.
     */
    private void applyEnabledState() {
        if (!isEnabled()) {
            int textColorDisabled = getContext().getResources().getColor(R.color.list_element_content_disabled);
            headerText.setTextColor(textColorDisabled);
            arrow.setColorFilter(ContextCompat.getColor(getContext(), R.color.list_element_content_disabled),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            int textColorTitle = getContext().getResources().getColor(R.color.list_element_content_enabled);
            headerText.setTextColor(textColorTitle);
            arrow.clearColorFilter();
        }
    }

    /**
     * Clicks are dropped while no listener is set.
     */
    private void onRowClicked(View v) {
        if (rowClickListener != null)
            rowClickListener.onRowClick(v);
    }

    private void setViews(String title) {
        arrow.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
        headerText.setText(title);
        applyEnabledState();
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        View rootView = inflateLayout(R.layout.view_pdu_settings_row_item);
        // Read by position: index 2 is the arrow flag, visible by default, and index 0 is the
        // title, so both must match the styleable array's order.
        TypedArray styledAttrs = obtainTypedArray(StyleableAttrs.settingsRowItem);
        arrowVisible = styledAttrs.getBoolean(2, true);

        headerText = (TextView) rootView.findViewById(R.id.pdu_settings_item_row_header);
        arrow = (ImageView) rootView.findViewById(R.id.pdu_settings_item_row_arrow);

        // The whole row is clickable, whether or not the arrow is shown.
        setOnClickListener(v -> onRowClicked(v));
        setViews(styledAttrs.getString(0));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Colours are applied after the base class stores the new state, because applyEnabledState
        // reads it through isEnabled.
        super.setEnabled(enabled);
        applyEnabledState();
    }

    public void setOnRowClickListener(OnRowClickListener listener) {
        rowClickListener = listener;
    }

    public void setTitleText(String title) {
        headerText.setText(title);
    }

    public interface OnRowClickListener {
        void onRowClick(View v);
    }

}
