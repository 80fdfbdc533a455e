/*
 * Draws a stroked arrow: a horizontal shaft with two heads that start as flat bars and fold to 45
 * degrees as progress moves from 0 to 1. The constructor reads color, stroke width, spin, gap,
 * intrinsic size and the two shaft lengths from the theme style. Each setter stores its value and
 * invalidates only when the value changes. draw() interpolates the geometry with lerp against
 * progress and rebuilds the shared Path. It then translates and rotates the canvas according to
 * direction, layout direction, spin and flipped.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

public class ArrowDrawable extends Drawable {

    /**
     * Angle the heads reach at progress 1; also used to derive halfGap.
     */
    private static final float arrowAngle = (float) Math.toRadians(45);

    private float gap;
    private float arrowSize;
    private float barStart;
    private float barEnd;
    private float progress;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final int intrinsicSize;
    /**
     * Half the stroke width projected by cos 45°, e.g. stroke 4 gives about 1.41; draw() trims the
     * shaft ends and pulls the heads inward by this amount at full progress.
     */
    private float halfGap;
    private boolean spin;
    private boolean flipped = false;
    /**
     * Mirroring mode read by draw(): 0 never mirrors, 1 always mirrors, 2 (and any unknown value)
     * mirrors in RTL layout, 3 mirrors in LTR layout.
     */
    private int direction = 2;

    public ArrowDrawable(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        // A null attribute set means every value comes from the theme's style attribute or the
        // fallback style; the TypedArray must be recycled once read.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                null, Styleable.ArrowDrawable, Attr.arrowDrawableStyle, Style.ArrowDrawable);

        setColor(typedArray.getColor(Styleable.ArrowDrawable_color, 0));
        // Thickness becomes the stroke width; the paint starts at width 0, so a thickness of 0
        // skips the update and halfGap stays 0.
        setArrowSize(typedArray.getDimension(Styleable.ArrowDrawable_thickness, 0));
        setSpin(typedArray.getBoolean(Styleable.ArrowDrawable_spin, true));
        setGap(Math.round(typedArray.getDimension(Styleable.ArrowDrawable_gap, 0)));

        // These fields are assigned directly, without invalidation, since nothing has been drawn
        // yet.
        this.intrinsicSize = typedArray.getDimensionPixelSize(Styleable.ArrowDrawable_size, 0);
        this.barStart = Math.round(typedArray.getDimension(Styleable.ArrowDrawable_barStart, 0));
        this.arrowSize = Math.round(typedArray.getDimension(Styleable.ArrowDrawable_arrowSize, 0));
        this.barEnd = typedArray.getDimension(Styleable.ArrowDrawable_barEnd, 0);

        typedArray.recycle();
    }

    /**
     * Linear interpolation, e.g. lerp(10, 20, 0.25) = 12.5; a t outside 0–1 extrapolates.
     */
    private static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    /**
     * Sets the gap between the bars (in pixels).
     */
    public void setGap(float gap) {
        if (gap != this.gap) {
            this.gap = gap;
            invalidateSelf();
        }
    }

    /**
     * Sets the stroke width of the bars.
     */
    public void setArrowSize(float size) {
        // Compared against the paint's current width, so setting the same size again neither
        // recomputes halfGap nor redraws.
        if (paint.getStrokeWidth() != size) {
            paint.setStrokeWidth(size);
            halfGap = (float) ((size / 2f) * Math.cos(arrowAngle));
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        final boolean shouldMirror;
        switch (direction) {
            case 0:
                shouldMirror = false;
                break;
            case 1:
                shouldMirror = true;
                break;
            case 3:
                shouldMirror = DrawableCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_LTR;
                break;
            case 2:
            default:
                shouldMirror = DrawableCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
                break;
        }

        // Head length grows from barStart to the diagonal of an arrowSize square, e.g. arrowSize 6
        // gives about 8.49.
        final float arrowSize = this.arrowSize;
        // middle section
        final float middleBarSize = lerp(this.barStart, (float) Math.sqrt(arrowSize * arrowSize * 2f),
                progress);
        // Shaft length runs from barStart to barEnd.
        final float middleBarCut = lerp(this.barStart, this.barEnd, this.progress);
        // Amount trimmed from each shaft end, rounded to whole pixels.
        final float rotation = Math.round(lerp(0f, this.halfGap, this.progress));

        // arrow head angle
        final float canvasRotate = lerp(0f, arrowAngle, this.progress);

        // rotate the entire canvas for the end rotation
        final float rotationEnd = lerp(shouldMirror ? 0 : -180, shouldMirror ? 180 : 0, this.progress);
        // Head extents, rounded; at progress 0 the angle is 0, so each head is a flat bar, and at
        // 1 both extents equal length times 0.707.
        final float arrowWidth = Math.round(middleBarSize * Math.cos(canvasRotate));
        final float arrowHeight = Math.round(middleBarSize * Math.sin(canvasRotate));
        // Vertical offset of the heads from the shaft: stroke plus gap at progress 0 (three
        // stacked bars), then -halfGap at 1, so the heads meet near the center line.
        final float topBottomArrowSize = lerp(paint.getStrokeWidth() + this.gap, -this.halfGap, this.progress);

        // rewind clears the previous frame's path but keeps its storage for reuse.
        path.rewind();

        // Draw the shaft and the two arrow heads.

        // shaft
        final float arrowEdge = -middleBarCut / 2f;

        // The shaft is centered on x = 0 and shortened by rotation at both ends.
        path.moveTo(arrowEdge + rotation, 0f);
        path.rLineTo(middleBarCut - rotation * 2f, 0f);

        // arrow heads
        path.moveTo(arrowEdge, topBottomArrowSize);
        // First head goes right and down from the left edge; the second mirrors it upward.
        path.rLineTo(arrowWidth, arrowHeight);
        path.moveTo(arrowEdge, -topBottomArrowSize);
        path.rLineTo(arrowWidth, -arrowHeight);
        path.close();

        canvas.save();

        final float strokeWidth = paint.getStrokeWidth();
        // Height left after three strokes and two gaps.
        final float pathHeight = (bounds.height() - strokeWidth * 3f - this.gap * 2f);
        // E.g. height 48, stroke 2, gap 6: pathHeight 30, (int) 30 / 4 * 2 = 14, offset 3 + 6 + 14
        // = 23; the integer division drops the remainder.
        final float yRotOffset = strokeWidth * 1.5f + this.gap + ((int) (pathHeight) / 4 * 2);

        // Moves the origin to the drawing center so the rotation turns the path around its
        // midpoint.
        canvas.translate(bounds.centerX(), yRotOffset);

        // With spin, the angle runs from -180 to 0 (or 0 to 180 when mirrored) and is negated when
        // exactly one of flipped and shouldMirror holds; without spin, a mirrored arrow is turned
        // a fixed 180°.
        if (spin) {
            final boolean reversed = flipped ^ shouldMirror;
            canvas.rotate(rotationEnd * (reversed ? -1 : 1));
        } else if (shouldMirror) {
            canvas.rotate(180f);
        }

        canvas.drawPath(path, paint);
        // Undoes the translate and rotate for later drawing on this canvas.
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != paint.getAlpha()) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        // Width returns the same value, so the intrinsic size is square.
        return intrinsicSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicSize;
    }

    public void setFlipped(boolean flipped) {
        if (this.flipped != flipped) {
            this.flipped = flipped;
            invalidateSelf();
        }
    }

    /**
     * Set the drawable color.
     *
     * @see Paint#setColor(int)
     */
    public void setColor(int color) {
        if (color != paint.getColor()) {
            paint.setColor(color);
            invalidateSelf();
        }
    }

    /**
     * Whether the drawable should be flipped upon layout direction changes (default behavior), or
     * should spin clockwise upon progress.
     */
    public void setSpin(boolean spin) {
        if (this.spin != spin) {
            this.spin = spin;
            invalidateSelf();
        }
    }

    /**
     * Sets the 0-1 progress of the arrow drawable.
     *
     * @param progress the 0-1 progress percentage.
     */
    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }
}
