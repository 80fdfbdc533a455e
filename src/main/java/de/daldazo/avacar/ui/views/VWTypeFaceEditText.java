/*
 * Builds an edit field that takes its typeface from attribute index 0 and changes size and
 * editability as focus changes. Gaining focus while enabled raises the text size by 20% if the
 * field has text, and makes single-line ellipsized fields editable again. Losing focus restores
 * the size and takes the key listener away. savedTextSize works as the flag: 0 means the size is
 * not raised. setText, setEnabled and setEditable all pass their work to
 * ViewTransitions.runOnMainThread.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.FeatureVisibilityHelper;
import de.daldazo.vwconnect.R;

import app.core.StyleableAttrs;
import app.core.ViewTransitions;
import app.core.AccessibilityHelper;

/**
 * Replacement for {@link android.widget.EditText} with custom attribute support for type faces.
 * <p>
 * The view is auto-expanding on focus.
 * </p>
 */
public class VWTypeFaceEditText extends AppCompatEditText {

    /* member */
    private Drawable defaultBackground;

    /**
     * Read only in setColorControl, so changing it has no visible effect until setEnabled runs
     * again.
     */
    private boolean backgroundHidden = false;

    /**
     * Holds the key listener removed by applyEditableState(false), so that a later
     * applyEditableState(true) can put it back.
     */
    private KeyListener savedKeyListener;

    /* state */
    private float savedTextSize;

