/*
 * Draws a smooth-driving score chart as a pie of equal wedges, three for an electric vehicle and
 * five otherwise, where each wedge shrinks in steps as its criterion's percent result falls. The
 * host sets the trip statistic, which also decides the electric flag, and the activity before the
 * view is first drawn and touched. On the first onDraw, initChart measures the view, scales the
 * icons, builds the wedge start angles and creates an offscreen bitmap. Every draw then paints the
 * wedges and the inner disc into that bitmap, copies it to the screen and overlays the wedge
 * outlines and icons. A touch inside the radius becomes a clockwise angle from the top, which
 * picks a wedge whose category text goes to the activity as title and subtitle.
 */
package de.daldazo.avacar.ui.challenges.piechart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.SmoothDriveCriteriaType;
import app.core.TripDao;
import app.core.TripStatistic;
import app.core.VehicleDao2;

public class PieChartView extends View {

    /**
     * Gradient colors used by createGradient; each start/end pair reads the same color resource.
     */
    final int greenStart;
    final int greenEnd;
    final int redStart;
    final int redEnd;
    final int yellowStart;
    final int yellowEnd;
    private Paint mBorderPaint;
    /**
     * Wedge start angles in Canvas.drawArc degrees, where 0 is three o'clock and angles grow
     * clockwise, so -90 puts the first wedge at twelve o'clock; initChart fills it with 3 or 5
     * starts plus a trailing 360.
     */
    private List<Float> mSegmentAngles = new ArrayList<>();
    private int mRadius;
    private int mCenterX;
    private int mCenterY;
    private Paint mIconPaint;
    private Bitmap mBrakeIcon;
    private Bitmap mRotationIcon;
    private Bitmap mThrottleIcon;
    private Bitmap mSpeedIcon;
    private Bitmap mCoolingIcon;
    private float mDensity;
    private TripStatistic mTripStatistic;
    private float arcInset;
    /**
     * Index of the wedge picked by touch, or -1 before any; onDraw outlines that wedge with the
     * thick stroke.
     */
    private int mSelectedSegment = -1;
    private PieChartActivity mPieChartActivity;
    /**
     * Offscreen layer that keeps the background circle, wedges and inner disc between draws;
     * initChart creates it at the view size of the first draw.
     */
    private Bitmap mChartBitmap;
    private Canvas mChartCanvas;
    private boolean initialized = false;
    private boolean electric = false;

    Resources r;

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint = PieChartPaints.getInstance().getStrokeThinPaint();

        mIconPaint = PieChartPaints.getInstance().getStrokeThickPaint();

        r = getContext().getResources();
        greenStart = r.getColor(R.color.gradient_green_pogress);
        greenEnd = r.getColor(R.color.gradient_green_pogress);

        redStart = r.getColor(R.color.gradient_red_progress);
        redEnd = r.getColor(R.color.gradient_red_progress);

