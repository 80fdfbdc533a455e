/*
 * Draws an animated circular score gauge split into four quarters, each colored by its own tier
 * paints, filling clockwise from twelve o'clock. A caller sets the target with setScore and, for
 * an animated change, calls animateToTargetScore. After a delay an ObjectAnimator drives
 * updateScore, which scales the target angle by the elapsed fraction, maps it back to a score in
 * currentScore, reports score and tier to a ScoreChartListener and invalidates. onDraw computes
 * the radii when the size is new, paints the progress wedges, then covers them with smaller track
 * wedges and a center circle so only an outer band of progress shows.
 */
package de.daldazo.avacar.ui.challenges.gameprofile.scorechart;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import app.core.ChallengeLevel;

/**
 * The only constructor takes an AttributeSet, so the view is built from XML; its changing state is
 * the score pair, the animation fraction and the last reported tier.
 */
public class ScoreChartView extends View {

    /**
     * onScoreChanged fires on every animation frame and at the end; onTierChanged fires only when
     * the tier differs from the last one reported.
     */
    public interface ScoreChartListener {
        void onScoreChanged(int score);
        void onTierChanged(ChallengeLevel level);
        void onAnimationEnd();
    }

    /**
     * Lets ObjectAnimator read the start value of animProgress and write frames; set does not
     * invalidate, so redraws come from updateScore.
     */
    public static final Property<ScoreChartView, Float> ANIM_PROGRESS = new Property<ScoreChartView, Float>(Float.class, "scoreAnimProgress") {
        @Override
        public Float get(ScoreChartView v) {
            return v.animProgress;
        }

        @Override
        public void set(ScoreChartView v, Float progress) {
            v.animProgress = progress;
        }
    };

    /**
     * Recomputed by computeLayout; onDraw compares these with the current size to detect a resize.
     */
    private int centerX, centerY;
    /**
     * outerRadius bounds the progress wedges; innerRadius is the hole drawn in the center paint
     * last.
     */
    private float outerRadius, innerRadius;
    /**
     * A radius, not a thickness: track wedges of this radius cover the progress, and the gap up to
     * outerRadius is the visible progress band.
     */
    private float ringWidth;

    /**
     * Percent of ringWidth removed to get innerRadius; static and overwritten in computeLayout, so
     * a changed value stays for every later instance.
     */
    private static double bandInsetPercent = 11.0;

    /**
     * Percent of outerRadius removed to get ringWidth.
     */
    private static double outerInsetPercent = 28.0;

    private float density;

    /**
     * Each tier has a light paint for progress and a dark paint for the track; in beta builds
     * their shaders are replaced on every draw.
     */
    private Paint bronzeProgressPaint = ScoreChartPaints.getInstance().getBronzeLightPaint();
    private Paint bronzeTrackPaint = ScoreChartPaints.getInstance().getBronzeDarkPaint();

    private Paint silverProgressPaint = ScoreChartPaints.getInstance().getSilverLightPaint();
    private Paint silverTrackPaint = ScoreChartPaints.getInstance().getSilverDarkPaint();

    private Paint goldProgressPaint = ScoreChartPaints.getInstance().getGoldLightPaint();
    private Paint goldTrackPaint = ScoreChartPaints.getInstance().getGoldDarkPaint();

    private Paint platinumProgressPaint = ScoreChartPaints.getInstance().getPlatinumLightPaint();
    private Paint platinumTrackPaint = ScoreChartPaints.getInstance().getPlatinumDarkPaint();
    private Paint crosshairPaint = ScoreChartPaints.getInstance().getCircleStrokePaint();
    private Paint centerCirclePaint = ScoreChartPaints.getInstance().getWhitePaint();

    /**
     * currentScore is what is drawn and reported; targetScore is where an animation ends.
     */
    private int currentScore;
    private int targetScore;
    private boolean layoutDone = false;
    /**
     * Fraction of the animation elapsed, 0 to 1; set to 1 when a score is applied without
     * animation.
     */
    private float animProgress = 0f;
    /**
     * Last tier sent to onTierChanged, compared on each notify so a tier is reported once per
     * change.
     */
    private ChallengeLevel currentTier = ChallengeLevel.NONE;

