/*
 * Draws an icon that morphs between three stacked bars and an arrow, driven by a progress value
 * where 0 gives the bars and 1 gives the arrow. The constructor reads the stroke, colour, size and
 * bar dimensions from the theme's DrawerArrowToggle style. The setters change the paint or
 * geometry and request a redraw only when the value really differs. draw() interpolates each bar's
 * length, angle and offset with lerp and builds one path centred on the origin. It then translates
 * and rotates the canvas to place and orient that path. The direction field picks which way the
 * arrow points, consulting LayoutDirectionHelper in its default branch.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawerArrowDrawable extends Drawable {
    private static final float ARROW_HEAD_ANGLE = 45.0f;
    /**
     * Radian form of the head angle, used by the trigonometry in draw and setStrokeWidth.
     */
    private static final float ARROW_HEAD_ANGLE_RADIANS = (float) Math.toRadians(ARROW_HEAD_ANGLE);
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private float barLength;
    private float arrowHeadLength;
    private float arrowShaftLength;
    /**
     * Derived only in setStrokeWidth as half the stroke times cos 45°; for example, a width of 2
     * gives about 0.707. draw uses it to trim the shaft ends and to pull the head bars in as
     * progress reaches 1.
     */
    private float barOffset;
    private float gap;
    private final int size;
    private boolean spin;
    private boolean flip = false;
    /**
     * Case 0 points left and case 1 points right; nothing here changes the value, so draw takes
     * its default branch, which points right when LayoutDirectionHelper reports 1.
     */
    private int direction = 2;
    /**
     * Not clamped, so values outside 0..1 extrapolate every lerp in draw.
     */
    private float progress;

    public DrawerArrowDrawable(Context context) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.MITER);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setAntiAlias(true);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        setColor(typedArray.getColor(R.styleable.DrawerArrowToggle_color, 0));
        setStrokeWidth(typedArray.getDimension(R.styleable.DrawerArrowToggle_thickness, 0.0f));
        setSpin(typedArray.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
        // The gap is rounded to whole pixels before it is stored.
        setGap((float) Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0f)));
        // Reported as both the intrinsic width and the intrinsic height.
        this.size = typedArray.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
        this.barLength = (float) Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0f));
        this.arrowHeadLength = (float) Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0f));
        this.arrowShaftLength = typedArray.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0f);
        // Every attribute must be read before this line, because the TypedArray may not be used
        // after recycle.
        typedArray.recycle();
    }

    /**
     * Returns a at t=0 and b at t=1; for example, lerp(10, 20, 0.5) is 15.
     */
    private static float lerp(float a, float b, float t) {
        return a + ((b - a) * t);
    }

    public void setGap(float gap) {
        if (gap != this.gap) {
            this.gap = gap;
            invalidateSelf();
        }
    }

    public void setFlip(boolean flip) {
        if (this.flip != flip) {
            this.flip = flip;
            invalidateSelf();
        }
    }

    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        boolean flipToPointRight;
        Rect bounds = getBounds();
        switch (this.direction) {
            case 0:
                flipToPointRight = false;
                break;
            case 1:
                flipToPointRight = true;
                break;
            case 3:
                flipToPointRight = LayoutDirectionHelper.getLayoutDirection(this) == 0;
                break;
            default:
                flipToPointRight = LayoutDirectionHelper.getLayoutDirection(this) == 1;
                break;
        }
        // This is the diagonal of a square with the head length as its side, h·√2; for example, a
        // head length of 8 gives about 11.31.
        float arrowHeadBarLength = (float) Math.sqrt((double) ((this.arrowHeadLength * this.arrowHeadLength) * 2.0f));
        float arrowHeadBar = lerp(this.barLength, arrowHeadBarLength, this.progress);
        float arrowShaft = lerp(this.barLength, this.arrowShaftLength, this.progress);
        // This much is trimmed from each end of the middle bar, growing from 0 to barOffset and
        // rounded to whole pixels.
        float arrowShaftCut = (float) Math.round(lerp(0.0f, this.barOffset, this.progress));
        float rotation = lerp(0.0f, ARROW_HEAD_ANGLE_RADIANS, this.progress);
        // When pointing right the rotation runs from 0 to 180 degrees, and otherwise from -180 to
        // 0, so at progress 0 both cases give a rotation equivalent to none.
        float canvasRotate = lerp(flipToPointRight ? 0.0f : -180.0f, flipToPointRight ? 180.0f : 0.0f, this.progress);
        // These are the horizontal and vertical projections of an outer bar; at progress 0 the
        // rotation is 0, so the width equals barLength and the height is 0, which gives flat bars.
        float arrowWidth = (float) Math.round(((double) arrowHeadBar) * Math.cos((double) rotation));
        float arrowHeight = (float) Math.round(((double) arrowHeadBar) * Math.sin((double) rotation));
        // The path is reused on every draw, and rewind clears it before it is rebuilt.
        this.path.rewind();
        // This is the vertical distance of the outer bars from the middle one; for example, with
        // gap 3 and stroke 2 it is 5 at progress 0 and moves to -barOffset at progress 1.
        float topBottomBarOffset = lerp(this.gap + this.paint.getStrokeWidth(), -this.barOffset, this.progress);
        float arrowEdge = (-arrowShaft) / 2.0f;
        // The middle bar (the shaft) is centred on x=0, with arrowShaftCut removed from both ends.
        this.path.moveTo(arrowEdge + arrowShaftCut, 0.0f);
        this.path.rLineTo(arrowShaft - (arrowShaftCut * 2.0f), 0.0f);
        // The top and bottom bars start at the same x and mirror each other in y.
        this.path.moveTo(arrowEdge, topBottomBarOffset);
        this.path.rLineTo(arrowWidth, arrowHeight);
        this.path.moveTo(arrowEdge, -topBottomBarOffset);
        this.path.rLineTo(arrowWidth, -arrowHeight);
        this.path.close();
        // save and restore keep the translate and rotate below from affecting later drawing on the
        // same canvas.
        canvas.save();
        float barThickness = this.paint.getStrokeWidth();
        // Integer truncation snaps the centre to a pixel; for example, height 24, stroke 2 and gap
        // 3 give 12, then 12/4*2 = 6, plus 3+3, which is 12.
        float yOffset = (int) (bounds.height() - 3.0f * barThickness - this.gap * 2.0f) / 4 * 2
                + (barThickness * 1.5f + this.gap);
        canvas.translate((float) bounds.centerX(), yOffset);
        if (this.spin) {
            // The spin direction is reversed when flip differs from flipToPointRight; without
            // spin, a pointing-right arrow gets only a fixed half turn.
            canvas.rotate(canvasRotate * (this.flip ^ flipToPointRight ? -1 : 1));
        } else if (flipToPointRight) {
            canvas.rotate(180.0f);
        }
        canvas.drawPath(this.path, this.paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int i) {
        if (i != this.paint.getAlpha()) {
            this.paint.setAlpha(i);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    public void setStrokeWidth(float width) {
        if (this.paint.getStrokeWidth() != width) {
            this.paint.setStrokeWidth(width);
            // barOffset changes only together with the width, so draw always sees a matching pair.
            this.barOffset = (float) (((double) (width / 2.0f)) * Math.cos((double) ARROW_HEAD_ANGLE_RADIANS));
            invalidateSelf();
        }
    }

    public void setColor(int color) {
        if (color != this.paint.getColor()) {
            this.paint.setColor(color);
            invalidateSelf();
        }
    }

    public void setSpin(boolean spin) {
        if (this.spin != spin) {
            this.spin = spin;
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return this.size;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.size;
    }
}