        yellowStart = r.getColor(R.color.gradient_yellow_progress);
        yellowEnd = r.getColor(R.color.gradient_yellow_progress);
    }

    /**
     * Maps a clockwise touch angle to a wedge, redraws, then sends the category text and label to
     * the activity. The wedge index also indexes the electric or default criteria set, so the
     * criterion at index i is the one reported for wedge i.
     */
    private void showSegmentDetails(double angle) {
        selectSegment(angle);
        // Stays -1 until some angle falls strictly inside a wedge range.
        if (mSelectedSegment < 0) return;
        // Schedules onDraw so the thick outline moves to the selected wedge.
        invalidate();
        SmoothDriveCriteriaType type;
        if (electric) {
            type = SmoothDriveCriteriaType.electricSmoothDriveCriteriaSet[mSelectedSegment];
        } else {
            type = SmoothDriveCriteriaType.defaultSmoothDriveCriteriaSet[mSelectedSegment];
        }
        Resources res = getContext().getResources();
        // Each case turns the matching result of mTripStatistic into a category string via
        // SmoothDriveCategory; other types leave the title as it was. mPieChartActivity must
        // already be set.
        switch (type) {
            case RPM:
                mPieChartActivity.setTitleAndSubtitle(res.getString(SmoothDriveCategory.getCategoryStringRes(type, mTripStatistic.getRpmResult())), res.getString(R.string.engine_rotation));
                break;
            case ACCELERATION:
                mPieChartActivity.setTitleAndSubtitle(res.getString(SmoothDriveCategory.getCategoryStringRes(type, mTripStatistic.getAccelerationResult())), res.getString(R.string.acceleration));
                break;
            case BRAKE:
                mPieChartActivity.setTitleAndSubtitle(res.getString(SmoothDriveCategory.getCategoryStringRes(type, mTripStatistic.getBrakeResult())), res.getString(R.string.brake));
                break;
            case SPEED:
                mPieChartActivity.setTitleAndSubtitle(res.getString(SmoothDriveCategory.getCategoryStringRes(type, mTripStatistic.getSpeedResult())), res.getString(R.string.speed));
                break;
            case COOLANT:
                mPieChartActivity.setTitleAndSubtitle(res.getString(SmoothDriveCategory.getCategoryStringRes(type, mTripStatistic.getCoolantResult())), res.getString(R.string.coolant));
                break;
            default:
                break;
        }
    }

    /**
     * Solid fill used when background sync is not supported: below 35 red, 35 to 79 yellow, 80 and
     * above green; e.g. 62 gives yellow.
     */
    private Paint paintForPercent(int percent) {
        if (percent < 35) {
            return PieChartPaints.getInstance().getRedPaint();
        } else {
            if (percent < 60)
                return PieChartPaints.getInstance().getYellowPaint();
            else if (percent < 80)
                return PieChartPaints.getInstance().getYellowPaint();
            else if (percent < 95)
                return PieChartPaints.getInstance().getGreenPaint();
            else if (percent <= 100)
                return PieChartPaints.getInstance().getGreenPaint();
        }
        // Reached only for values above 100, which also get green.
        return PieChartPaints.getInstance().getGreenPaint();
    }

    /**
     * Runs on the first draw, when the view has its size, since the center, radius and bitmap come
     * from getWidth and getHeight. Calling it twice would append to mSegmentAngles again.
     */
    private void initChart() {
        // The casts need each drawable to be a BitmapDrawable.
        Bitmap mainBitmap = ((BitmapDrawable) getContext().getDrawable(R.drawable.smoothdriving_rotation)).getBitmap();
        int size;

        // All five icons share one square size: the uniform_icon_size dimension, or 1.2 times the
        // rotation drawable's height, e.g. 40 px high gives 48.
        if (AvaCarApp.supportsBackgroundSync()) {
            size = (int) getContext().getResources().getDimension(R.dimen.uniform_icon_size);
        } else {
            size = (int) (mainBitmap.getHeight() * 1.2);
        }
        mRotationIcon = Bitmap.createScaledBitmap(mainBitmap, size, size, true);

        Bitmap throttleBitmap = ((BitmapDrawable) getContext().getDrawable(R.drawable.smoothdriving_throttle)).getBitmap();
        mThrottleIcon = Bitmap.createScaledBitmap(throttleBitmap, size, size, true);

        Bitmap brakeBitmap = ((BitmapDrawable) getContext().getDrawable(R.drawable.smoothdriving_breaking)).getBitmap();
        mBrakeIcon = Bitmap.createScaledBitmap(brakeBitmap, size, size, true);

        Bitmap speedBitmap = ((BitmapDrawable) getContext().getDrawable(R.drawable.smoothdriving_speed)).getBitmap();
        mSpeedIcon = Bitmap.createScaledBitmap(speedBitmap, size, size, true);

        Bitmap coolingBitmap = ((BitmapDrawable) getContext().getDrawable(R.drawable.smoothdriving_cooling)).getBitmap();
        mCoolingIcon = Bitmap.createScaledBitmap(coolingBitmap, size, size, true);

        mDensity = getContext().getResources().getDisplayMetrics().density;
        // 2dp inset for the background circle and the outline arcs.
        arcInset = 2 * mDensity;
        mCenterX = getWidth() / 2;
        mCenterY = getHeight() / 2;
        // The radius follows the height: half the height minus the rounded density, e.g. height
        // 600 at density 2.625 gives 300 - 3 = 297; touches farther out are ignored.
        mRadius = mCenterY - (int) (0.5f + mDensity);

        // createBitmap rejects a zero width or height, so the view must be laid out by the first
        // draw.
        mChartBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mChartBitmap.eraseColor(Color.TRANSPARENT);
        mChartCanvas = new Canvas(mChartBitmap);

        // Three wedges of 120 degrees start at -90, 30 and 150; five wedges of 72 degrees start at
        // -90, -18, 54, 126 and 198.
        if (electric) {
            for (int i = 0; i < 3; i++) {
                float value = i * 120 - 90;
                mSegmentAngles.add(value);
            }
        } else {
            for (int i = 0; i < 5; i++) {
                float value = i * 72 - 90;
                mSegmentAngles.add(value);
            }
        }
        mSegmentAngles.add(360f);
        initialized = true;

        PieChartView v = this;
        // Touches are handled only from here on, so touches before the first draw are ignored.
        this.setOnTouchListener((view, ev) -> v.onChartTouch(view, ev));
    }

    /**
     * Brake is wedge 0 (upper right) in the electric layout and wedge 2 (bottom) in the five-wedge
     * layout, matching where onDraw places the brake icon.
     */
    private void drawBrakeSegment() {
        float brakeAngle;
        if (electric) {
            brakeAngle = mSegmentAngles.get(0);
        } else {
            brakeAngle = mSegmentAngles.get(2);
        }

        drawSegment(brakeAngle, mTripStatistic.getBrakeResult());
    }

    /**
     * The angle is in degrees clockwise from twelve o'clock, so range i covers the wedge drawn
     * from -90 + i*span. The ranges are open: an angle exactly on a boundary, such as 0 or 72,
     * keeps the previous selection. E.g. 100 gives index 1 with five wedges and index 0 with
     * three.
     */
    private void selectSegment(double angle) {
        if (electric) {
            if (angle > 0 && angle < 120) {
                mSelectedSegment = 0;
            } else if (angle > 120 && angle < 240) {
                mSelectedSegment = 1;
            } else if (angle > 240 && angle < 360) {
                mSelectedSegment = 2;
            }
        } else {
            if (angle > 0 && angle < 72)
                mSelectedSegment = 0;
            else if (angle > 72 && angle < 144)
                mSelectedSegment = 1;
            else if (angle > 144 && angle < 216)
                mSelectedSegment = 2;
            else if (angle > 216 && angle < 288)
                mSelectedSegment = 3;
            else if (angle > 288 && angle < 360)
                mSelectedSegment = 4;
        }
    }

    /**
     * Turns a percent into an inset step that drawSegment multiplies by 13dp: 95 and up is 0 (full
     * size), 80 to 94 is 1, 60 to 79 is 2, 35 to 59 is 3, below 35 is 4 (smallest).
     */
    private int levelForPercent(int percent) {
        if (percent < 35) {
            return 4;
        } else {
            if (percent < 60)
                return 3;
            else if (percent < 80)
                return 2;
            else if (percent < 95)
                return 1;
            else
                return 0;
        }
    }

    /**
     * Speed is wedge 1 (bottom) when electric and wedge 3 (lower left) otherwise.
     */
    private void drawSpeedSegment() {
        float speedAngle;
        if (electric) {
            speedAngle = mSegmentAngles.get(1);
        } else {
            speedAngle = mSegmentAngles.get(3);
        }
        drawSegment(speedAngle, mTripStatistic.getSpeedResult());
    }

    /**
     * Index 0 is used only in the five-wedge layout, so RPM always spans twelve o'clock to 72
     * degrees clockwise.
     */
    private void drawRpmSegment() {
        drawSegment(mSegmentAngles.get(0), mTripStatistic.getRpmResult());
    }

    /**
     * Returning false leaves the event unconsumed, so the View's own touch handling still runs.
     */
    private boolean onChartTouch(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        float xCenterDistance = x - mCenterX;
        // This reduces to mCenterY - y, so it is positive above the center, the opposite of screen
        // y.
        float yCenterDistance = (getHeight() - y - (getHeight() - mCenterY));
        double touchCenterDistance = Math.sqrt(xCenterDistance * xCenterDistance + yCenterDistance * yCenterDistance);

        // Only touches inside the outer radius count.
        if (touchCenterDistance < mRadius) {
            // Angle of the touch point, measured clockwise from the top of the chart
            double acosInRad = Math.asin(yCenterDistance / touchCenterDistance);
            double angle;
            // asin gives the elevation above the horizontal, from -90 to 90. The left half maps to
            // 270 + elevation (180 at the bottom, 270 at the left, 360 at the top); the right half
            // maps to 90 - elevation (0 at the top, 90 at the right, 180 at the bottom). E.g. 50
            // px right and 50 px above the center gives asin(0.707) = 45 and an angle of 45, wedge
            // 0. A touch at the exact center gives 0/0 = NaN, which matches no range.
            if (xCenterDistance < 0)
                if (yCenterDistance > 0)
                    angle = 270 + Math.toDegrees(acosInRad);
                else if (yCenterDistance == 0)
                    angle = 270 + Math.toDegrees(acosInRad);
                else
                    angle = 270 + Math.toDegrees(acosInRad);
            else if (yCenterDistance > 0)
                angle = 90 - Math.toDegrees(acosInRad);
            else if (yCenterDistance < 0)
                angle = (90 + Math.abs(Math.toDegrees(acosInRad)));
            else
                angle = (90 + Math.abs(Math.toDegrees(acosInRad)));

            showSegmentDetails(angle);
        }
        return false;
    }

    /**
     * Builds a linear gradient from the view center toward a point at the given radius, along
     * startAngle + 36 degrees, half of a 72-degree wedge. The colors follow the percent passed as
     * sweepAngle: below 35 red, below 80 yellow, else green. Red and green ramp from start to end
     * color over the first 80% and then hold; CLAMP extends the end colors past the line.
     */
    private LinearGradient createGradient(float startAngle, float sweepAngle, float radius) {
        double angle = Math.toRadians(startAngle + 36.0f);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int outerX = centerX + (int) (radius * Math.cos(angle));
        int outerY = centerY + (int) (radius * Math.sin(angle));
        int[] mapColors;
        float[] mapPositions;
        if (sweepAngle < 35) {
            mapColors = new int[3];
            mapColors[0] = redStart;
            mapColors[1] = redEnd;
            mapColors[2] = redEnd;
            float[] mapPos = {0, 0.8f, 1};
            mapPositions = mapPos;
        } else if (sweepAngle < 80) {
            mapColors = new int[2];
            mapColors[0] = yellowStart;
            mapColors[1] = yellowEnd;
            float[] mapPos = {0, 1};
            mapPositions = mapPos;
        } else {
            mapColors = new int[3];
            mapColors[0] = greenStart;
            mapColors[1] = greenEnd;
            mapColors[2] = greenEnd;
            float[] mapPos = {0, 0.8f, 1};
            mapPositions = mapPos;
        }
        return new LinearGradient(centerX, centerY, outerX, outerY, mapColors, mapPositions, Shader.TileMode.CLAMP);
    }

    /**
     * sweepAngle carries the criterion result as a percent; the drawn span is fixed at 120 or 72
     * degrees. The oval is inset on every side by mDensity + radiusInset, so lower results draw
     * smaller wedges: at density 2 a result of 50 is level 3, inset 2 + 78 - 1 = 79, and the oval
     * starts 81 px from each edge.
     */
    private void drawSegment(float startAngle, int sweepAngle) {
        int level = levelForPercent(sweepAngle);
        Paint paint = new Paint();
        float angleSpan = electric ? 120 : 72;
        float radiusInset = (float) (mDensity + level * mDensity * 13.0) - 1;
        // With background sync support the wedge gets a gradient shader; otherwise it uses a
        // shared solid paint from PieChartPaints.
        if (AvaCarApp.supportsBackgroundSync()) {
            paint.setShader(createGradient(startAngle, sweepAngle, (getHeight() - mDensity - radiusInset) / 2f));
        } else {
            paint = paintForPercent(sweepAngle);
        }
        mChartCanvas.drawArc(mDensity + radiusInset, mDensity + radiusInset, getWidth() - mDensity - radiusInset, getHeight() - mDensity - radiusInset, startAngle, angleSpan, true, paint);
    }

    /**
     * Acceleration is wedge 2 (upper left) when electric and wedge 1 (lower right) otherwise.
     */
    private void drawAccelerationSegment() {
        float startAngle;
        if (electric) {
            startAngle = mSegmentAngles.get(2);
        } else {
            startAngle = mSegmentAngles.get(1);
        }
        drawSegment(startAngle, mTripStatistic.getAccelerationResult());
    }

    /**
     * Index 4 exists only in the five-wedge list, so this is called only when the vehicle is not
     * electric.
     */
    private void drawCoolantSegment() {
        drawSegment(mSegmentAngles.get(4), mTripStatistic.getCoolantResult());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // setTripStatistic must have run before the first draw, since the wedges read
        // mTripStatistic. Wedges are painted into mChartBitmap over the previous draw without
        // clearing it.
        super.onDraw(canvas);

        // The background circle goes into the bitmap once, under all the wedges.
        if (!initialized) {
            initChart();

            Paint circlePaint = PieChartPaints.getInstance().getTranslucentWhitePaint();
            mChartCanvas.drawCircle(mCenterX, mCenterY, (getWidth() - arcInset) / 2, circlePaint);
        }

        if (electric) {
            drawBrakeSegment();
            drawAccelerationSegment();
            drawSpeedSegment();
        } else {
            drawRpmSegment();
            drawAccelerationSegment();
            drawBrakeSegment();
            drawSpeedSegment();
            drawCoolantSegment();
        }

        Paint innerCirclePaint = PieChartPaints.getInstance().getWhiteAlphaPaint();
        // The inner disc covers the wedge tips: 48% of the radius plus 13dp, e.g. radius 297 at
        // density 2.625 gives about 142.6 + 34.1 = 176.7 px. It is filled, then outlined.
        float innerRadius = (float) ((float) (mRadius * 48.0 / 100.0) + mDensity * 13.0);
        mChartCanvas.drawCircle(mCenterX, mCenterY, innerRadius, innerCirclePaint);
        mChartCanvas.drawCircle(mCenterX, mCenterY, innerRadius, mBorderPaint);

        // Outlines and icons are drawn straight onto the screen canvas after the bitmap, so
        // selection changes never touch the bitmap.
        canvas.drawBitmap(mChartBitmap, 0, 0, null);

        // All icons share one size, so the throttle icon's size centers each of them.
        int sectorWidth = mThrottleIcon.getWidth();
        int sectorHeight = mThrottleIcon.getHeight();

        // Outlines span the full radius for every wedge, whatever its score, so a short wedge
        // still shows its full slot.
        if (electric) {
            for (int i = 0; i < 3; i++) {
                Paint paint = PieChartPaints.getInstance().getStrokeThinPaint();
                if (mSelectedSegment == i)
                    paint = PieChartPaints.getInstance().getStrokeThickPaint();

                canvas.drawArc(arcInset, arcInset, getWidth() - arcInset, getHeight() - arcInset, mSegmentAngles.get(i), 120, true, paint);
            }
            // Offsets in dp put brake at upper right, throttle at upper left and speed 54dp below
            // the center, one per wedge.
            float iconBigOffset = 45 * mDensity;
            float iconSmallOffset = -25 * mDensity;
            canvas.drawBitmap(mBrakeIcon, mCenterX - sectorWidth / 2 + iconBigOffset + 2 * mDensity, mCenterY - sectorHeight / 2 + iconSmallOffset, mIconPaint);
            canvas.drawBitmap(mThrottleIcon, mCenterX - sectorWidth / 2 - iconBigOffset + 3 * mDensity, mCenterY - sectorHeight / 2 + iconSmallOffset, mIconPaint);
            canvas.drawBitmap(mSpeedIcon, mCenterX - sectorWidth / 2, mCenterY - sectorHeight / 2 + 54 * mDensity, mIconPaint);
        } else {
            for (int i = 0; i < 5; i++) {
                Paint paint = PieChartPaints.getInstance().getStrokeThinPaint();
                if (mSelectedSegment == i)
                    paint = PieChartPaints.getInstance().getStrokeThickPaint();

                canvas.drawArc(arcInset, arcInset, getWidth() - arcInset, getHeight() - arcInset, mSegmentAngles.get(i), 72, true, paint);
            }
            // The five icons go to upper right (rotation), lower right (throttle), bottom (brake),
            // lower left (speed) and upper left (cooling), matching wedges 0 to 4.
            float iconBigOffset = 35 * mDensity;
            float iconSmallOffset = 3 * mDensity;

            float iconSuperBigOffset = 45 * mDensity;
            float iconBigOffset2 = 40 * mDensity;

            float iconSmallestOffset = 20 * mDensity;

            canvas.drawBitmap(mRotationIcon, mCenterX - sectorWidth / 2 + iconBigOffset + -5 * mDensity, mCenterY - sectorHeight / 2 - iconBigOffset2, mIconPaint);
            canvas.drawBitmap(mThrottleIcon, mCenterX - sectorWidth / 2 + iconSuperBigOffset + 2 * mDensity, mCenterY - sectorHeight / 2 + iconSmallestOffset + -5 * mDensity, mIconPaint);
            canvas.drawBitmap(mBrakeIcon, mCenterX - sectorWidth / 2, mCenterY - sectorHeight / 2 + 54 * mDensity, mIconPaint);
            canvas.drawBitmap(mSpeedIcon, mCenterX - sectorWidth / 2 - iconSuperBigOffset + 3 * mDensity, mCenterY - sectorHeight / 2 + iconSmallestOffset + -3 * mDensity, mIconPaint);
            canvas.drawBitmap(mCoolingIcon, mCenterX - sectorWidth / 2 - iconBigOffset + iconSmallOffset, mCenterY - sectorHeight / 2 - iconBigOffset2, mIconPaint);
        }
    }

    /**
     * Must be set before the first touch, since showSegmentDetails calls the activity.
     */
    public void setPieChartActivity(PieChartActivity pieChartActivity) {
        this.mPieChartActivity = pieChartActivity;
    }

    /**
     * Also sets electric by loading the trip and then its vehicle; call it before the first draw,
     * because initChart fixes the wedge layout only once.
     */
    public void setTripStatistic(TripStatistic tripStatistic) {
        this.mTripStatistic = tripStatistic;
        Trip trip = TripDao.getInstance().getTrip(tripStatistic.getTripId());
        electric = VehicleDao2.Companion.getInstance().findById(trip.getVehicleId()).isElectric();
    }
}