    public ScoreChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width and height are only known after layout, so this runs from onDraw on the first draw and
     * again whenever the size changes.
     */
    private void computeLayout() {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        density = getContext().getResources().getDisplayMetrics().density;

        // Uses half the height only, so the gauge fits vertically; it fits sideways only when the
        // width is at least the height.
        outerRadius = centerY - (1.2f * density);


        // Gives a thinner band that scales with density, e.g. density 3 gives bandInsetPercent
        // 4.5.
        if(AvaCarApp.supportsBackgroundSync()) {
            bandInsetPercent = density * 1.5;
            outerInsetPercent = 20.0;
        }

        // Truncated to whole pixels, e.g. outerRadius 200 with the default 28 percent gives 144,
        // or 160 with 20 percent.
        ringWidth = (int) (outerRadius * ((100.0 - outerInsetPercent) / 100.0));
        // E.g. ringWidth 144 with 11 percent gives 128.16, truncated to 128; 160 with 4.5 percent
        // gives 152.
        innerRadius = (int) (ringWidth * ((100.0 - bandInsetPercent) / 100.0));
        layoutDone = true;
    }

    /**
     * Maps a score to a clockwise angle from 0 to 360, each tier range filling 90 degrees
     * linearly; if the bronze minimum were 100 and the silver minimum 300, score 200 would give 90
     * + 100/200 * 90 = 135. Any PLATINUM score is pinned to 360.
     */
    private float scoreToAngle(int score) {
        ChallengeLevel scoreLevel = ChallengeLevel.fromScore(score);

        switch (scoreLevel) {
            case NONE:
                return (score / (float) ChallengeLevel.BRONZE.getMinScore()) * 90f;

            case BRONZE:
                return 90f + (score - ChallengeLevel.BRONZE.getMinScore()) /
                        (float) (ChallengeLevel.SILVER.getMinScore() - ChallengeLevel.BRONZE.getMinScore()) * 90f;

            case SILVER:
                return 180f + (score - ChallengeLevel.SILVER.getMinScore()) /
                        (float) (ChallengeLevel.GOLD.getMinScore() - ChallengeLevel.SILVER.getMinScore()) * 90f;

            case GOLD:
                return 270f + (score - ChallengeLevel.GOLD.getMinScore()) /
                        (float) (ChallengeLevel.PLATINUM.getMinScore() - ChallengeLevel.GOLD.getMinScore()) * 90f;

            case PLATINUM:
                return 360f;

            default:
                return 0f;
        }
    }

    /**
     * Inverse of scoreToAngle, truncating to int; 360 or more returns targetScore, so the final
     * frame lands on the target even when it lies past the platinum minimum.
     */
    private int angleToScore(float angle) {
        if (angle < 90f) {
            return (int) ((angle / 90f) * ChallengeLevel.BRONZE.getMinScore());

        } else if (angle < 180f) {
            return (int) (((angle - 90f) / 90f) * (ChallengeLevel.SILVER.getMinScore() - ChallengeLevel.BRONZE.getMinScore())) +
                    ChallengeLevel.BRONZE.getMinScore();

        } else if (angle < 270f) {
            return (int) (((angle - 180f) / 90f) * (ChallengeLevel.GOLD.getMinScore() - ChallengeLevel.SILVER.getMinScore())) +
                    ChallengeLevel.SILVER.getMinScore();

        } else if (angle < 360f) {
            return (int) (((angle - 270f) / 90f) * (ChallengeLevel.PLATINUM.getMinScore() - ChallengeLevel.GOLD.getMinScore())) +
                    ChallengeLevel.GOLD.getMinScore();

        } else {
            return targetScore;
        }
    }

