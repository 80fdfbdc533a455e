/*
 * Draws a rounded bubble whose caption depends on progress, with a small arrow hanging from its
 * bottom edge at a horizontal anchor. Callers set circleSize, max and progress, then setXBounds,
 * which stores the anchor and requests a redraw. Each onDraw rebuilds the paints, picks and
 * measures the caption, shifts the bubble left by the progress fraction of its width, and draws
 * the arrow at the anchor.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

/**
 * The BubbleTextView is a special TextView that displays a bubble with text of the actual
 * progress of the target SeekBar and a arrow.
 */
public class BubbleTextView extends AppCompatTextView {

    /**
     * Horizontal anchor in pixels; the arrow sits here and the bubble is placed relative to it.
     */
    private int xBounds;

    private Paint strokePaint;

    private Paint arrowPaint;

    private Paint textPaint;

    private RectF bubbleRect;

    protected int progress;

    /**
     * Added to both the bubble's left edge and the arrow position.
     */
    private int circleSize = 0;

    /**
     * Divisor in getXForProgress and the progress that drawArrow treats as the right end; must not
     * be zero.
     */
    private int max = 4;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint();
        arrowPaint = new Paint();
        textPaint = new Paint();
        bubbleRect = new RectF();
    }

    /**
     * Builds a right triangle: point1 and point2 form the base on the bubble's bottom edge, and
     * point3 is the tip one radius below x. The base is drawn first with arrowPaint, inset 1.8 px
     * at each end, over the bubble border, then the two sides are drawn with strokePaint. With
     * radius 36 and max 4, progress 0 puts the base at x+18..x+36, progress 1 or 2 at x..x+18,
     * progress 3 at x-18..x, and progress 4 at x-36..x-18.
     */
    private void drawArrow(Canvas canvas, float x, float y, float radius) {
        Point2 point1 = new Point2(x, y);
        Point2 point2 = new Point2(x + radius / 2, y);
        Point2 point3 = new Point2(x, y + radius);

        if (progress == 0) {
            point1.setPosX(point1.getPosX() + radius / 2);
            point2.setPosX(point2.getPosX() + radius / 2);

            canvas.drawLine(point1.getPosX() + 1.8f,
                            point1.getPosY(),
                            point2.getPosX() - 1.8f,
                            point2.getPosY(),
                            arrowPaint);
        }
        else if (progress > 2) {

            point2.setPosX(x - radius / 2);
            if (progress == max) {
                point1.setPosX(point1.getPosX() - radius / 2);
                point2.setPosX(point2.getPosX() - radius / 2);
            }

            canvas.drawLine(point1.getPosX() - 1.8f,
                            point1.getPosY(),
                            point2.getPosX() + 1.8f,
                            point2.getPosY(),
                            arrowPaint);

        }
        else {
            canvas.drawLine(point1.getPosX() + 1.8f,
                            point1.getPosY(),
                            point2.getPosX() - 1.8f,
                            point2.getPosY(),
                            arrowPaint);
        }

        canvas.drawLine(point2.getPosX(), point2.getPosY(), point3.getPosX(), point3.getPosY(),
                        strokePaint);
        canvas.drawLine(point3.getPosX(), point3.getPosY(), point1.getPosX(), point1.getPosY(),
                        strokePaint);
    }

    private Rect measureTextBounds(String text) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * Integer math: with xBounds 300, width 200, max 4 and progress 2 this returns 300 - 100 =
     * 200.
     */
    public int getXForProgress(int width) {
        return xBounds - (progress * width) / max;
    }

    /**
     * Progress values above 3, and negative ones, fall through to the all-trips caption.
     */
    protected String getTextResourceForProgress() {
        String text;
        switch (progress) {
            case 0:
                text = getContext().getString(R.string.remove_export_last_trip);
                break;
            case 1:
                text = getContext().getString(R.string.remove_export_last_week_trips);
                break;
            case 2:
                text = getContext().getString(R.string.remove_export_last_month_trips);
                break;
            case 3:
                text = getContext().getString(R.string.remove_export_last_year_trips);
                break;
            default:
                text = getContext().getString(R.string.remove_export_last_all_trips);
                break;
        }
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        strokePaint.setColor(getContext().getResources().getColor(R.color.primaryColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        // Density is truncated to an int before scaling, so a density of 2.625 gives a 3 px
        // stroke.
        strokePaint.setStrokeWidth((int) getContext().getResources().getDisplayMetrics().density
                                   * 1.5f);
        // Copies style and stroke width so the arrow base matches the border it covers, then takes
        // the vwWhite colour.
        arrowPaint.set(strokePaint);
        arrowPaint.setColor(getContext().getResources().getColor(R.color.vwWhite));
        arrowPaint.setAntiAlias(true);

        textPaint.setColor(getContext().getResources().getColor(R.color.vwTextDarkGrey));
        textPaint.setTextSize(14f * getContext().getResources().getDisplayMetrics().density);
        textPaint.setTypeface(AvaCarApp.textRegular);
        textPaint.setAntiAlias(true);

        String text = getTextResourceForProgress();
        this.setText(text);
        Rect bounds = measureTextBounds(text);

        float pad = 12f * getContext().getResources().getDisplayMetrics().density;
        int textWidth = bounds.width() + (int) (2f * pad);
        // The same -12 px shift is applied to the arrow, keeping bubble and arrow aligned around
        // the anchor.
        float left = getXForProgress(textWidth) + circleSize - 12;

        int bottom = (int) (getHeight() - pad);
        // The top starts at the stroke width so the border is not clipped; the bottom stops pad
        // above the view's bottom, leaving room for the arrow, which is pad tall.
        bubbleRect.set(left, strokePaint.getStrokeWidth(), left + textWidth + 12f, bottom);

        canvas.drawRoundRect(bubbleRect, 15f, 15f, strokePaint);
        canvas.drawText(text, left + pad, bottom - pad + strokePaint.getStrokeWidth(), textPaint);

        drawArrow(canvas, xBounds + circleSize - 12, bottom, (int) pad);
    }

    public void setCircleSize(final int circleSize) {
        this.circleSize = circleSize;
    }

    public void setMax(final int max) {
        this.max = max;
    }

    public void setProgress(final int progress) {
        this.progress = progress;
    }

    /**
     * Only this setter invalidates, so it has to be called after the others for their values to
     * show.
     */
    public void setXBounds(final int xBounds) {
        this.xBounds = xBounds;
        invalidate();
    }

    /**
     * Only x has a setter because drawArrow shifts its points horizontally.
     */
    private class Point2 {
        private float posX;
        private float posY;

        public Point2(final float posX, final float posY) {
            this.posX = posX;
            this.posY = posY;
        }

        public float getPosX() {
            return posX;
        }

        public float getPosY() {
            return posY;
        }

        public void setPosX(float posX) {
            this.posX = posX;
        }

    }
}
