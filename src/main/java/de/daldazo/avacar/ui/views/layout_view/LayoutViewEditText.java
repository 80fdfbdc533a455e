/*
 * Wraps an EditText in an inflated row that also holds a description label, an optional logo
 * image, an optional small icon in its own container, an optional separator and an optional glass
 * overlay. setupViews reads the editTextAttrs styled attributes, inflates the layout named at
 * index 1 (or getDefaultLayout), looks up the child views and applies sizes, colors, texts and
 * visibilities from those attributes. Taps on the root layout go to onEditTextClick, which focuses
 * the field and opens the soft keyboard. setOnClickListener and setOnLongClickListener replace
 * that routing and change the field's clickable and focusable flags. The glass overlay follows the
 * field's enabled state only after setOverlayOnDisabled(true).
 */
package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.views.VWTypeFaceEditText;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import androidx.core.widget.ImageViewCompat;
import app.core.StyleableAttrs;

public class LayoutViewEditText extends BaseLayoutView {

	private EditText editText;
	private TextView descriptionView;
	private ImageView image;
	private View miniiconContainer;
	private ImageView miniicon;
	private View rootLayout;
	/**
	 * Overlay view from the layout; it is null when the inflated layout has no view with that id,
	 * and each use here checks for that.
	 */
	private View glass;
	/**
	 * While false, setGlassVisibility does nothing, so the overlay keeps whatever visibility the
	 * layout gave it.
	 */
	private boolean overlayOnDisabled = false;

	public LayoutViewEditText(Context context) {
		super(context);
	}

