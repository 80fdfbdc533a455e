/*
 * Shows a year of smooth-driving statistics for the active vehicle. One database call builds a
 * TripStatistic: its aggregated result fills the header title and an overall ScoreView, and each
 * of its five partial results fills a ring view and a percent label. For electric vehicles, the
 * engine-speed and coolant rings, their values and their captions are hidden. The overall score
 * starts invisible, and onCreate starts a background thread that sleeps and then posts to the UI
 * thread to show it with a pop-in animation.
 */
package de.daldazo.avacar.ui.statistics;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;

import app.core.ActiveVehicleManager;
import app.core.ChallengeProgressBinder;
import app.core.DateUtils;
import app.core.VwcLogger;
import app.core.TripStatistic;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.challenges.piechart.ScoreView;
import de.daldazo.avacar.ui.statistics.views.StatisticSmoothDriveView;
import de.daldazo.vwconnect.R;

import java.text.MessageFormat;

public class StatisticsSmoothDriveActivity extends BaseHomeActivity {

    private void showScoreAfterDelay(ScoreView view) {
        // Wait before revealing the overall score on the UI thread.
        try {
            // Runs on the thread started at the end of onCreate, so this sleep does not block the
            // UI thread.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            VwcLogger.logThrowable(e);
            // Restores the interrupted status, which catching the exception cleared; the animation
            // is still posted afterwards.
            Thread.currentThread().interrupt();
        }

        // View changes must happen on the UI thread, so the reveal is posted there instead of
        // running on this worker thread.
        runOnUiThread(() -> playScoreAnimation(view));
    }

    private static void playScoreAnimation(ScoreView view) {
        view.setVisibility(View.VISIBLE);
        // Loads the animation with the application context from AvaCarApp, so the method needs no
        // activity instance and can be static.
        Animation plop = AnimationUtils.loadAnimation(AvaCarApp.getInstance(), R.anim.fullsize_plop);
        view.startAnimation(plop);
    }

    private void bindSmoothDriveStat(StatisticSmoothDriveView statisticView,
                                     TextView textView, int imageRes, int value) {
        // colorForScore is called twice with the same value; its normal paint colours both the
        // ring fill and the label text.
        Paint badColor = ScoreView.colorForScore(value).normal;
        statisticView.setImage(imageRes);
        statisticView.setFillColor(badColor.getColor());
        statisticView.setPaintPair(ScoreView.colorForScore(value));
        // no score: hide the value label
        if (value == 0) {
            textView.setVisibility(View.INVISIBLE);
        }
        textView.setTextColor(badColor.getColor());
        // Maps a 0 to 100 score to degrees with integer arithmetic, multiplying first: 75 gives
        // 27000 / 100 = 270, and 33 gives 11880 / 100 = 118.
        ChallengeProgressBinder.bindSweep(statisticView, 360 * value / 100);
        ChallengeProgressBinder.bindPercentText(textView, value, " %");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistics_smooth_drive);
        LinearLayout toolBarLayout = findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = toolBarLayout.findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_section_statistic);

        Vehicle currentCar = ActiveVehicleManager.instance.ensureCurrentVehicle();


        // LAST YEAR
        Pair<Long, Long> range = DateUtils.lastYearRange();
        // All five partial results and the aggregated score come from this single statistic over
        // the last-year range.
        TripStatistic tripStatistic =
                AvaCarDatabase.getInstance().getDebugDao()
                        .buildStatistic(currentCar, range.first, range.second);

        View topView = findViewById(R.id.layout_header_challenges);

        TextView titleView = topView.findViewById(R.id.titleText);
        // MessageFormat builds the title as the label, a colon, the aggregated result and a
        // percent sign.
        String titleTxt = MessageFormat.format("{0}: {1} %", getString(R.string.smooth_driving_label), tripStatistic.getAggregatedResult());
        titleView.setText(titleTxt);

        TextView descView = topView.findViewById(R.id.description);
        descView.setText(getString(R.string.spreading_year));

        ImageView headerIcon = topView.findViewById(R.id.headerIcon);
        headerIcon.setImageResource(R.drawable.statistics_journey);

        final ScoreView scoreView = findViewById(R.id.view_overall);

        StatisticSmoothDriveView smoothDriveAccelerationView = findViewById(R.id.view_acceleration);
        StatisticSmoothDriveView smoothDriveSpeedView = findViewById(R.id.view_speed);
        final StatisticSmoothDriveView smoothDriveEngineSpeedView = findViewById(R.id.view_engine_speed);
        StatisticSmoothDriveView smoothDriveBrakesView = findViewById(R.id.view_brakes);
        final StatisticSmoothDriveView smoothDriveCoolantView = findViewById(R.id.view_coolant);


        TextView smoothDriveAccelerationTv = findViewById(R.id.tv_acceleration);
        TextView smoothDriveSpeedTv = findViewById(R.id.tv_speed);
        final TextView smoothDriveEngineSpeedTv = findViewById(R.id.tv_engine_speed);
        TextView smoothDriveBreakingTv = findViewById(R.id.tv_brakes);
        final TextView smoothDriveCoolantTv = findViewById(R.id.tv_coolant);


        bindSmoothDriveStat(smoothDriveAccelerationView, smoothDriveAccelerationTv, R.drawable.statistics_smoothdriving_throttle,
                tripStatistic.getAccelerationResult());
        bindSmoothDriveStat(smoothDriveSpeedView, smoothDriveSpeedTv, R.drawable.statistics_smoothdriving_speed, tripStatistic.getSpeedResult());
        bindSmoothDriveStat(smoothDriveEngineSpeedView, smoothDriveEngineSpeedTv, R.drawable.statistics_smoothdriving_rotation,
                tripStatistic.getRpmResult());
        bindSmoothDriveStat(smoothDriveBrakesView, smoothDriveBreakingTv, R.drawable.statistics_smoothdriving_breaking,
                tripStatistic.getBrakeResult());
        bindSmoothDriveStat(smoothDriveCoolantView, smoothDriveCoolantTv, R.drawable.statistics_smoothdriving_cooling,
                tripStatistic.getCoolantResult());

        scoreView.setSimpleForStatisitc(true);
        scoreView.setResult(tripStatistic.getAggregatedResult());
        // Hidden here so that the delayed playScoreAnimation can reveal it with the plop
        // animation.
        scoreView.setVisibility(View.INVISIBLE);
        scoreView.setTextSize(ScoreView.ScoreSize.MEDIUM);

        // INVISIBLE rather than GONE keeps the space of the hidden views, so the remaining rings
        // stay where the layout puts them.
        if (currentCar.isElectric()) {

            smoothDriveEngineSpeedView.setVisibility(View.INVISIBLE);
            smoothDriveCoolantView.setVisibility(View.INVISIBLE);
            smoothDriveEngineSpeedTv.setVisibility(View.INVISIBLE);
            smoothDriveCoolantTv.setVisibility(View.INVISIBLE);

            View engineSpeedLabel = findViewById(R.id.label_engine_speed);
            View coolantLabel = findViewById(R.id.label_coolant);

            engineSpeedLabel.setVisibility(View.INVISIBLE);
            coolantLabel.setVisibility(View.INVISIBLE);
        }

        // Started only after every view is bound, and the thread uses only the scoreView reference
        // captured here.
        new Thread(() -> showScoreAfterDelay(scoreView)).start();
    }
}
