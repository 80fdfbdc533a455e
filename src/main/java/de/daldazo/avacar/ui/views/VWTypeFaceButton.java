/*
 * Builds a button whose typeface, background and text colours come from two integer attributes
 * read at construction: index 1 picks the font and index 0 picks the style. The constructor calls
 * initAttributes, which runs applyTypeface before applyButtonStyle, so style 11 can replace the
 * font chosen first. While drawing, style 0 buttons that are enabled, clickable and not pressed
 * get a stack of translucent rounded rectangles painted under the normal content, using paints
 * held in a static array shared by every instance. Style 8 sizes the button to its text bounds,
 * and each setText call adds markup before the text reaches the framework.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.feature.FeatureVisibilityHelper;
import de.daldazo.vwconnect.R;

import app.core.ChallengeIconLoader;
import app.core.ViewTransitions;
import app.core.AccessibilityHelper;
import app.core.StyleableAttrs;

/**
 * Replacement for {@link android.widget.Button} with custom attribute support for type faces.
 */
public class VWTypeFaceButton extends AppCompatButton {

    /* constants */
    private static final int PRESSED_SHADOW_STEP = 1;

    /**
     * Alpha of the first and strongest shadow layer; each later layer drops by SHADOW_ALPHA /
     * SHADOW_STEPS = 20 / 10 = 2.
     */
    private static final int SHADOW_ALPHA = 20;

    /**
     * Number of shadow layers, and so the length of shadowPaints.
     */
    private static final int SHADOW_STEPS = 10;

    /* field */
    private static Paint[] shadowPaints;

    /**
     * Style index read from attribute index 0; shouldDrawShadow allows a shadow only while it is
     * 0, which is also its value when no attributes were parsed.
     */
    int buttonStyle;

    /**
     * Scratch rectangle for onMeasure; getTextBounds overwrites it on each pass.
     */
    private Rect measuredTextBounds = new Rect();

    /**
     * Scratch rectangle for onLayout, kept apart from the one used in onMeasure.
     */
    private Rect layoutTextBounds = new Rect();

    /* state */
    private boolean adjustHeightToText = false;

    /**
     * Attributes are applied straight after the framework constructor, so style and font are set
     * before the first measure or draw.
     */
    public VWTypeFaceButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * density is the value ChallengeIconLoader.toPixels returns for one step; layer i (1 to 10) is
     * offset by density * i, so with density 3 the last layer spreads 15 px past each side and 30
     * px below the bottom.
     */
    private void drawShadow(final Canvas canvas) {
        float density = ChallengeIconLoader.toPixels(getContext(), PRESSED_SHADOW_STEP);

        // The paints are built on the first shadow draw from that instance's resources and then
        // reused by every VWTypeFaceButton.
        if (shadowPaints == null) {
            // Integer division: 20 / 10 gives 2, so the alphas run 20, 18, ... down to 2.
            int alphaStep = SHADOW_ALPHA / SHADOW_STEPS;
            shadowPaints = new Paint[SHADOW_STEPS];
            for (int i = 0; i < shadowPaints.length; i++) {
                shadowPaints[i] = this.createShadowPaint(SHADOW_ALPHA - i * alphaStep);
            }
        }
        // i starts at 1 so that the offset is never zero, and i - 1 maps it back onto array
        // indexes 0 to 9; the layers overlap, so alpha builds up toward the button's centre.
        for (int i = PRESSED_SHADOW_STEP; i <= shadowPaints.length; i++) {
            Paint paint = shadowPaints[i - PRESSED_SHADOW_STEP];
            final float offset = density * i;
            // The left edge is negative and the right and bottom edges extend past the view's
            // size, so part of each layer lies outside the view's own bounds.
            canvas.drawRoundRect(
                    new RectF(-offset / 2.0f, 0, getWidth() + offset / 2.0f, getHeight() + offset),
                    getResources().getDimension(R.dimen.button_corner_radius),
                    getResources().getDimension(R.dimen.button_corner_radius), paint);
        }
    }

