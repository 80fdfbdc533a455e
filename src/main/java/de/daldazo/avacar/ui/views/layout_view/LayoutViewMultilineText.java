/*
 * Hosts a multiline EditText with an icon and an optional separator inflated from
 * layout_additional_info_text_multiline. setupViews reads the text, hint, icon and separator
 * settings from multilineTextAttrs before inflating, then applies them to the looked-up views.
 * setEnabled passes the state on to the field and the icon.
 */
package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import de.daldazo.vwconnect.R;

import app.core.StyleableAttrs;

public class LayoutViewMultilineText extends BaseLayoutView {

	private EditText editText;
	private ImageView icon;

	public LayoutViewMultilineText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public ImageView getImageView() {
		return icon;
	}

	public CharSequence getText() {
		return editText.getText();
	}

	public EditText getTextView() {
		return editText;
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		TypedArray a = obtainTypedArray(StyleableAttrs.multilineTextAttrs);
		String text = a.getString(3);
		String textHint = a.getString(0);
		int iconId = a.getResourceId(1, -1);
		// The separator stays hidden unless the attribute turns it on, and the layout may lack it
		// entirely.
		boolean showSeparator = a.getBoolean(2, false);

		View childView = super.inflateLayout(R.layout.layout_additional_info_text_multiline);
		editText = childView.findViewById(R.id.layoutAdditionalDataEditText);
		icon = childView.findViewById(R.id.layoutAdditionalDataImage);
		View separator = childView.findViewById(R.id.separator);
		if (separator != null) {
			separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
		}

		editText.setText(text);
		editText.setHint(textHint);
		// Without a positive icon id the image set by the layout is kept.
		if (iconId > 0) {
			icon.setImageResource(iconId);
		}

	}

	@Override
	public void setEnabled(boolean enabled) {
		// Besides enabling, the field's focusability, including in touch mode, follows the flag,
		// so a disabled field cannot take focus by touch.
		super.setEnabled(enabled);
		editText.setEnabled(enabled);
		icon.setEnabled(enabled);
		editText.setFocusable(enabled);
		editText.setFocusableInTouchMode(enabled);

	}

	public void setHint(String hintText) {
		editText.setHint(hintText);
	}

	public void setText(CharSequence cookieText) {
		editText.setText(cookieText);

	}
}