    /**
     * Animates animProgress to 1 over 2000 ms, starting from the value ObjectAnimator reads
     * through ANIM_PROGRESS; each frame goes through updateScore.
     */
    private void animateScore(float anglePercentage, ScoreChartListener listener) {
        ValueAnimator scoreAnimator = ObjectAnimator.ofFloat(this, ANIM_PROGRESS, 1f);
        scoreAnimator.setDuration(2000);
        scoreAnimator.start();

        scoreAnimator.addUpdateListener(animation -> updateScore(anglePercentage, listener, animation));

        scoreAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the exact target, since frames truncate in angleToScore and may stop
                // short of it.
                currentScore = targetScore;
                notifyListener(listener);

                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * In beta builds each dark paint gets a three-stop gradient across its quarter's chord,
     * rebuilt on every call; the four wedges of radius ringWidth then hide the progress inside
     * that radius.
     */
    private void drawTrack(Canvas canvas) {
        if(AvaCarApp.isBetaBuild()) {
            int[] bronzeColors =
                    new int[]{getResources().getColor(R.color.score_chart_bronze_color1), getResources().getColor(R.color.score_chart_bronze_color2), getResources().getColor(R.color.score_chart_bronze_color3)};
            float[] bronzePos = new float[]{0f, 0.5f, 1f};
            // Runs from the top point to the right point of the track circle, the quarter filled
            // by bronze.
            LinearGradient gradTest = new LinearGradient(centerX, centerY - ringWidth, centerX + ringWidth, centerY, bronzeColors, bronzePos, Shader.TileMode.CLAMP);

            int[] silverColors =
                    new int[]{getResources().getColor(R.color.score_chart_silver_color1), getResources().getColor(R.color.score_chart_silver_color2), getResources().getColor(R.color.score_chart_silver_color3)};
            float[] silverPos = new float[]{0f, 0.5f, 1f};
            LinearGradient gradTest1 = new LinearGradient(centerX + ringWidth, centerY, centerX, centerY + ringWidth, silverColors, silverPos, Shader.TileMode.CLAMP);

            int[] goldColors =
                    new int[]{getResources().getColor(R.color.score_chart_gold_color1), getResources().getColor(R.color.score_chart_gold_color2), getResources().getColor(R.color.score_chart_gold_color3)};
            float[] goldPos = new float[]{0f, 0.5f, 1f};
            LinearGradient gradTest2 = new LinearGradient(centerX, centerY + ringWidth, centerX - ringWidth, centerY, goldColors, goldPos, Shader.TileMode.CLAMP);

            int[] platinumColors =
                    new int[]{getResources().getColor(R.color.score_chart_platinum_color1), getResources().getColor(R.color.score_chart_platinum_color2), getResources().getColor(R.color.score_chart_platinum_color3)};
            float[] platinumPos = new float[]{0f, 0.5f, 1f};
            LinearGradient gradTest3 = new LinearGradient(centerX - ringWidth, centerY, centerX, centerY - ringWidth, platinumColors, platinumPos, Shader.TileMode.CLAMP);

            bronzeTrackPaint.setShader(gradTest);
            silverTrackPaint.setShader(gradTest1);
            goldTrackPaint.setShader(gradTest2);
            platinumTrackPaint.setShader(gradTest3);
        }

        // Canvas angles start at three o'clock and run clockwise, so 270 is twelve o'clock, where
        // the bronze quarter begins.
        drawArc(canvas, ringWidth, 0f, 90f, silverTrackPaint);
        drawArc(canvas, ringWidth, 90f, 90f, goldTrackPaint);
        drawArc(canvas, ringWidth, 180f, 90f, platinumTrackPaint);
        drawArc(canvas, ringWidth, 270f, 90f, bronzeTrackPaint);
    }

    private void drawArc(Canvas canvas, float radius,  float startAngle, float sweepAngle, Paint paint) {
        // useCenter true draws a filled wedge to the center rather than a bare arc; a 360 sweep
        // gives a full disc.
        canvas.drawArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, startAngle, sweepAngle, true, paint);
    }