    private void applyButtonStyle(final AttributeSet attrs, final Context context) {
        FeatureVisibilityHelper.applyVisibility(this, attrs);
        TypedArray thumb = context.getTheme()
                .obtainStyledAttributes(attrs, StyleableAttrs.typeFaceButtonAttrs, 0, 0);
        try {
            // A missing attribute gives 0, the primary style, and so makes the button eligible for
            // the shadow.
            buttonStyle = thumb.getInteger(0, 0);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading fails.
            thumb.recycle();
        }
        switch (buttonStyle) {
            case 0:
                setBackground(getResources().getDrawable(R.drawable.selector_primary_button, null));
                setTextColor(ContextCompat.getColorStateList(context, R.color.selector_primary_button_text));
                break;
            case 3:
                setBackground(getResources().getDrawable(R.drawable.selector_secondary_button, null));
                setTextColor(ContextCompat.getColorStateList(context, R.color.selector_secondary_button_text));
                break;
            // Style 4 removes the background, and its text colour is set only when
            // supportsBackgroundSync is false.
            case 4:
                setBackground(null);
                applyTextColor(ContextCompat.getColor(context, R.color.primaryColor));
                break;
            case 5:
                setBackground(getResources().getDrawable(R.drawable.selector_secondary_white_button, null));
                applyTextColorList(ContextCompat.getColorStateList(context, R.color.selector_secondary_white_button_text));
                break;
            case 6:
                setBackground(getResources().getDrawable(R.drawable.selector_onboarding_login_button, null));
                applyTextColorList(ContextCompat.getColorStateList(context, R.color.selector_onboarding_login_button_text));
                break;
            // Style 7 changes only the background; the text colour stays as the theme or XML set
            // it.
            case 7:
                setBackground(getResources().getDrawable(R.drawable.selector_cta, null));
                break;
            // Style 8 turns on adjustHeightToText, which makes onMeasure and onLayout size the
            // button from its text bounds.
            case 8:
                adjustHeightToText = true;
                setBackground(null);
                applyTextColor(ContextCompat.getColor(context, R.color.primaryColor));
                break;
            case 9:
                setBackground(getResources().getDrawable(R.drawable.selector_eyecatcher_button, null));
                setTextColor(ContextCompat.getColorStateList(context, R.color.selector_eyecatcher_button_text));
                break;
            case 10:
                setBackground(null);
                setTextColor(ContextCompat.getColorStateList(context, R.color.selector_danger_button_text));
                break;
            // Style 11 changes only the typeface, replacing the one applyTypeface set earlier; the
            // background is left alone.
            case 11:
                setTypeface(AvaCarApp.headRegular);
                break;
            // Values 1, 2 and any unlisted value use the primary background with a single white
            // colour rather than a state list, so the text does not change colour with the pressed
            // or disabled state.
            default:
                setBackground(getResources().getDrawable(R.drawable.selector_primary_button, null));
                setTextColor(ContextCompat.getColor(context, R.color.vwWhite));
                break;
        }
    }

    /**
     * When supportsBackgroundSync returns true, the colour is skipped and the text keeps its
     * current colour.
     */
    private void applyTextColor(final int color) {
        if (!AvaCarApp.supportsBackgroundSync()) {
            setTextColor(color);
        }
    }

    private void applyTextColorList(final ColorStateList colorList) {
        if (!AvaCarApp.supportsBackgroundSync()) {
            setTextColor(colorList);
        }
    }

