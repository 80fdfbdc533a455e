/*
 * A compound view that inflates a row with a title, a description, a left logo, a right mini icon,
 * a "new" eyecatcher and separators, configured in setupViews from styleable attributes.
 * setupViews first inflates the layout whose id is at attribute 0, then binds the children. After
 * that it applies the texts, the icon precedence, the full-separator margins and the right icon's
 * size and tint. The getters and setters work on these bound children afterwards.
 * keepRightIconWithEyecatcher, read at setup, decides how setNewEyecatcherVisible treats the right
 * icon.
 */
package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

import app.core.StyleableAttrs;
import androidx.core.widget.ImageViewCompat;

public class LayoutViewTextInfoImage extends BaseLayoutView {

	private View newEyecatcher;
	private View separator;
	private View fullSeparator;
	private TextView titleView;
	private TextView descriptionView;
	private ImageView logoImage;
	private ImageView rightIcon;
	/**
	 * Mini icon resource from attribute 4. When positive, it wins over the resource at attribute
	 * 3.
	 */
	private int miniiconResId;
	private View middleSeparator;

    /**
     * Read from attribute 10, default false. Only setNewEyecatcherVisible consults it.
     */
    private boolean keepRightIconWithEyecatcher;


	public LayoutViewTextInfoImage(Context context) {
		super(context);
	}