    /**
     * With a null listener nothing is reported and currentTier is left unchanged.
     */
    private void notifyListener(ScoreChartListener listener) {
        if (listener != null) {
            listener.onScoreChanged(currentScore);

            ChallengeLevel scoreLevel = ChallengeLevel.fromScore(currentScore);

            if (currentTier != scoreLevel) {
                currentTier = scoreLevel;
                listener.onTierChanged(scoreLevel);
            }
        }
    }

    /**
     * Elapsed play time, not the animator's value, sets the fraction, so the angle grows linearly
     * and each tier quarter takes the same time whatever its point span; e.g. target angle 135 at
     * 1000 ms gives 67.5 degrees, three quarters of the bronze minimum.
     */
    private void updateScore(float anglePercentage, ScoreChartListener listener, ValueAnimator animation) {
        animProgress = (animation.getCurrentPlayTime() / 2000f);

        currentScore = angleToScore(anglePercentage * animProgress);

        notifyListener(listener);

        invalidate();
    }

    /**
     * Each quarter is full once the score passes its upper tier minimum and proportional below
     * that; e.g. a score exactly at the silver minimum draws bronze 90, silver 90 and no gold.
     */
    private void drawProgress(Canvas canvas) {
        int score = currentScore;

        if(AvaCarApp.isBetaBuild()) {
            int[] bronzeColors =
                    new int[]{getResources().getColor(R.color.score_chart_bronze_color4), getResources().getColor(R.color.score_chart_bronze_color5), getResources().getColor(R.color.score_chart_bronze_color6)};
            float[] bronzePos = new float[]{0f, 0.5f, 1f};
            // Progress gradients span outerRadius, the outer edge of the visible band, while track
            // gradients span ringWidth.
            LinearGradient gradProgress = new LinearGradient(centerX, 0f, centerX + outerRadius, centerY, bronzeColors, bronzePos, Shader.TileMode.CLAMP);

            int[] silverColors =
                    new int[]{getResources().getColor(R.color.score_chart_silver_color4), getResources().getColor(R.color.score_chart_silver_color5), getResources().getColor(R.color.score_chart_silver_color6)};
            float[] silverPos = new float[]{0f, 0.5f, 1f};
            LinearGradient gradProgress1 = new LinearGradient(centerX + outerRadius, centerY, centerX, centerY + outerRadius, silverColors, silverPos, Shader.TileMode.CLAMP);

            int[] goldColors =
                    new int[]{getResources().getColor(R.color.score_chart_gold_color4), getResources().getColor(R.color.score_chart_gold_color5), getResources().getColor(R.color.score_chart_gold_color6)};
            float[] goldPos = new float[]{0f, 0.5f, 1f};
            LinearGradient gradProgress2 = new LinearGradient(centerX, centerY + outerRadius, 0f, centerY, goldColors, goldPos, Shader.TileMode.CLAMP);

            int[] platinumColors =
                    new int[]{getResources().getColor(R.color.score_chart_platinum_color4), getResources().getColor(R.color.score_chart_platinum_color5), getResources().getColor(R.color.score_chart_platinum_color6)};
            float[] platinumPos = new float[]{0f, 0.5f, 1f};
            LinearGradient gradProgress3 = new LinearGradient(0f, centerY, centerX, 0f, platinumColors, platinumPos, Shader.TileMode.CLAMP);

            bronzeProgressPaint.setShader(gradProgress);
            silverProgressPaint.setShader(gradProgress1);
            goldProgressPaint.setShader(gradProgress2);
            platinumProgressPaint.setShader(gradProgress3);
        }

        // A zero or negative score draws no progress at all; above zero the bronze sweep is always
        // positive.
        if (score > 0) {
            float start = 270;
            float sweep = score <= ChallengeLevel.BRONZE.getMinScore() ? ((float) score)
                    / ChallengeLevel.BRONZE.getMinScore() * 90f : 90f;
            drawArc(canvas, outerRadius, start, sweep, bronzeProgressPaint);

            start = 0;
            sweep = score <= ChallengeLevel.SILVER.getMinScore() ? ((float) (score - ChallengeLevel.BRONZE
                    .getMinScore()))
                    / (ChallengeLevel.SILVER.getMinScore() - ChallengeLevel.BRONZE.getMinScore()) * 90f : 90f;
            // Quarters not yet reached get zero or negative sweeps and are skipped here.
            if (sweep > 0) {
                drawArc(canvas, outerRadius, start, sweep, silverProgressPaint);
            }

            start = 90;
            sweep = score <= ChallengeLevel.GOLD.getMinScore() ? ((float) (score - ChallengeLevel.SILVER
                    .getMinScore()))
                    / (ChallengeLevel.GOLD.getMinScore() - ChallengeLevel.SILVER.getMinScore())
                    * 90f : 90f;
            if (sweep > 0) {
                drawArc(canvas, outerRadius, start, sweep, goldProgressPaint);
            }

            start = 180;
            sweep = score <= ChallengeLevel.PLATINUM.getMinScore() ? ((float) (score - ChallengeLevel.GOLD
                    .getMinScore()))
                    / (ChallengeLevel.PLATINUM.getMinScore() - ChallengeLevel.GOLD.getMinScore()) * 90f : 90f;
            if (sweep > 0) {
                drawArc(canvas, outerRadius, start, sweep, platinumProgressPaint);
            }
        }
    }