    /**
     * Reads font index 1 with default 1; if supportsBackgroundSync is true, the value is forced to
     * 7, which keeps the current typeface.
     */
    private void applyTypeface(final AttributeSet attrs, final Context context) {
        TypedArray thumb = context.getTheme()
                .obtainStyledAttributes(attrs, StyleableAttrs.typeFaceButtonAttrs, 0, 0);
        int fontType;
        try {
            fontType = thumb.getInteger(1, 1);
            if (AvaCarApp.supportsBackgroundSync())
                fontType = 7;
        } finally {
            thumb.recycle();
        }

        //noinspection ResourceType
        switch (fontType) {
            case 0:
                setTypeface(AvaCarApp.textBold);
                break;
            case 3:
                setTypeface(AvaCarApp.textRegularAlt);
                break;
            case 4:
                setTypeface(AvaCarApp.textBoldThird);
                break;
            case 5:
                setTypeface(AvaCarApp.headLight);
                break;
            case 6:
                setTypeface(AvaCarApp.headRegular);
                break;
            case 7:
                // keeps the current typeface
                break;
            // Also the default when the attribute is absent; the letter spacing is read as a raw
            // float from the dimen resource, since getValue is called with reference resolution
            // on.
            case 1:
                setTypeface(AvaCarApp.textBoldAlt);
                TypedValue outValue = new TypedValue();
                getResources().getValue(R.dimen.letter_spacing_buttons, outValue, true);
                setLetterSpacing(outValue.getFloat());
                break;
            // Covers 2 and any unlisted value.
            default:
                setTypeface(AvaCarApp.textRegular);
                break;
        }
        // Runs after every branch, including 7, so standard ligatures are turned off whatever font
        // was chosen.
        setFontFeatureSettings("liga off");
    }

    /**
     * Initialize attributes.
     *
     * @param context - the context
     * @param attrs   - the attribute set
     */
    private void initAttributes(final Context context, final AttributeSet attrs) {
        // With null attrs nothing is applied, but buttonStyle stays 0, so the shadow can still be
        // drawn.
        if (attrs != null) {
            // apply visibility
            FeatureVisibilityHelper.applyVisibility(this, attrs);
            // The editor preview gets visibility only; fonts and styles read from AvaCarApp are
            // skipped.
            if (isInEditMode()) {
                return;
            }
            applyTypeface(attrs, context);
            applyButtonStyle(attrs, context);
        }
    }

    /**
     * Pressing removes the shadow, so the button appears to sink while held.
     */
    private boolean shouldDrawShadow() {
        return this.isEnabled() && !this.isPressed() && this.isClickable() && this.buttonStyle == 0;
    }

    /**
     * Markup is worked out from the current text size, so a text size change made later does not
     * redo it.
     */
    private void setTextInternal(final CharSequence text, final BufferType type) {
        super.setText(AccessibilityHelper.applyMarkup(text, getTextSize()), type);
    }

    /**
     * Creates a new shadow paint.
     *
     * @param shadowAlpha the alpha of the shadow.
     * @return the paint.
     */
    private Paint createShadowPaint(final int shadowAlpha) {
        // Only the RGB parts of primaryColor are kept; its own alpha is replaced by shadowAlpha.
        final int shadowColor = getResources().getColor(R.color.primaryColor);

        Paint paint;
        paint = new Paint();
        paint.setColor(Color.argb(shadowAlpha, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor)));

        return paint;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast requires the parent to be a ViewGroup; this runs on beta builds only.
        if (AvaCarApp.isBetaBuild()) {
            ViewTransitions.disableClipChildren(this, ((ViewGroup) this.getParent()).getChildCount());
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Drawn before super.onDraw so that the layers sit under the background and the text.
        if (Feature.BUTTON_SHADOW.checkConditions() && shouldDrawShadow()) {
            drawShadow(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // getTextBounds measures from the baseline, so top is negative; for bounds top -30 and
        // bottom 8, super receives top -40 and bottom 18, with left and right unchanged.
        if (this.adjustHeightToText) {
            String text = this.getText().toString();
            this.getPaint().getTextBounds(text, 0, text.length(), this.layoutTextBounds);
            super.onLayout(changed, left, this.layoutTextBounds.top - 10, right, this.layoutTextBounds.bottom + 10);
        }
        else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        if (this.adjustHeightToText) {
            String text = this.getText().toString();
            this.getPaint().getTextBounds(text, 0, text.length(), this.measuredTextBounds);
            // Forces an exact height of text height + 20 (38 px gives 58), matching the 10 px
            // margins onLayout adds; the width spec passes through unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.measuredTextBounds.height() + 20, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // Every path into setText, including the framework's own, is passed to
        // ViewTransitions.runOnMainThread before the markup is applied.
        ViewTransitions.runOnMainThread(() -> VWTypeFaceButton.this.setTextInternal(text, type));
    }
}
