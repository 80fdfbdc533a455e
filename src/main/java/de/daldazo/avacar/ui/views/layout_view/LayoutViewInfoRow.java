/*
 * Builds a settings-style row from view_info_row_item with a title, an optional description, an
 * optional logo, and a trailing slot showing a switch, an arrow or an info text. setupViews reads
 * infoRowAttrs, fills the views and then settles the trailing slot, where a non-empty info text
 * takes precedence over both switch and arrow. Switch changes and row taps go to listeners kept in
 * fields, so they can be registered after setup. The row tap listener is installed only when the
 * switch ends up not visible. updateEnabledState recolors the row from isEnabled() at the end of
 * setup and on each setEnabled call.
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

public class LayoutViewInfoRow extends BaseLayoutView implements SeparatorHost
{
	private OnCheckedChangedListener checkedListener;
	private View separator;
	private OnRowClickListener rowClickListener;
	private TextView descriptionText, titleText, infoText;
	private ImageView logo, arrow;
	private SwitchCompat settingsSwitch;

	public LayoutViewInfoRow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Disabled: the logo gets a grey_100 tint, the title, description and arrow get the disabled
	 * content color, and the switch is disabled. Enabled: the filters are cleared and the
	 * description gets its own enabled color, separate from the title's. The info text keeps its
	 * color in both states.
	 */
	private void updateEnabledState()
	{
		if (!isEnabled())
		{
			logo.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_100), PorterDuff.Mode.SRC_ATOP);
			int color = getContext().getResources().getColor(R.color.list_element_content_disabled);
			titleText.setTextColor(color);
			descriptionText.setTextColor(color);
			settingsSwitch.setEnabled(false);
			arrow.setColorFilter(ContextCompat.getColor(getContext(),
					R.color.list_element_content_disabled), PorterDuff.Mode.SRC_ATOP);
		}
		else
		{
			logo.clearColorFilter();
			int color = getContext().getResources().getColor(R.color.list_element_content_enabled);
			int descColor = getContext().getResources().getColor(R.color.list_element_description_enabled);
			titleText.setTextColor(color);
			descriptionText.setTextColor(descColor);
			settingsSwitch.setEnabled(true);
			arrow.clearColorFilter();
		}
	}

	/**
	 * Reads rowClickListener at tap time, so a listener registered after setup is still used; with
	 * none registered, the tap is ignored.
	 */
	private void onRowClick(View v)
	{
		if (rowClickListener != null)
		{
			rowClickListener.onRowClick(v);
		}
	}

	/**
	 * Only the new checked state is forwarded; the button argument is dropped, and nothing happens
	 * without a listener.
	 */
	private void onSwitchChanged(CompoundButton view, boolean isChecked)
	{
		if (checkedListener != null)
		{
			checkedListener.onCheckedChanged(isChecked);
		}
	}

	public SwitchCompat getSettingsSwitch()
	{
		return settingsSwitch;
	}

	@Override
	protected void setupViews()
	{
		super.setupViews();
		View childView = super.inflateLayout(R.layout.view_info_row_item);

		TypedArray typedArray = obtainTypedArray(StyleableAttrs.infoRowAttrs);
		String title = typedArray.getString(9);
		String description = typedArray.getString(0);
		// When their attributes are absent, the switch defaults to hidden while the arrow and the
		// separator default to shown.
		boolean showSwitch = typedArray.getBoolean(8, false);
		boolean showArrow = typedArray.getBoolean(4, true);
		String infoText = typedArray.getString(1);
		int textAppearance = typedArray.getResourceId(10, 0);
		int infoAppearance = typedArray.getResourceId(2, 0);
		boolean showSeparator = typedArray.getBoolean(7, true);

		titleText = childView.findViewById(R.id.settings_item_title);
		descriptionText = childView.findViewById(R.id.settings_item_description);
		settingsSwitch = childView.findViewById(R.id.settings_item_switch);
		separator = childView.findViewById(R.id.settings_item_separator);
		arrow = childView.findViewById(R.id.settings_item_arrow);
		childView.findViewById(R.id.settings_disable_overlay);
		logo = childView.findViewById(R.id.settings_item_logo);
		this.infoText = childView.findViewById(R.id.settings_item_info);

		titleText.setText(title);
		if (textAppearance != 0)
		{
			TextViewCompat.setTextAppearance(titleText, textAppearance);
		}
		if (infoAppearance != 0)
		{
			TextViewCompat.setTextAppearance(this.infoText, infoAppearance);
		}
		// An empty description hides its view; setDescriptionText shows it again for a non-empty text.
		if (AccessibilityHelper.isEmptyText(description))
		{
			descriptionText.setVisibility(View.GONE);
		}
		else
		{
			descriptionText.setText(description);
		}
		this.infoText.setText(infoText);

		// Trailing-slot trace: showSwitch removes the arrow, otherwise the switch becomes
		// INVISIBLE and still takes its space; showArrow=false then removes the arrow. A non-empty
		// info text overrides both, so showSwitch=true with info "On" leaves only the info text
		// visible.
		if (showSwitch)
		{
			arrow.setVisibility(View.GONE);
		}
		else
		{
			settingsSwitch.setVisibility(View.INVISIBLE);
		}

		if (!showArrow)
		{
			arrow.setVisibility(View.GONE);
		}

		if (!AccessibilityHelper.isEmptyText(this.infoText.getText().toString()))
		{
			arrow.setVisibility(View.GONE);
			settingsSwitch.setVisibility(View.INVISIBLE);
			this.infoText.setVisibility(View.VISIBLE);
		}

		int logoId = typedArray.getResourceId(5, 0);

		// When a logo is given it is shown and the whole settings_layout_text view is set to GONE.
		if (logoId != 0)
		{
			logo.setImageResource(logoId);
			logo.setVisibility(View.VISIBLE);
			childView.findViewById(R.id.settings_layout_text).setVisibility(View.GONE);
		}

		settingsSwitch.setOnCheckedChangeListener((view, isChecked) -> onSwitchChanged(view, isChecked));

		// Checked after the trailing slot is settled, so a row whose switch was made invisible by
		// an info text still gets the row tap listener.
		if (settingsSwitch.getVisibility() != View.VISIBLE)
		{
			setOnClickListener(v -> onRowClick(v));
		}

		setSeparatorVisibility(showSeparator ? View.VISIBLE : View.GONE);

		// Applies the enabled or disabled colors once the views have been looked up.
		updateEnabledState();
	}

	public void setChecked(boolean checked)
	{
		settingsSwitch.setChecked(checked);
	}

	public void setDescriptionText(String descriptionText)
	{
		this.descriptionText.setText(descriptionText);
		this.descriptionText.setVisibility(AccessibilityHelper.isEmptyText(descriptionText) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		settingsSwitch.setChecked(enabled);
		updateEnabledState();
	}

	/**
	 * Shows the info text even when the text is empty, and removes the arrow and hides the switch,
	 * matching the precedence used in setupViews.
	 */
	public void setInfoText(String text)
	{
		infoText.setText(text);
		infoText.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.GONE);
		settingsSwitch.setVisibility(View.INVISIBLE);
	}

	public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener)
	{
		checkedListener = onCheckedChangedListener;
	}

	public void setOnRowClickListener(OnRowClickListener onRowClickListener)
	{
		rowClickListener = onRowClickListener;
	}

	@Override
	public void setSeparatorVisibility(int visibility)
	{
		// Null-checked because the layout may not contain the separator view.
		if (separator != null)
		{
			separator.setVisibility(visibility);
		}
	}

	public void setTitleText(String title)
	{
		titleText.setText(title);
	}

	public void setTitleTextColor(int colorId)
	{
		// Expects a color resource id, which is resolved here, not a color value.
		titleText.setTextColor(getContext().getResources().getColor(colorId));
	}

	public interface OnCheckedChangedListener
	{
		void onCheckedChanged(boolean isChecked);
	}

	public interface OnRowClickListener
	{
		void onRowClick(View view);
	}
}