	public LayoutViewEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setGlassVisibility(boolean visible) {
		if (glass != null && overlayOnDisabled) {
			glass.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Runs for taps on the root layout. The three checks make the tap a no-op once the field is
	 * disabled, or once setOnClickListener has made it non-clickable and non-focusable. Otherwise
	 * the tap focuses the field, fires the field's own click listener and asks the input method to
	 * show the keyboard implicitly.
	 */
	private void onEditTextClick(View v) {
		if (editText.isClickable() && editText.isFocusable() && editText.isEnabled()) {
			editText.requestFocus();
			editText.callOnClick();
			InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public void clearFocus() {
		// Focus may sit on the inner field rather than on this view, so it is cleared there as
		// well.
		super.clearFocus();
		getEditText().clearFocus();
	}

	protected int getDefaultLayout() {
		return R.layout.layout_additional_info_text_with_description;
	}

	public TextView getDescriptionTextView() {
		return descriptionView;
	}

	public EditText getEditText() {
		return editText;
	}

	public Editable getText() {
		return editText.getText();
	}

	/**
	 * Returns the same view as getDescriptionTextView.
	 */
	public TextView getTextViewDescription() {
		return descriptionView;
	}

	/**
	 * Passes the flag straight to setBackgroundHidden, so true hides the field's background;
	 * fields of other types are left unchanged.
	 */
	public void setEditTextEditable(boolean isEditable) {
		if (getEditText() instanceof VWTypeFaceEditText) {
			((VWTypeFaceEditText) getEditText()).setBackgroundHidden(isEditable);
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setFocusableInTouchMode(true);
		TypedArray a = obtainTypedArray(StyleableAttrs.editTextAttrs);
		// Index 1 may name a replacement layout, and without it the default layout is inflated.
		// Later steps use the image, miniicon, field, description, miniicon container and root
		// views without null checks.
		View childView = super.inflateLayout(a.getResourceId(1, getDefaultLayout()));

		image = childView.findViewById(R.id.layoutAdditionalDataImage);
		miniicon = childView.findViewById(R.id.miniicon);
		editText = childView.findViewById(R.id.layoutAdditionalDataEditText);
		descriptionView = childView.findViewById(R.id.layoutAdditionalDataDescription);
		miniiconContainer = childView.findViewById(R.id.layoutcontainer_miniicon);
		glass = childView.findViewById(R.id.glass);

		// image logo
		int resImage = a.getResourceId(4, -1);

		// size of image
		int widthImage = a.getDimensionPixelSize(7, -1);
		int heightImage = a.getDimensionPixelSize(5, -1);
		int widthImageContainer = a.getDimensionPixelSize(6, -1);

		// additional top margin of edittext
		int widthEditText = a.getDimensionPixelOffset(16, 0);

		// color of edittext
		int colorEditText = a.getColor(15, 0);

		// minicon stuff
		int widthMinicon = a.getDimensionPixelSize(12, -1);
		int heightMinicon = a.getDimensionPixelSize(10, -1);
		int colorMinicon = a.getColor(11, -1);

		// set width/height of image
		if (widthImage > -1) {
			// Sizes above -1 count as set, so a width of 0 is applied and collapses the image,
			// whereas the miniicon below only takes sizes above 0.
			ViewGroup.LayoutParams params = image.getLayoutParams();
			params.width = widthImage;
			image.setLayoutParams(params);
		}
		if (heightImage > -1) {
			ViewGroup.LayoutParams params = image.getLayoutParams();
			params.height = heightImage;
			image.setLayoutParams(params);
		}
		// The container width is applied only when the REDESIGN feature's conditions hold and the
		// layout has the container.
		if (widthImageContainer > -1 && Feature.REDESIGN.checkConditions()) {
			View imageContainer = childView.findViewById(R.id.layoutAdditionalDataImageContainer);
			if (imageContainer != null) {
				ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
				params.width = widthImageContainer;
				imageContainer.setLayoutParams(params);
			}
		}

		// set text color of edittext
		if (colorEditText != 0) {
			// A color of 0 is treated as unset, leaving the layout's text color in place.
			editText.setTextColor(colorEditText);
		}

		// image logo
		if (resImage > 0) {
			// A positive resource id shows the logo; otherwise both the image and its container
			// are set to GONE.
			setImageLogo(resImage);
		} else {
			image.setVisibility(View.GONE);
			View imageContainer = childView.findViewById(R.id.layoutAdditionalDataImageContainer);
			if (imageContainer != null) {
				imageContainer.setVisibility(View.GONE);
			}
		}

		// top margin of edittext
		if (widthEditText != 0) {
			// The offset read at index 16 is added to the margin the layout already set: 8 px on
			// top of 4 px gives 12 px.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
			params.topMargin += widthEditText;
		}

		// set minicon stuff

		int resMinicon = a.getResourceId(9, -1);
		// Without a positive icon id the whole container is hidden, but the sizes and tint below
		// are still applied to the icon inside it.
		if (resMinicon > 0) {
			miniicon.setImageResource(resMinicon);
		} else {
			miniiconContainer.setVisibility(View.GONE);
		}

		if (widthMinicon > 0) {
			ViewGroup.LayoutParams params = miniicon.getLayoutParams();
			params.width = widthMinicon;
			miniicon.setLayoutParams(params);
		}

		if (heightMinicon > 0) {
			ViewGroup.LayoutParams params = miniicon.getLayoutParams();
			params.height = heightMinicon;
			miniicon.setLayoutParams(params);
		}

		// -1 means no tint attribute; any other color becomes a single-state tint list on the
		// miniicon.
		if (colorMinicon != -1) {
			ImageViewCompat.setImageTintList(miniicon, ColorStateList.valueOf(colorMinicon));
		}

		String text = a.getString(14);
		String hintText = a.getString(2);
		String description = a.getString(3);
		int fontType = a.getInt(17, -1);

		// The string at index 14 fills the field and the one at index 3 becomes its hint, while
		// the string at index 2 goes to the description label.
		editText.setText(text);
		editText.setHint(description);

		descriptionView.setText(hintText);

		// The font type is applied only when one is given, the app does not support background
		// sync, and the label is a VWTypeFaceTextView.
		if (fontType >= 0 && !AvaCarApp.supportsBackgroundSync()) {
			if (descriptionView instanceof VWTypeFaceTextView) {
				((VWTypeFaceTextView) descriptionView).setFontType(fontType);
			}
		}

		// The integer is passed on unchanged as a View visibility constant, and defaults to GONE
		// when the attribute is absent.
		int showSeparatorValue = a.getInt(13, View.GONE);
		setSeparatorVisibility(showSeparatorValue);


		rootLayout = childView.findViewById(R.id.layout_root);
		// Only the root layout gets this tap routing; setOnClickListener later replaces it.
		rootLayout.setOnClickListener(v -> onEditTextClick(v));

	}

	/**
	 * Takes effect at once against the field's current enabled state, so it may be called before
	 * or after setEditTextEnabled.
	 */
	public void setOverlayOnDisabled(boolean overlay) {
		overlayOnDisabled = overlay;
		setGlassVisibility(!getEditText().isEnabled());
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		// Copies the flag to the root and the field; a non-clickable field makes onEditTextClick
		// ignore taps.
		rootLayout.setClickable(clickable);
		editText.setClickable(clickable);
	}

	public void setDescription(String description) {
		descriptionView.setText(description);
	}

	/**
	 * Besides enabling the field, this shows the glass while the field is disabled (only after
	 * setOverlayOnDisabled(true)) and, for a VWTypeFaceEditText, sets it editable to match.
	 */
	public void setEditTextEnabled(boolean isEnabled) {
		getEditText().setEnabled(isEnabled);
		setGlassVisibility(!isEnabled);
		if (getEditText() instanceof VWTypeFaceEditText) {
			((VWTypeFaceEditText) getEditText()).setEditable(isEnabled);
		}
	}

	public void setEllipsizeContent(TextUtils.TruncateAt stype) {
		// Guarded because the field exists only after setupViews has inflated the layout.
		if (editText != null) {
			editText.setEllipsize(stype);
		}
	}

	public void setFilters(InputFilter[] filters) {
		editText.setFilters(filters);
	}

	public void setImageLogo(int resImage) {
		// Makes the image visible again in case setupViews hid it for lack of a logo attribute;
		// the container's visibility is not changed here.
		if (image.getVisibility() != View.VISIBLE) {
			image.setVisibility(View.VISIBLE);
		}
		image.setImageResource(resImage);
	}


	public void setInputType(int inputType) {
		editText.setInputType(inputType);
	}

	public void setMiniiconClickListener(OnClickListener listener) {
		miniiconContainer.setOnClickListener(listener);
	}

	public void setMiniiconVisibility(int visibility) {
		miniiconContainer.setVisibility(visibility);
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		// Replaces the root's tap routing, so onEditTextClick no longer runs. The field becomes
		// non-focusable and non-clickable, so taps on it reach the listener instead of opening the
		// keyboard. The same listener also goes on the miniicon container and the glass, replacing
		// any miniicon listener set earlier.
		findViewById(R.id.layout_root).setOnClickListener(onClickListener);
		editText.setOnClickListener(onClickListener);
		editText.setFocusable(false);
		editText.setClickable(false);
		miniiconContainer.setOnClickListener(onClickListener);
		if (glass != null) {
			glass.setOnClickListener(onClickListener);
		}
	}

	public void setOnClickListenerOnMiniicon(OnClickListener onClickListener) {
		miniiconContainer.setOnClickListener(onClickListener);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
		// Makes the field focusable and clickable again, so calling this after setOnClickListener
		// reverses that method's flags on the field.
		findViewById(R.id.layout_root).setOnLongClickListener(onLongClickListener);
		editText.setLongClickable(true);
		editText.setFocusable(true);
		editText.setClickable(true);
		editText.setOnLongClickListener(onLongClickListener);
		if (glass != null) {
			glass.setOnLongClickListener(onLongClickListener);
		}
		miniiconContainer.setOnLongClickListener(onLongClickListener);

	}

	public void setSeparatorVisibility(int visibility) {
		// Looked up on each call; a layout without a separator makes this a no-op.
		View separator = findViewById(R.id.layoutAdditionalDataSeparator);
		if (separator != null) {
			separator.setVisibility(visibility);
		}
	}

	public void setText(int text) {
		editText.setText(text);
	}

	public void setText(String text) {
		editText.setText(text);
	}

}
