/*
 * Draws a score as a coloured disc with the number and a percent sign on top. Nothing is drawn
 * until a non-negative result is set. onDraw picks a ScoreColor, either silver or one chosen by
 * the score bands in colorForScore. It then uses the flags to choose among four styles: the
 * statistic variant, black-and-white rings, two-tone halves with an inner circle, or a progress
 * wedge when the REDESIGN condition holds. initBounds measures the text bounds once, at the first
 * draw, and setResult re-measures the number each time it changes; the setters only store flags,
 * and only setResult triggers a redraw.
 */
package de.daldazo.avacar.ui.challenges.piechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.vwconnect.R;

public class ScoreView
    extends View {

    private static final String PERCENT = "%";

    /**
     * Score size
     */
    public enum ScoreSize {
        /**
         * Each constant reads its font and circle dimensions once, when the enum is first loaded,
         * through the application instance. That instance must therefore exist before ScoreSize is
         * first used.
         */
        SMALL(R.dimen.scoreView_font_small, R.dimen.scoreView_size_small), MEDIUM(
            R.dimen.scoreView_font_medium, R.dimen.scoreView_size_medium), LARGE(
            R.dimen.scoreView_font_large, R.dimen.scoreView_size_large);

        /**
         * getDimensionPixelSize returns whole pixels, so the font size holds a rounded value even
         * though it is stored as a float.
         */
        private float textSize;
        /**
         * Used as a radius in pixels by drawProgressArc, not as a diameter.
         */
        private int circleSize;

        ScoreSize(int fontResource, int sizeResource) {
            textSize = AvaCarApp.getInstance().getResources().getDimensionPixelSize(fontResource);
            circleSize = AvaCarApp.getInstance().getResources().getDimensionPixelSize(sizeResource);
        }

        public float getHalfTextSize() {
            return textSize / 2;
        }

        public float getTextSize() {
            return textSize;
        }

        public int getCircleSize() {
            return circleSize;
        }
    }

    /**
     * Paints of a score color: the normal, the dirty and the progress paint.
     */
    public enum ScoreColor {
        /**
         * The paints come from the shared PieChartPaints singleton at enum load, so every
         * ScoreView shares these instances. SILVER reuses its dark paint for both dirty and
         * progress, while the other colours build a separate progress paint from a colour
         * resource.
         */
        SILVER(PieChartPaints.getInstance().getSilverLightPaint(), PieChartPaints.getInstance()
            .getSilverDarkPaint(), PieChartPaints.getInstance().getSilverDarkPaint()), RED(
            PieChartPaints.getInstance().getRedPaint(), PieChartPaints.getInstance()
                .getRedDirtyPaint(), PieChartPaints.getInstance().createPaint(
            R.color.gradient_red_progress)), YELLOW(PieChartPaints.getInstance().getYellowPaint(),
            PieChartPaints.getInstance().getYellowDirtyPaint(), PieChartPaints.getInstance()
                .createPaint(R.color.gradient_yellow_progress)), GREEN(PieChartPaints.getInstance()
            .getGreenPaint(), PieChartPaints.getInstance().getGreenDirtyPaint(),
            PieChartPaints.getInstance().createPaint(R.color.gradient_green_pogress));

        /**
         * In the legacy style normal fills the left half and dirty the right half; progress is the
         * wedge colour in the redesign style.
         */
        public Paint normal;
        public Paint dirty;
        public Paint progress;

        ScoreColor(Paint normal, Paint dirty, Paint progress) {
            this.normal = normal;
            this.dirty = dirty;
            this.progress = progress;
        }
    }

    /**
     * Drives both the text paints and the progress-arc radius; changed through setTextSize.
     */
    private ScoreSize scoreSize = ScoreSize.MEDIUM;

    /**
     * the paint of the main circle, taken from the current score color
     */
    private Paint circlePaint;

    private boolean skipPercentage;
    private boolean drawWhiteBackground = false;

    /**
     * Read only in initBounds, so it stays 0 until the first draw with a non-negative result.
     */
    private float density;

    /**
     * A negative value, including this initial -1, makes onDraw skip all drawing.
     */
    private int result = -1;

    private boolean blackAndWhite = false;

    /**
     * Keeps initBounds to a single run; setResult also checks it to decide whether it must
     * allocate resultBounds itself.
     */
    private boolean initialized;

    // Text bounds
    private Rect resultBounds;
    private Rect percentBounds;

    public ScoreView(Context context) {
        super(context);
    }

    private boolean simpleForStatistic;

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The radius comes from the score size, not from the view dimensions. A full background circle
     * is drawn first, then a pie wedge starting at the top. The background keeps circlePaint only
     * when it is exactly SILVER.normal; otherwise a new blue paint is created on every call.
     */
    private void drawProgressArc(Canvas canvas, float circleCenterX, float circleCenterY,
        Paint paint) {
        float radius = getScoreViewSize().getCircleSize();
        RectF oval = new RectF();
        oval.set(circleCenterX - radius, circleCenterY - radius, circleCenterX + radius,
            circleCenterY + radius);
        // The result is a percentage of a full turn: 25 gives a sweep of 90 degrees, 100 gives
        // 360, and 0 gives no wedge.
        int sweep = Math.round((float) result / 100.0f * 360.0f);
        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        Paint paint2 = this.circlePaint;
        if (paint2 != ScoreColor.SILVER.normal) {
            paint2 = PieChartPaints.getInstance().createPaint(R.color.blue_600);
        }
        canvas.drawCircle(circleCenterX, circleCenterY, radius, paint2);
        // 270 degrees is twelve o'clock on an Android canvas, and the sweep runs clockwise;
        // useCenter true closes the arc into a pie slice.
        canvas.drawArc(oval, 270, sweep, true, paint);
    }

    private void measureTextBounds(Paint textPaint, String text, Rect targetRect) {
        // Fills targetRect with the tight bounds of the glyphs relative to the baseline origin.
        // This is smaller than measureText's advance width.
        textPaint.getTextBounds(text, 0, text.length(), targetRect);
    }

    /**
     * Returns the color of the score elements for the given score.
     *
     * @param score The number.
     *
     * @return The color value.
     */
    public static ScoreColor colorForScore(int score) {

        // Both limits are inclusive: a score equal to category 1's maximum is red, and anything
        // above category 3's maximum is green.
        if (score <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_1.getMax()) {
            return ScoreColor.RED;
        }
        if (score <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_3.getMax()) {
            return ScoreColor.YELLOW;
        }

        return ScoreColor.GREEN;
    }

    // GETTER +

    public ScoreSize getScoreViewSize() {
        return scoreSize;
    }

    /**
     * Measures the number and percent sign once, using the paints for the score size in effect at
     * that moment. Later numbers are re-measured only by setResult.
     */
    public void initBounds() {
        if (!initialized) {
            density = getContext().getResources().getDisplayMetrics().density;
            initialized = true;
            Paint resultPaint = PieChartPaints.getInstance().getLargeTextPaint(getScoreViewSize(), false);
            Paint percentPaint = PieChartPaints.getInstance().getSmallTextPaint(getScoreViewSize(), false);

            resultBounds = new Rect();
            percentBounds = new Rect();

            // Concatenating with "" turns the int into its decimal text, e.g. 87 becomes "87".
            measureTextBounds(resultPaint, "" + result, resultBounds);
            measureTextBounds(percentPaint, PERCENT, percentBounds);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // initBounds needs a non-negative result to have something to measure, so it runs only
        // inside this check.
        if (result >= 0) {
            initBounds();

            Paint resultPaint = PieChartPaints.getInstance().getLargeTextPaint(getScoreViewSize(), false);
            Paint percentPaint = PieChartPaints.getInstance().getSmallTextPaint(getScoreViewSize(), false);
            Paint whitePaint = PieChartPaints.getInstance().getRingStrokePaint(getScoreViewSize());
            Paint whitePaint2 = PieChartPaints.getInstance().getWhitePaint();
            Paint blackPaint = PieChartPaints.getInstance().getBlackPaint();
            Paint greyPaint = PieChartPaints.getInstance().getOuterGreyPaint();

            // Integer division happens before the conversion to float, so a 101 px wide view gives
            // a centre of 50.0. These names hold centre coordinates, not sizes.
            float width = getWidth() / 2;
            float height = getHeight() / 2;

            // for light/dark color
            ScoreColor scoreColor;
            // The silver flag overrides the score-based colour.
            if(this.silverBackground) {
                scoreColor = ScoreColor.SILVER;
            }else {
                scoreColor = colorForScore(result);
            }
            this.circlePaint = scoreColor.normal;
            Paint semiCircleDark = scoreColor.dirty;
            Paint drawProgress = scoreColor.progress;

            float strokeWitdth = 0f;


            // Fills the whole view-centred circle and insets every later shape by 8 dp.
            // setDrawWhiteBackground keeps this flag false whenever background sync is supported.
            if (drawWhiteBackground) {
                canvas.drawCircle(width, height, width, whitePaint2);
                strokeWitdth = density * 8f; // 8 dp
            }

            if (simpleForStatistic) {

                // The statistic variant sizes itself from half the height, less 1 dp, rather than
                // from the width.
                float strokeWithThiner = density;
                float radius = (getHeight() / 2) - strokeWithThiner;
                RectF oval1 = new RectF();
                oval1.set(width - radius, height - radius, width + radius, height + radius);        // left, top, right, bottom
                if(!Feature.REDESIGN.checkConditions()) {
                    // Starting at 90 degrees (six o'clock) and sweeping 180 covers the left half;
                    // the next arc, from 270, covers the right half.
                    canvas.drawArc(oval1, 90, 180, true, circlePaint);
                    canvas.drawArc(oval1, 270, 180, true, semiCircleDark);

                    // The inner circle sits 6 dp (plus any background inset) inside the halves,
                    // leaving only a coloured ring visible.
                    canvas.drawCircle(width, height, radius - (density * 6f) - strokeWitdth, whitePaint);
                } else {
                    drawProgressArc(canvas, width, height, drawProgress);
                }
            }
            else {
                if (this.blackAndWhite) {
                    // These radii add fixed pixel offsets, not dp. Example: half width 100,
                    // density 2, no background gives grey 113, black 93 and white 88, so the grey
                    // circle can extend past the view bounds.
                    canvas.drawCircle(width, height, (width) - (density * 6f) - strokeWitdth + 25, greyPaint);
                    canvas.drawCircle(width, height, (width) - (density * 6f) - strokeWitdth + 5, blackPaint);
                    canvas.drawCircle(width, height, (width) - (density * 6f) - strokeWitdth, whitePaint2);
                } else {
                    if(!Feature.REDESIGN.checkConditions()) {
                        // The oval spans the full view, inset on all sides by the background
                        // margin.
                        canvas.drawArc(strokeWitdth, strokeWitdth, getWidth() - strokeWitdth, getHeight() - strokeWitdth, 90, 180, true, circlePaint);
                        canvas.drawArc(strokeWitdth, strokeWitdth, getWidth() - strokeWitdth, getHeight() - strokeWitdth, 270, 180, true, semiCircleDark);
                        canvas.drawCircle(width, height, (width) - (density * 6f) - strokeWitdth, whitePaint);
                    } else {
                        drawProgressArc(canvas, width, height, drawProgress);
                    }
                }
            }

            if (!skipPercentage) {
                String text = "" + result;
                float textTWidth = resultPaint.measureText(text);

                float additional = 0;
                // This 5 px left shift for three-digit values applies only in the background-sync
                // layout below.
                if(result >= 100){
                    additional = 5f;
                }
                float resultX;
                float resultY;
                float percentX;
                float percentY;

                // Centres the number horizontally by its advance width and puts the percent sign 4
                // px to its right on the same baseline. Example: centre (100,100), text width 40,
                // bounds height 30 gives resultX 80, resultY 115 and percentX 124.
                if (AvaCarApp.supportsBackgroundSync()) {
                	resultY = height + resultBounds.height()/2;
                	resultX = width - textTWidth/2 - additional;
                    canvas.drawText(text, resultX, resultY, resultPaint);
                    percentX = resultX + textTWidth + 4;
                    percentY = resultY;
                } else {
                    // The margin between result (density * 2) may be adjusted to get a good rendering
                    switch (getScoreViewSize()) {
                        case SMALL:
                            resultX = width - resultBounds.width() / 2 - density;
                            resultY = height + resultBounds.height() / 4;
                            percentX = width - percentBounds.width() / 2 - density;
                            percentY = height + (percentBounds.height() * 1.5f) + density * 2f;
                            break;
                        case MEDIUM:
                        // The default label lets the compiler treat all four coordinates as always
                        // assigned after the switch.
                        default:
                            resultX = width - resultBounds.width() / 2 - density;
                            resultY = height + resultBounds.height() / 4;
                            percentX = width - percentBounds.width() / 2 - density;
                            percentY = height + (percentBounds.height() * 1.9f) + density * 2f;
                            break;
                        case LARGE:
                            resultX = width - resultBounds.width() / 2 - density;
                            resultY = height + resultBounds.height() / 4;
                            percentX = width - percentBounds.width() / 2 - density;
                            percentY = height + (percentBounds.height() * 1.9f) + density * 2f;
                            break;
                    }
                    canvas.drawText(text, resultX, resultY, resultPaint);
                }
                // The percent sign is drawn in both layouts at the coordinates chosen above.
                canvas.drawText(PERCENT, percentX, percentY, percentPaint);
            }
        }
    }

    /**
     * @param blackAndWhite if the colour should be interpreted in white and black or normal colour
     */
    public void setBlackAndWhite(boolean blackAndWhite) {
        this.blackAndWhite = blackAndWhite;
    }

    public void setDrawWhiteBackground(boolean drawWhiteBackground) {
        // The argument is ignored while background sync is supported. No redraw is requested, so
        // the change appears at the next draw.
        this.drawWhiteBackground = drawWhiteBackground && !AvaCarApp.supportsBackgroundSync();
    }

    /**
     * Set the result value and redraw the view if it changed.
     */

    public void setResult(int result) {
        // Re-measures the new digits with the large text paint for the current size, so the next
        // draw positions them correctly. It redraws only when the value actually changes.
        int oldResult = this.result;
        this.result = result;

        if (!initialized) {
            // Before the first draw resultBounds may not exist yet; initBounds later replaces it
            // with its own measurement.
            resultBounds = new Rect();
        }
        Paint resultPaint = PieChartPaints.getInstance().getLargeTextPaint(getScoreViewSize(), false);
        measureTextBounds(resultPaint, "" + result, resultBounds);

        if (oldResult != result) {
            invalidate();
        }
    }

    /**
     * whether the silver colors are used instead of the score dependent ones
     */
    private boolean silverBackground;
    /**
     * Takes effect at the next draw; no invalidate is issued here.
     */
    public void setSilverBackground(boolean silverBackground) {
        this.silverBackground = silverBackground;
    }

    // GETTER -

    // SETTER +

    public void setSimpleForStatisitc(boolean simpleForStatisitc) {
        this.simpleForStatistic = simpleForStatisitc;
    }

    public void setSkipPercentage(boolean skipPercentage) {
        this.skipPercentage = skipPercentage;
    }

    public void setTextSize(ScoreSize size) {
        // Changes the circle radius used by the progress arc as well as the text paints, because
        // both read scoreSize.
        this.scoreSize = size;
    }

    // SETTER -
}
