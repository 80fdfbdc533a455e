/*
 * Builds a text view that takes its typeface from attribute index 0 and turns on scrolling when a
 * vertical scrollbar is enabled. setText and setVisibility go through
 * ViewTransitions.runOnMainThread, and text gets markup before the framework sees it. If setting
 * text, gravity or measuring throws, the text is reset to its plain string and the step is tried
 * again. Multi-line text that is not given an exact width is measured a second time so the view
 * narrows to its widest line.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.FeatureVisibilityHelper;

import app.core.StyleableAttrs;
import app.core.ViewTransitions;
import app.core.AccessibilityHelper;

/**
 * Replacement for {@link android.widget.TextView} with custom attribute support for type faces and accessibility.
 */
public class VWTypeFaceTextView extends AppCompatTextView {

    /**
     * In the editor preview, neither scrolling nor attributes are set up.
     */
    public VWTypeFaceTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        /* do not run useful initializations in editor view */
        if (this.isInEditMode()) {
            return;
        }
        // Without a ScrollingMovementMethod, the enabled scrollbar would not let the text scroll.
        if (this.isVerticalScrollBarEnabled()) {
            // activate scrolling (since the flag got set)
            this.setMovementMethod(new ScrollingMovementMethod());
        }
        this.applyAttributes(attrs, context);
    }

    /**
     * The code-only constructor skips attributes: no visibility rules, letter spacing, ligature
     * setting or link style, just textRegular.
     */
    public VWTypeFaceTextView(final Context context) {
        super(context);
        if (this.isVerticalScrollBarEnabled()) {
            // activate scrolling (since the flag got set)
            this.setMovementMethod(new ScrollingMovementMethod());
        }
        this.setTypeface(AvaCarApp.textRegular);
    }

    private void applyAttributes(final AttributeSet attrs, final Context context) {
        // 0.01 is in em units, so a 20 px font gets 0.2 px of extra spacing.
        this.setLetterSpacing(0.01f);
        this.setIncludeFontPadding(false);
        // apply attributes
        FeatureVisibilityHelper.applyVisibility(this, attrs);

        TypedArray thumb = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.typeFaceTextViewAttrs, 0, 0);

        int fontType;
        try {
            // The default 2 gives textRegular; if supportsBackgroundSync is true, 6 is forced,
            // which keeps the current typeface.
            fontType = thumb.getInteger(0, 2);
            if (AvaCarApp.supportsBackgroundSync())
                fontType = 6;
        } finally {
            thumb.recycle();
        }

        this.setFontType(fontType);
        setFontFeatureSettings("liga off");
        // Applied after the font so that the link style is set on the final typeface.
        AccessibilityHelper.applyLinkStyle(this);
    }

    /**
     * Sets the gravity property for the text view; if the framework throws, the text is reset
     * to its plain form and the gravity is applied again.
     */
    @Override
    public void setGravity(final int gravity_horizontal) {
        try {
            super.setGravity(gravity_horizontal);
        } catch (Exception ex) {
            this.setText(this.getText().toString());
            super.setGravity(gravity_horizontal);
        }
    }

    /**
     * Internal method to set the text
     *
     * @param text     the text to set.
     * @param bufferType the buffer type.
     */
    private void setTextInternal(final CharSequence text, final BufferType bufferType) {
        if (!isInEditMode()) {
            try {
                super.setText(AccessibilityHelper.applyMarkup(text, getTextSize()), bufferType);
            } catch (Exception e) {
                // The fallback passes the plain string through the overridden setText again, so it
                // is posted to the main thread and gets markup once more.
                this.setText(text.toString());
            }
        }
    }

    /**
     * Internal method to set visibility.
     *
     * @param visibility the visibility of the view.
     */
    private void setVisibilityInternal(final int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Despite the name, this holds the width mode; the narrowing runs only for AT_MOST and
            // UNSPECIFIED.
            int MAX_ATMOST = MeasureSpec.getMode(widthMeasureSpec);
            if (MAX_ATMOST != MeasureSpec.EXACTLY) {
                Layout layout = getLayout();
                int lines = layout.getLineCount();
                // Single-line text already measures to its own width, so only multi-line text is
                // narrowed.
                if (lines > 1) {
                    float textRealMaxWidth = 0;
                    int i = 0;
                    for (; i < lines; i++) {
                        textRealMaxWidth = Math.max(textRealMaxWidth, layout.getLineWidth(i));
                    }
                    int finalTextRealMaxWidth = (int) Math.ceil(textRealMaxWidth);
                    // For measured width 300 and line widths 210.4 and 180, ceil gives 211, and
                    // the view is measured again with at most 211.
                    if (finalTextRealMaxWidth < getMeasuredWidth()) {
                        super.onMeasure(MeasureSpec.makeMeasureSpec(finalTextRealMaxWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
                    }
                }
            }
        } catch (Exception ex) {
            // On any failure, the text is reset to its plain form and measured once more with the
            // original specs.
            String s = this.getText().toString();
            this.setText(s);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setFontType(final int type) {
        //noinspection ResourceType
        final Typeface tf;
        switch (type) {
            case 0:
                tf = AvaCarApp.textBold;
                break;
            case 1:
                tf = AvaCarApp.textBoldAlt;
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
            case 6:
                // 6 returns without calling setTypeface, so the current typeface stays.
                return;
            // 2 and any unlisted value give textRegular.
            case 2:
            default:
                tf = AvaCarApp.textRegular;
                break;
        }
        this.setTypeface(tf);
    }

    @Override
    public void setText(final CharSequence text, final BufferType bufferType) {
        ViewTransitions.runOnMainThread(() -> VWTypeFaceTextView.this.setTextInternal(text, bufferType));
    }

    @Override
    public void setVisibility(final int visibility) {
        // Visibility changes are passed to ViewTransitions.runOnMainThread as well.
        ViewTransitions.runOnMainThread(() -> VWTypeFaceTextView.this.setVisibilityInternal(visibility));
    }
}
