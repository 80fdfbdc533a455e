/*
 * A compound view that inflates a row holding a Spinner, a description, a left logo image, an
 * optional right icon and separators, all set up from styleable attributes. setupViews reads the
 * typed array, inflates the layout named by attribute 0 (or the default), binds the child views
 * and then applies the description, separators and icons. Two values read at setup, the right
 * icon's visibility and its hide-when-disabled flag, are kept in fields so setEnabled can later
 * show, hide or disable that icon. The public setters use views bound in setupViews.
 */
package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.daldazo.vwconnect.R;

import app.core.StyleableAttrs;

public class LayoutViewSpinner extends BaseLayoutView {

	private View fullSeparator;

	private View separator;

	private ImageView rightIcon;

	private ImageView logoImage;

	private Spinner spinner;

	private TextView descriptionView;

	private View middleSeparator;

	/**
	 * Read from attribute 9 with a default of GONE. setEnabled only changes the right icon when
	 * this is VISIBLE, so an icon hidden by configuration stays hidden after enabling.
	 */
	private int rightIconVisibility;

    private boolean rightIconHidesWhenDisabled;
	
	/**
	 * Tint for the right icon's background. An attribute value of -1 means unset and is replaced
	 * in setupViews by the icon_tint color resource.
	 */
	private int iconTintColor;
	
	/**
	 * Only its sign matters. A negative value, including the default -1, keeps the full-width
	 * separator invisible in setSeparatorVisibility.
	 */
	private int fullSeparatorMargin;
	

	public LayoutViewSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected int getDefaultLayout() {
		return R.layout.layout_additional_info_spinner;
	}

	public ImageView getImageViewRight() {
		return rightIcon;
	}

	public Spinner getSpinnerView() {
		return spinner;
	}
	
	public TextView getTextViewDescription() {
		return descriptionView;
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		// The layout id comes from index 0 of this array, so all attributes are read before
		// inflation.
		TypedArray custom = obtainTypedArray(StyleableAttrs.layoutViewSpinner);
		boolean middle_separator_invisible = custom.getBoolean(7, false);
		final String description = custom.getString(1);
		boolean listSeperatorVisible = custom.getBoolean(8, false);
        rightIconHidesWhenDisabled = custom.getBoolean(2, true);
		rightIconVisibility = custom.getInteger(9, View.GONE);
		int imageId = custom.getResourceId(3, -1);
		int imageRightId = custom.getResourceId(4, -1);
		iconTintColor = custom.getColor(5, -1);
		fullSeparatorMargin = custom.getInteger(6, -1);
		int layout_id = custom.getResourceId(0, getDefaultLayout());
		View view = super.inflateLayout(layout_id);

		middleSeparator = view.findViewById(R.id.layoutAdditionalDataMiddleSeparator);
		spinner = (Spinner) view.findViewById(R.id.layoutAdditionalDataSpinner);
		descriptionView = (TextView) view.findViewById(R.id.layoutAdditionalDataDescription);
		logoImage = (ImageView) view.findViewById(R.id.layoutAdditionalDataImage);
		rightIcon = (ImageView) view.findViewById(R.id.icon_right);
		separator = view.findViewById(R.id.layoutAdditionalDataSeparator);
		fullSeparator = view.findViewById(R.id.full_separator);

		// setSeparatorVisibility reads fullSeparatorMargin, so it must run after that field is set
		// above.
		setDescription(description);
		setSeparatorVisibility(listSeperatorVisible);
	
		// Resource ids are positive, so the -1 default fails this test and the logo is removed
		// from the layout with GONE.
		if (imageId > 0) {
			logoImage.setImageResource(imageId);
		} else {
			logoImage.setVisibility(View.GONE);
		}
		if (rightIcon != null) {
			rightIcon.setVisibility(rightIconVisibility);
			// The image is loaded only when attribute 9 made the icon VISIBLE. With the default
			// GONE, the right-image attribute is ignored.
			if (imageRightId > 0 && rightIcon.getVisibility() == View.VISIBLE) {
				rightIcon.setImageResource(imageRightId);
			}
			if (iconTintColor == -1) {
				iconTintColor = ContextCompat.getColor(getContext(), R.color.icon_tint);
			}
			rightIcon.setBackgroundTintList(ColorStateList.valueOf(iconTintColor));
		}

		// When this flag is set, the description's top margin is zeroed on its existing layout
		// params.
		if (middle_separator_invisible) {
			middleSeparator.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) descriptionView.getLayoutParams();
			lp.topMargin = 0;
		}

	}

	public void setDescription(String description) {
		descriptionView.setText(description);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		logoImage.setEnabled(enabled);
		descriptionView.setEnabled(enabled);
		spinner.setEnabled(enabled);
        // Example: with VISIBLE configured and the hide flag true (its default), disabling sets
        // GONE and re-enabling restores VISIBLE. With the flag false, the icon is only disabled.
        if (rightIcon != null && rightIconVisibility == View.VISIBLE) {
            if (rightIconHidesWhenDisabled) {
                rightIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
            } else {
                rightIcon.setEnabled(enabled);
            }
        }
	}

	public void setImage(int res_id) {
		logoImage.setImageResource(res_id);
	}

	/**
	 * The list separator follows the argument and uses INVISIBLE, so it keeps its space. The full
	 * separator ignores the argument and depends only on the sign of fullSeparatorMargin.
	 */
	public void setSeparatorVisibility(boolean visible) {
		if (separator != null) {
			separator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
		fullSeparator.setVisibility(fullSeparatorMargin < 0 ? View.INVISIBLE : View.VISIBLE);
	}

}
