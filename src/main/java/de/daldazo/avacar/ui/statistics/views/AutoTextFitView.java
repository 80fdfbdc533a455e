/*
 * Draws a single string in the bottom-right corner of the view, at a text size grown until a
 * reference string fills the view's height or width. The paint, density and fitted size are set up
 * once, on the first draw that has non-empty text, because fitting needs the laid-out width and
 * height. After that, setText only remeasures the glyph bounds at the fixed size and does not
 * refit it. setValue formats an integer, uses it as both text and pattern, and then passes the
 * view to ChallengeProgressBinder. Under AvaCarApp.supportsBackgroundSync() a fixed resource color
 * is used and color setters are ignored.
 */
package de.daldazo.avacar.ui.statistics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import app.core.ChallengeProgressBinder;
import app.core.UnitFormatter;

public class AutoTextFitView
extends AppCompatTextView {
    /**
     * Display density scale; fitTextSize uses it as the growth step and back-off amount, and
     * onDraw uses it as the margin from the right and bottom edges.
     */
    protected float density;
    protected String text;
    /**
     * String measured instead of text when fitting the size; when it is empty, the text itself is
     * measured.
     */
    protected String pattern;
    protected Paint paint;
    /**
     * Starts as the fitting target, then holds the measured bounds of the current text, which
     * onDraw uses to position it.
     */
    protected Rect bounds;
    private int textColor;
    private boolean initialized;

    public AutoTextFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overwrites bounds with the tight glyph bounds of text at the given size.
     */
    private void measureTextBounds(Paint paint, int textsize, Rect bounds, String text) {
        paint.setTextSize(textsize);
        paint.getTextBounds(text, 0, text.length(), bounds);
    }

    /**
     * Runs once and must come after layout, because the target rectangle is the view size minus 6
     * px on each axis.
     */
    public void initPaint() {
        if (this.initialized) {
            return;
        }
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        this.initialized = true;
        this.paint = new Paint();
        this.paint.setTypeface(AvaCarApp.textRegular);
        this.paint.setAntiAlias(true);
        if (AvaCarApp.supportsBackgroundSync()) {
            this.textColor = this.getContext().getResources().getColor(R.color.blue_200);
        }
        // A textColor of 0 counts as not set, so the paint keeps its default color.
        if (this.textColor != 0) {
            this.paint.setColor(this.textColor);
        }
        this.bounds = new Rect(0, 0, super.getWidth() - 6, super.getHeight() - 6);
        int textSize = this.fitTextSize(this.paint, this.bounds);
        this.paint.setTextSize(textSize);
    }

    /**
     * Starts at 20 px and grows by max(1, density) per step until the measured string's height or
     * width reaches the target, then returns one density step less; with density 2, a loop that
     * stops at 36 returns 34. The text used must be non-null, and onDraw only calls this after
     * checking that text is not empty.
     */
    public int fitTextSize(Paint paint, Rect bounds) {
        int targetHeight = bounds.height();
        int targetWidth = bounds.width();
        String text = this.pattern;
        int size = 20;
        // measure with the pattern if one is set, otherwise with the text itself
        if (TextUtils.isEmpty(text)) {
            text = this.text;
        }
        do {
            paint.setTextSize(size);
            paint.getTextBounds(text, 0, text.length(), bounds);
            int height = bounds.height();
            int width = bounds.width();
            if (height >= targetHeight) break;
            if (width >= targetWidth) break;
            // The max matters when density is below 1: with density 0.75, (int)(20 + 0.75) is
            // still 20, so without it the size would never grow.
            size = Math.max(size + 1, (int)((float)size + this.density));
        } while (true);
        // Remeasures the real text rather than the pattern, so bounds matches what is drawn.
        this.measureTextBounds(paint, (int)((float)size - this.density), bounds, this.text);
        return (int)((float)size - this.density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(this.text)) {
            return;
        }
        this.initPaint();
        // Right-aligns the ink, and subtracting bounds.left removes the glyph's left bearing.
        float x = (float)this.getWidth() - this.bounds.width() - this.density - (float)this.bounds.left;
        // Places the baseline so the lowest ink, bounds.bottom below the baseline, sits one
        // density above the bottom edge.
        float y = (float)this.getHeight() - this.bounds.bottom - this.density;
        canvas.drawText(this.text, x, y, this.paint);
    }

    /**
     * Unlike setTextColor, this does not store the color, so a paint created later by initPaint
     * will not pick it up.
     */
    public void setAnimationUpdateColor(int color) {
        if (AvaCarApp.supportsBackgroundSync()) {
            return;
        }
        if (this.paint != null) {
            this.paint.setColor(color);
        }
        this.invalidate();
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
        this.invalidate();
    }

    public void setText(String text) {
        super.setText(text);
        this.text = text;
        // After initialisation the size stays fixed; only the bounds are updated for the new text.
        if (this.initialized) {
            Paint paint = this.paint;
            this.measureTextBounds(paint, (int)paint.getTextSize(), this.bounds, this.text);
        }
        this.invalidate();
    }

    @Override
    public void setTextColor(int color) {
        if (AvaCarApp.supportsBackgroundSync()) {
            return;
        }
        this.textColor = color;
        if (this.paint != null) {
            this.paint.setColor(color);
        }
        this.invalidate();
    }

    /**
     * The same formatted string becomes both text and pattern, so fitting measures the value
     * itself.
     */
    public void setValue(int value) {
        int darkColor = ContextCompat.getColor(this.getContext(), R.color.vwChallenge_category_bonus_dark);
        int lightColor = this.getResources().getColor(R.color.vwChallenge_category_bonus);
        UnitFormatter unit = UnitFormatter.INSTANCE;
        this.setText(unit.formatInteger(value));
        this.setPattern(unit.formatInteger(value));
        ChallengeProgressBinder.bindValue(this, value, darkColor, lightColor);
    }
}