	public LayoutViewTextInfoImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * findViewById returns null when the inflated layout has no separator, hence the check.
	 */
	private void setSeparatorVisible(boolean visible) {
		if (separator != null) {
			separator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setFullSeparatorVisible(boolean visible) {
		if (null != fullSeparator) {
			fullSeparator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	protected int getDefaultLayout() {
		return R.layout.layout_additional_info_with_image_right;
	}

	public String getDescriptionText() {
		return getTextViewDescription().getText().toString();
	}

	public ImageView getImageViewLogo() {
		return logoImage;
	}

	public ImageView getImageViewRight() {
		return rightIcon;
	}

	public TextView getTextView() {
		return getTextViewTitle();
	}

	public TextView getTextViewDescription() {
		return descriptionView;
	}

	public TextView getTextViewTitle() {
		return titleView;
	}

	public String getTitleText() {
		return getTextViewTitle().getText().toString();
	}

	@Override
	public void setupViews() {
		super.setupViews();
		TypedArray custom = obtainTypedArray(StyleableAttrs.layoutViewTextInfoImage);
		// Inflation happens before the other attributes are read, because the layout id itself
		// comes from index 0.
		int layout_id = custom.getResourceId(0, getDefaultLayout());
		View view = super.inflateLayout(layout_id);

		boolean middle_separator_invisible = custom.getBoolean(11, false);
		final String title = custom.getString(13);
		final String description = custom.getString(1);
		boolean listSeperatorVisible = custom.getBoolean(12, false);
        keepRightIconWithEyecatcher = custom.getBoolean(10, false);
		int imageId = custom.getResourceId(2, -1);
		int miniIconId = custom.getResourceId(3, -1);
		miniiconResId = custom.getResourceId(4, -1);
		// The default -1 leaves the full separator exactly as it was inflated.
		int fullSeparatorType = custom.getInteger(9, -1);
		int miniiconTint = custom.getColor(8,-1);
		
		middleSeparator = view.findViewById(R.id.layoutAdditionalDataMiddleSeparator);
		titleView = (TextView) view.findViewById(R.id.layoutAdditionalTextView);
		descriptionView = (TextView) view.findViewById(R.id.layoutAdditionalDataDescription);
		logoImage = (ImageView) view.findViewById(R.id.layoutAdditionalDataImage);
		rightIcon = (ImageView) view.findViewById(R.id.layoutAdditionalImageRight);
		newEyecatcher = view.findViewById(R.id.newEyecatcher);
		separator = view.findViewById(R.id.layoutAdditionalDataSeparator);
		fullSeparator = view.findViewById(R.id.full_separator);
		
		setSeparatorVisible(listSeperatorVisible);
		titleView.setText(title);
		descriptionView.setText(description);
		this.setImageLogo(imageId);
		// Precedence is attribute 4, then attribute 3, otherwise the right icon is GONE. Example:
		// attribute 4 unset (-1) and attribute 3 positive shows attribute 3's image.
		if (miniiconResId > 0) {
			this.setMiniicon(miniiconResId);
		} else if (miniIconId > 0) {
			this.setMiniicon(miniIconId);
		} else {
			rightIcon.setVisibility(View.GONE);
		}

		// Type 1 gives zero margin at both ends. Type 2 sets only the start margin, from the
		// separator padding dimension, and leaves the end margin from the layout. Any other
		// non-negative type, including 0, uses full_separator_margin at both ends.
		if (fullSeparatorType >= 0) {
			fullSeparator.setVisibility(View.VISIBLE);
			int margin=0;
			// type 1: no margin, type 2: start margin only
			switch (fullSeparatorType) {
			case 1: break;
			case 2: margin = getResources().getDimensionPixelOffset(R.dimen.my_volkswagen_separator_padding);break;
			default:
				margin = getResources().getDimensionPixelOffset(R.dimen.full_separator_margin);
				break;
			}
			RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams) fullSeparator.getLayoutParams();
			lp.setMarginStart(margin);
			if (fullSeparatorType !=2) {
				lp.setMarginEnd(margin);
			}
			// Reassigning the params makes the changed margins take effect in layout.
			fullSeparator.setLayoutParams(lp);
		}

		if (middle_separator_invisible) {
			middleSeparator.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) descriptionView.getLayoutParams();
			lp.topMargin = 0;
		}
		// -1 means unset. Otherwise the drawable is tinted through a color filter.
		if (miniiconTint!=-1) {
			rightIcon.setColorFilter(miniiconTint);
		}
		
		// Width and height are applied independently. Only a positive pixel size replaces the
		// layout's value, so the -1 default keeps the inflated size.
		int rightIconWidth = custom.getDimensionPixelSize(7,-1);
		if (rightIconWidth>0){
			ViewGroup.LayoutParams lp = rightIcon.getLayoutParams();
			lp.width = rightIconWidth;
			rightIcon.setLayoutParams(lp);
		}
		
		int rightIconHeight = custom.getDimensionPixelSize(5,-1);
		if (rightIconHeight>0){
			ViewGroup.LayoutParams lp = rightIcon.getLayoutParams();
			lp.height = rightIconHeight;
			rightIcon.setLayoutParams(lp);
		}
		
		// Attribute 6 sets an image tint list. It is applied after any color filter from attribute
		// 8, and both stay in effect when both are given.
		int rightIconColor = custom.getColor(6,-1);
		if (rightIconColor!=-1){
			ImageViewCompat.setImageTintList(rightIcon, ColorStateList.valueOf(rightIconColor));
		}
	}

	public void setDescriptionText(String description) {
		descriptionView.setText(description);
	}

	/**
	 * Disabling also makes the title non-clickable. The right icon is disabled here but never
	 * hidden.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		titleView.setEnabled(enabled);
		descriptionView.setEnabled(enabled);
		titleView.setClickable(enabled);
		logoImage.setEnabled(enabled);
		rightIcon.setEnabled(enabled);
	}

	/**
	 * A non-positive id hides the logo with GONE. A positive one shows it again, so this can
	 * restore a logo hidden at setup.
	 */
	public void setImageLogo(int res_id) {
		if (res_id > 0) {
			logoImage.setImageResource(res_id);
			logoImage.setVisibility(View.VISIBLE);
		} else {
			logoImage.setVisibility(View.GONE);
		}
	}

    /**
     * @deprecated Use {@link #setMiniiconVisibility(int)}
     */
	@Deprecated
    public void setImageViewRightVisibility(int visibility) {
		setMiniiconVisibility(visibility);
	}
	
	public void setMiniicon(int res_id) {
		rightIcon.setImageResource(res_id);
	}
	
	public void setMiniiconClickListener(OnClickListener l){
		rightIcon.setOnClickListener(l);
	}
	
	public void setMiniiconVisibility(int visibility) {
		rightIcon.setVisibility(visibility);
	}

	/**
	 * A hidden eyecatcher uses INVISIBLE and keeps its space. With the keep flag false, the right
	 * icon becomes INVISIBLE for either argument. With the flag true, the icon takes the opposite
	 * state: visible while the eyecatcher is hidden.
	 */
	public void setNewEyecatcherVisible(boolean visible) {
		newEyecatcher.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		if (!keepRightIconWithEyecatcher) {
			rightIcon.setVisibility(visible ? View.INVISIBLE : View.INVISIBLE);
		} else {
			rightIcon.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		}

	}

	/**
	 * Same effect as setTitleText.
	 */
	public void setText(String title) {
		setTitleText(title);
	}

	public void setTitleText(String title) {
		getTextViewTitle().setText(title);
	}

}
