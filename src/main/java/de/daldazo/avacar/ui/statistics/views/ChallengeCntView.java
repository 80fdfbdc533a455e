/*
 * Draws a challenge category's count with the category's title label below it, optionally on top
 * of the category's statistics icon. Nothing is drawn while count is negative. The first draw that
 * has a count calls ensureInitialized, which needs the category to be set and the view to be laid
 * out. It fixes the label text and paint color, and fits the count's text size to "000" within 80%
 * of the view minus the label height. onDraw then places the count and label according to the top
 * or bottom flag, which setTop and setBottom keep mutually exclusive; with neither flag set, the
 * count sits near the centre. In background-sync mode the category color is replaced by a fixed
 * color, the count is right-aligned and the icon is skipped.
 */
package de.daldazo.avacar.ui.statistics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.challenges.piechart.PieChartPaints;
import de.daldazo.vwconnect.R;

import app.core.ChallengeCategory;
import app.core.UnitFormatter;

public class ChallengeCntView
extends View {
    private String label;
    /**
     * -1 means no count yet, and onDraw draws nothing.
     */
    private int count = -1;
    private ChallengeCategory category;
    /**
     * With smallText the fitted size shrinks by ten density steps instead of one, single digits
     * get no leading spaces, the count is right-aligned and the icon moves 20 px left.
     */
    private boolean smallText = false;
    private float density;
    private Paint paint;
    private Rect countBounds;
    private Rect labelBounds;
    private boolean initialized;
    private boolean top = false;
    private boolean bottom = false;

    public ChallengeCntView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pads the measured label bounds by 30 px upward and 10 px to the right; the extra height is
     * included wherever onDraw uses labelBounds.height().
     */
    private void measureLabel(Paint paint, String text, Rect bounds) {
        paint.getTextBounds(text, 0, text.length(), bounds);
        bounds.top -= 30;
        bounds.right += 10;
    }

    /**
     * Measures "000" at every step, so the size fits three digits whatever the actual count is.
     * For example, with density 3 and a loop that stops at 56, the result is 53, or 26 with
     * smallText. bounds is left holding the bounds of "000" at the returned size.
     */
    public int fitCountTextSize(Paint paint, Rect bounds) {
        String text;
        int targetHeight = bounds.height();
        int targetWidth = bounds.width();
        int size = 20;
        do {
            paint.setTextSize(size);
            text = "000";
            paint.getTextBounds(text, 0, text.length(), bounds);
            int height = bounds.height();
            int width = bounds.width();
            if (height >= targetHeight) break;
            if (width >= targetWidth) break;
            // The max guarantees growth of at least 1 px when density is below 1.
            size = Math.max(size + 1, (int)((float)size + this.density));
        } while (true);
        int textSize = this.smallText ? (int)((float)size - this.density * 10.0f) : (int)((float)size - this.density);
        paint.setTextSize(textSize);
        text = "000";
        paint.getTextBounds(text, 0, text.length(), bounds);
        return textSize;
    }

    public void ensureInitialized() {
        if (this.initialized) {
            return;
        }
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        this.initialized = true;
        // The label is read only here, so the category must be set before the first draw, and
        // later calls to setChallengeCategory change only the color.
        this.label = this.getContext().getString(this.category.getTitleRes());
        Paint labelPaint = PieChartPaints.getInstance().getGreyTextPaint(true);
        this.paint = new Paint();
        this.paint.setLetterSpacing(-0.05f);
        int colorId = AvaCarApp.supportsBackgroundSync() ? R.color.blue_200 : this.category.getColorRes();
        this.paint.setColor(this.getContext().getResources().getColor(colorId));
        this.paint.setTypeface(AvaCarApp.textRegular);
        this.paint.setAntiAlias(true);
        this.labelBounds = new Rect();
        this.measureLabel(labelPaint, this.label, this.labelBounds);
        // The count target is 80% of each side minus 6 px, with the label height also taken off
        // the height; a 200x150 view with a label 40 px high gives 154 x 74.
        this.countBounds = new Rect(0, 0, (int)((double)this.getWidth() * 0.8 - 6.0), (int)((double)this.getHeight() * 0.8 - (double)this.labelBounds.height() - 6.0));
        int textSize = this.fitCountTextSize(this.paint, this.countBounds);
        this.paint.setTextSize(textSize);
    }

    public int getCount() {
        return this.count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.count < 0) {
            return;
        }
        this.ensureInitialized();
        String countText = UnitFormatter.INSTANCE.formatInteger(this.count);
        // Single digits replace the formatted text, with two leading spaces unless smallText is
        // set, so a count of 7 becomes "  7".
        if (this.count < 10) {
            String beginning = this.smallText ? "" : "  ";
            countText = new StringBuilder().append(beginning).append(this.count).toString();
        }
        float centerX = this.getWidth() / 2;
        float centerY = this.getHeight() / 2;
        // Puts the count's left edge to the left of the centre by width/2.9 plus one density, with
        // the left bearing removed.
        float countX = (float)((double)centerX - (double)this.countBounds.width() / 2.9 - (double)this.density - (double)this.countBounds.left);
        float labelX = (float)this.getWidth() - this.labelBounds.width() - this.density - (float)this.countBounds.left;
        float countY = centerY;
        float labelY;
        if (this.smallText || AvaCarApp.supportsBackgroundSync()) {
            this.paint.setTextAlign(Paint.Align.RIGHT);
            // With right alignment, countX becomes the right edge of the text, one density inside
            // the view.
            countX = (float)this.getWidth() - this.density;
        }
        if (this.bottom) {
            // Bottom layout: the label's lowest ink sits one density above the bottom, and the
            // count baseline sits above the label's ascent by a further five density.
            labelY = (float)this.getHeight() - this.labelBounds.bottom - this.density;
            countY = labelY - (float)(this.labelBounds.height() - this.labelBounds.bottom) - this.density * 5.0f;
        } else {
            if (this.top) {
                // Top layout: the count baseline is a third of the count height below the centre.
                countY = countY + (float)(this.countBounds.height() / 3);
            } else {
                countY = centerY + (float)(this.countBounds.height() / 2);
                // shift up when the label would run past the bottom edge
                int maxY = (int)((float)this.labelBounds.height() + countY + (float)this.labelBounds.bottom + this.density * 5.0f);
                // For example, with a height of 150 and maxY of 170, the count moves up 20 px, and
                // the label below it moves too.
                if (maxY > this.getHeight()) {
                    countY -= (float)(maxY - this.getHeight());
                }
            }
            // The label baseline sits below the count by the label height minus its descent, plus
            // five density.
            labelY = countY + (float)this.labelBounds.height() - (float)this.labelBounds.bottom + this.density * 5.0f;
        }
        int backHeightBorderPx = 20;
        int backWidthBorderPx = 20;
        if (!AvaCarApp.supportsBackgroundSync()) {
            Drawable back = this.getContext().getDrawable(this.category.getStatisticsIconRes());
            // The icon spans from 20 px above the count's top (clamped to 0) down to the count
            // baseline.
            int top = (int)countY - this.countBounds.height() - backHeightBorderPx;
            if (top < 0) {
                top = 0;
            }
            int bottom = (int)countY;
            // Scales the width to keep the icon's aspect ratio: a count 60 px high plus a 20 px
            // border, with a 40x30 intrinsic icon, gives 266.67 percent and a width of about 106
            // px.
            float heightPercent = (float)(100 * (this.countBounds.height() + backHeightBorderPx)) / (float)back.getIntrinsicHeight();
            float widthPercent = heightPercent * (float)back.getIntrinsicWidth() / 100.0f;
            // Centred horizontally, and moved 20 px left when smallText is set.
            int left = (int)(centerX - widthPercent / 2.0f) - (this.smallText ? backWidthBorderPx : 0);
            int right = (int)((float)left + widthPercent);
            back.setBounds(left, top, right, bottom);
            back.draw(canvas);
        }
        canvas.drawText(countText, countX, countY, this.paint);
        canvas.drawText(this.label, labelX, labelY, PieChartPaints.getInstance().getGreyTextPaint(true));
    }

    /**
     * Ignored in background-sync mode; before the first draw the paint is null, so the call only
     * invalidates.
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

    /**
     * Clears top, and does not invalidate by itself.
     */
    public void setBottom(boolean bottom) {
        this.bottom = bottom;
        this.top = false;
    }

    public void setChallengeCategory(ChallengeCategory category) {
        this.category = category;
        if (AvaCarApp.supportsBackgroundSync()) {
            return;
        }
        if (this.paint != null) {
            this.paint.setColor(this.getContext().getResources().getColor(category.getColorRes()));
        }
        this.invalidate();
    }

    /**
     * Redraws only when the value changes.
     */
    public void setCount(int count) {
        int oldcount = this.count;
        this.count = count;
        if (oldcount != count) {
            this.invalidate();
        }
    }

    public void setSmallText(boolean smallText) {
        this.smallText = smallText;
        this.invalidate();
    }

    /**
     * Clears bottom, and does not invalidate by itself.
     */
    public void setTop(boolean top) {
        this.top = top;
        this.bottom = false;
    }
}
