/*
 * Draws a circular progress indicator: a wedge that starts at the top of a circle and sweeps
 * clockwise by sweepAngle degrees, with an icon centred on it. Nothing is drawn until setImage
 * supplies a non-zero resource; initialize runs once, on the first draw. Each draw chooses one of
 * three designs, with the pie-chart design checked first. That design draws a grey disc, the wedge
 * and a white inner disc that leaves a ring. Background-sync mode with a color pair draws a blue
 * disc and the wedge in the pair's progress paint. Otherwise a thin grey outline is drawn under
 * the wedge. ringPaint is static, shared by every instance, and set up once from application
 * resources when the class loads.
 */
package de.daldazo.avacar.ui.statistics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.challenges.piechart.PieChartPaints;
import de.daldazo.avacar.ui.challenges.piechart.ScoreView;
import de.daldazo.vwconnect.R;

public class StatisticSmoothDriveView
extends View {
    private static Paint ringPaint = new Paint();
    private int imageRes;
    /**
     * Degrees; setPercent maps 0 to 100 onto 0 to 360, while setDegree stores the value as given.
     */
    private int sweepAngle;
    /**
     * 0 means not set, and the paint then keeps its default color.
     */
    private int fillColor;
    private Paint fillPaint;
    private float density;
    private float radius;
    /**
     * Five density inside the radius; only the grey outline circle uses it.
     */
    private float innerRadius;
    private int iconSize;
    private ScoreView.ScoreColor paintPair;
    /**
     * Loaded on the first draw and cached, so a later setImage with a different resource does not
     * replace it.
     */
    private Drawable icon;
    private boolean initialized;

    public StatisticSmoothDriveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize() {
        if (this.initialized) {
            return;
        }
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        this.initialized = true;
        // The radius comes from ScoreView's MEDIUM size, not from the view's own size.
        this.radius = ScoreView.ScoreSize.MEDIUM.getCircleSize();
        this.innerRadius = this.radius - 5.0f * this.density;
        this.fillPaint = new Paint();
        this.fillPaint.setTypeface(AvaCarApp.textRegular);
        this.fillPaint.setAntiAlias(true);
        if (this.fillColor != 0) {
            this.fillPaint.setColor(this.fillColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF f;
        super.onDraw(canvas);
        if (this.imageRes == 0) {
            return;
        }
        this.initialize();
        float centerX = (float)(this.getWidth() / 2);
        float centerY = this.getHeight() / 2;
        if (this.icon == null) {
            this.icon = this.getContext().getDrawable(this.imageRes);
            if (AvaCarApp.supportsBackgroundSync()) {
                this.iconSize = (int)this.getContext().getResources().getDimension(R.dimen.uniform_icon_size);
                // A tint of -1 is opaque white as an ARGB int.
                this.icon.setTint(-1);
            } else {
                // 1.2 times the intrinsic width, used as the side of a square.
                this.iconSize = (int)((double)this.icon.getIntrinsicWidth() * 1.2);
            }
        }
        if (AvaCarApp.isPieChartDesign()) {
            Paint circlePaint = PieChartPaints.getInstance().getOuterCircleGreyPaint();
            canvas.drawCircle(centerX, centerY, this.radius, circlePaint);
            f = new RectF();
            f.set(centerX - this.radius, centerY - this.radius, centerX + this.radius, centerY + this.radius);
            // In Android angles, 270 is twelve o'clock and positive sweeps run clockwise;
            // useCenter true makes a filled wedge.
            canvas.drawArc(f, 270.0f, (float)this.sweepAngle, true, this.fillPaint);
            Paint emptyCirclePaint = PieChartPaints.getInstance().getWhitePaint();
            // The white disc at seven-eighths of the radius covers the centre of the wedge,
            // leaving a ring radius/8 wide.
            canvas.drawCircle(centerX, centerY, this.radius - this.radius / 8.0f, emptyCirclePaint);
        } else if (AvaCarApp.supportsBackgroundSync() && this.paintPair != null) {
            f = new RectF();
            f.set(centerX - this.radius, centerY - this.radius, centerX + this.radius, centerY + this.radius);
            canvas.drawCircle(centerX, centerY, this.radius, PieChartPaints.getInstance().createPaint(R.color.blue_600));
            canvas.drawArc(f, 270.0f, (float)this.sweepAngle, true, this.paintPair.progress);
        } else {
            // ringPaint has stroke style, so only an outline is drawn at innerRadius.
            canvas.drawCircle(centerX, centerY, this.innerRadius, ringPaint);
            f = new RectF();
            f.set(centerX - this.radius, centerY - this.radius, centerX + this.radius, centerY + this.radius);
            canvas.drawArc(f, 270.0f, (float)this.sweepAngle, true, this.fillPaint);
        }
        Rect bounds = new Rect();
        // Integer halving means an odd iconSize draws one pixel smaller.
        int size = this.iconSize / 2;
        bounds.top = (int)centerY - size;
        bounds.bottom = (int)centerY + size;
        bounds.left = (int)centerX - size;
        bounds.right = (int)centerX + size;
        this.icon.setBounds(bounds);
        this.icon.draw(canvas);
    }

    public void setDegree(int degree) {
        this.sweepAngle = degree;
        this.invalidate();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        if (this.fillPaint != null) {
            this.fillPaint.setColor(this.fillColor);
        }
        this.invalidate();
    }

    /**
     * Does not invalidate.
     */
    public void setImage(int id) {
        this.imageRes = id;
    }

    public void setPaintPair(ScoreView.ScoreColor paintPair) {
        this.paintPair = paintPair;
        this.invalidate();
    }

    public void setPercent(int percent) {
        // Multiplying before dividing keeps integer precision: 25 gives 90 and 33 gives 118.
        this.sweepAngle = percent * 360 / 100;
        this.invalidate();
    }

    static {
        ringPaint.setColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwMediumGrey));
        // The stroke is 1.2 density truncated to whole pixels, so density 2 gives 2 px and density
        // 1 gives 1 px.
        ringPaint.setStrokeWidth((int)(1.2f * AvaCarApp.getInstance().getResources().getDisplayMetrics().density));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
    }
}