    public VWTypeFaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured before any tinting, so setColorControl can put this original drawable back when
        // supportsBackgroundSync is true.
        this.defaultBackground = this.getBackground();
        /* do not run useful initializations in editor view */
        if (this.isInEditMode()) {
            return;
        }
        this.applyFontAttributes(attrs, context);
    }

    /**
     * Restores the old text size.
     */
    private void restoreTextSize() {
        // Zero means no enlarged size is active, so a second call does nothing.
        if (this.savedTextSize > 0.0f) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.savedTextSize);
            this.savedTextSize = 0.0f;
        }
    }

    /**
     * Internal method to set text and apply text markup if necessary.
     *
     * @param text     - the text to set.
     * @param bufferType - the buffer type.
     */
    private void setTextInternal(final CharSequence text, final BufferType bufferType) {
        if (!this.isInEditMode()) {
            super.setText(AccessibilityHelper.applyMarkup(text, getTextSize()), bufferType);
        }
    }

    private void applyEnabledState(final boolean enabled) {
        super.setEnabled(enabled);
        // Enabled fields use colorControlNormal; disabled fields are transparent when the
        // background is hidden, and use colorControlDisabled otherwise.
        this.setColorControl(enabled ? R.color.colorControlNormal : (this.backgroundHidden ? R.color.transparent : R.color.colorControlDisabled));
    }

    private void applyEditableState(final boolean editable) {
        // Only fields that ellipsize at END with exactly one line (min and max) are changed; all
        // others stay editable.
        if (this.getEllipsize() != TextUtils.TruncateAt.END) {
            return;
        }
        if (this.getMinLines() == 1 && this.getMaxLines() == 1) {
            if (!editable) {
                // The null check keeps a second non-editable call from overwriting the saved
                // listener with null.
                if (this.getKeyListener() != null) {
                    this.savedKeyListener = this.getKeyListener();
                }
                this.setKeyListener(null);
            }
            else {
                // If no listener was ever saved and none is set, a plain TextKeyListener is
                // installed so the field accepts typing.
                if (this.savedKeyListener == null) {
                    if (this.getKeyListener() == null) {
                        this.setKeyListener(TextKeyListener.getInstance());
                    }
                }
                else {
                    this.setKeyListener(this.savedKeyListener);
                }
            }
            this.requestLayout();
            this.invalidate();
        }
    }

    /**
     * Skips markup and the main-thread hop, and stores the text as editable.
     */
    private void setTextDirect(final CharSequence text) {
        super.setText(text, BufferType.EDITABLE);
    }

    /**
     * Enlarges the text size of the text box.
     */
    private void enlargeTextSize() {
        // Skipped if the size is already raised or the field is empty; otherwise 40 px is saved
        // and 48 px is set.
        if (this.savedTextSize != 0.0f || this.getText().toString().length() <= 0) {
            return;
        }
        this.savedTextSize = this.getTextSize();
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.savedTextSize * 1.2f);
    }

    private void setColorControl(final int color) {
        if (AvaCarApp.supportsBackgroundSync()) {
            // Switches between no background and the drawable captured in the constructor.
            setBackground(this.backgroundHidden ? null : defaultBackground);
        }
        else {
            Drawable drawable = getBackground();
            // The MULTIPLY filter is applied to whatever drawable is current, which may be the
            // same object kept in defaultBackground.
            drawable.setColorFilter(getResources().getColor(color), PorterDuff.Mode.MULTIPLY);
            setBackground(drawable);
        }
    }

    /**
     * Applies font attributes.
     *
     * @param attrs the attribute set.
     */
    protected void applyFontAttributes(final AttributeSet attrs, final Context context) {
        FeatureVisibilityHelper.applyVisibility(this, attrs);
        TypedArray thumb = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.typeFaceEditTextAttrs, 0, 0);
        int fontType;
        try {
            // The default 2 falls through to textRegular in setFontType.
            fontType = thumb.getInteger(0, 2);
        } finally {
            thumb.recycle();
        }
        this.setFontType(fontType);
        setFontFeatureSettings("liga off");
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        // Also takes away editing, so a field cleared from code ends up as if it had been blurred.
        this.setEditable(false);
    }

    /**
     * Changes the background visibility.
     *
     * @param hidden whether the drawable should be hidden.
     */
    public void setBackgroundHidden(final boolean hidden) {
        this.backgroundHidden = hidden;
    }

    @Override
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // A disabled field that receives focus takes the else branch, so it is shrunk and left
        // non-editable.
        if (focused && this.isEnabled()) {
            this.enlargeTextSize();
            this.setEditable(true);
            final InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService may return null, and the keyboard request is then skipped.
            if (imm != null) {
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            this.restoreTextSize();
            this.setEditable(false);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (this.isFocused() && this.isEnabled()) {
            // Typed input raises the size; only deleting down to an empty field brings the
            // original size back.
            if (lengthAfter > 0) {
                this.enlargeTextSize();
            } else {
                if (text.length() == 0) {
                    this.restoreTextSize();
                }
            }
        }
    }

    /**
     * Sets the view to editable autoexpanding state.
     *
     * @param editable whether the view should be editable
     */
    public synchronized void setEditable(final boolean editable) {
        // The lock covers only the posting of the work, not the later applyEditableState run.
        ViewTransitions.runOnMainThread(() -> VWTypeFaceEditText.this.applyEditableState(editable));
    }

    @Override
    public void setEnabled(final boolean enabled) {
        ViewTransitions.runOnMainThread(() -> VWTypeFaceEditText.this.applyEnabledState(enabled));
    }

    /**
     * Sets the font type by integer value.
     *
     * @param type the font type to set.
     */
    public void setFontType(final int type) {
        //noinspection ResourceType
        final Typeface tf;
        // 2 and any unlisted value give textRegular; no value here keeps the current typeface.
        switch (type) {
            case 0:
                tf = AvaCarApp.textBold;
                break;
            case 3:
                tf = AvaCarApp.textRegularAlt;
                break;
            case 4:
                tf = AvaCarApp.textBoldThird;
                break;
            case 5:
                tf = AvaCarApp.headLight;
                break;
            case 1:
                tf = AvaCarApp.textBoldAlt;
                break;
            default:
                tf = AvaCarApp.textRegular;
                break;
        }
        this.setTypeface(tf);
    }

    @Override
    public void setText(final CharSequence text, final BufferType bufferType) {
        ViewTransitions.runOnMainThread(() -> VWTypeFaceEditText.this.setTextInternal(text, bufferType));
    }

    /**
     * Sets the text on the main thread.
     *
     * @param text the text the set.
     */
    public void setTextOnMainThread(final CharSequence text) {
        ViewTransitions.runOnMainThread(() -> VWTypeFaceEditText.this.setTextDirect(text));
    }
}