    /**
     * When animated, only the target is stored and the bar moves once animateToTargetScore runs;
     * otherwise the score shows on the next draw, with no listener call.
     */
    public void setScore(int score, boolean animated) {
        this.targetScore = score;

        if (!animated) {
            animProgress = 1.0f;
            currentScore = score;
        }
    }

    /**
     * The angle is fixed now, but angleToScore reads targetScore at the end, so a later setScore
     * changes only the final value. new Handler() binds to the calling thread's Looper, so this
     * must run on a thread that has one; the animation starts 500 ms later.
     */
    public void animateToTargetScore(ScoreChartListener listener) {
        float anglePercentage = scoreToAngle(targetScore);

        new Handler().postDelayed(() -> animateScore(anglePercentage, listener), 500);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layout is computed here, and again after a resize, because size is not available in the constructor.
        if (!layoutDone || centerX != getWidth() / 2 || centerY != getHeight() / 2) {
            computeLayout();
        }

        /**
         * Draws the center
         */
        canvas.drawCircle((float) centerX, (float) centerY, outerRadius - (1.2f * density), centerCirclePaint);
        // Order matters: progress wedges first, then the optional mask disc and the track wedges
        // over them, then the inner circle, each later shape hiding the middle of the earlier
        // ones.
        drawProgress(canvas);

        if(AvaCarApp.supportsBackgroundSync()) {
            // Disc at 87.5 percent of outerRadius in the center paint, leaving a thinner progress
            // rim; outerRadius 200 gives 175, above the ringWidth of 160.
            drawArc(canvas, (int) (outerRadius * .875), 0, 360f, centerCirclePaint);
        }

        drawTrack(canvas);

        /**
         * Draws the inner circle; otherwise also the crosshair and the outer ring
         */
        if(AvaCarApp.supportsBackgroundSync()) {
            canvas.drawCircle((float) centerX, (float) centerY, innerRadius, centerCirclePaint);
        } else {
            // Crosshair lines span the full diameter to mark the quarter borders; drawn after the
            // track, and the inner circle then covers their middle.
            canvas.drawLine(centerX - outerRadius, centerY, centerX + outerRadius, centerY,
                    crosshairPaint);
            canvas.drawLine(centerX, centerY - outerRadius, centerX, centerY + outerRadius,
                    crosshairPaint);
            canvas.drawCircle((float) centerX, (float) centerY, innerRadius, centerCirclePaint);
            canvas.drawCircle((float) centerX, (float) centerY, outerRadius, crosshairPaint);
        }
    }
}
