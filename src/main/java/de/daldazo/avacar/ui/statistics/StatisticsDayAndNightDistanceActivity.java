/*
 * Compares the distance driven by the current vehicle across four periods (last year, last month,
 * last seven days, yesterday), split by time of day. A background task loads the trips for each
 * period and puts every trip's length into one of two sums, based on how much of the trip falls
 * inside the time window held in nightRange. While it runs, a progress dialog is shown. The
 * results arrive on the main thread as one map keyed by period, and the upper and lower stat
 * blocks are filled from it.
 */
package de.daldazo.avacar.ui.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.statistics.views.AutoTextFitView;
import de.daldazo.vwconnect.R;

import java.util.HashMap;
import java.util.Map;

import app.core.ActiveVehicleManager;
import app.core.BackgroundTask;
import app.core.ChallengeProgressBinder;
import app.core.DateUtils;
import app.core.DialogBuilder;
import app.core.AlertHelper;
import app.core.ViewTransitions;
import app.core.TimePeriod;
import app.core.UnitFormatter;

public class StatisticsDayAndNightDistanceActivity extends BaseHomeActivity {

    /**
     * Keys of the result map; each one stands for one DateUtils range and one of the four stat
     * views, in order.
     */
    enum Period2 {YEAR, MONTH, WEEK, LDAY}

    /**
     * Time window every trip is measured against; a trip is sorted by how much of its time falls
     * inside it.
     */
    private static final TimePeriod nightRange = new TimePeriod("* 5:01 - * 21:00");

    private Vehicle car;

    /**
     * range holds start and end timestamps for getTripsBetween. The sums are built in kilometres
     * and converted to the display unit once at the end. The returned pair is (distanceNight,
     * distanceDay), so first holds trips with at least 50 percent inside nightRange. With no
     * trips, both values are 0.
     */
    private Pair<Double, Double> sumDistancesByTime(Pair<Long, Long> range) {
        double distanceDay = 0;
        double distanceNight = 0;
        for (Trip trip : AvaCarDatabase.getInstance().getAssetDao()
                .getTripsBetween(car, range.first, range.second)) {
            // a trip counts to the first sum when at least half of it lies within the range
            if (nightRange.getPercentage(trip.getStartTime(), trip.getEndTime()) >= 50) {
                distanceNight += trip.getTripLength();
            } else {
                distanceDay += trip.getTripLength();
            }
        }
        distanceNight = UnitFormatter.kilometersToDisplayUnit(distanceNight);
        distanceDay = UnitFormatter.kilometersToDisplayUnit(distanceDay);
        return new Pair<>(distanceNight, distanceDay);
    }

    private void showBonusStat(double theValue, AutoTextFitView target) {
        setStatValue(theValue, target,
                getResources().getColor(R.color.vwChallenge_category_bonus_dark),
                getResources().getColor(R.color.vwChallenge_category_bonus));
    }

    /**
     * Reads the second value of each pair, the sum of trips below 50 percent inside nightRange,
     * and gives it the bonus colours; all four periods must be present in results.
     */
    private void showNightStats(
            Map<StatisticsDayAndNightDistanceActivity.Period2, Pair<Double, Double>> results) {
        View layout = findViewById(R.id.layout_statistics_stats_bottom);
        TextView headlineview = layout.findViewById(R.id.tv_title);
        TextView unitview = layout.findViewById(R.id.tv_measure_unit);
        ImageView iconview = layout.findViewById(R.id.iv_statistic_cat);
        headlineview.setText(getString(R.string.night));
        unitview.setText(getString(R.string.in) + " "
                + getString(UnitFormatter.distanceUnitRes()));
        iconview.setImageResource(R.drawable.statistics_night_bg);

        AutoTextFitView view1 = layout.findViewById(R.id.view_stat1);
        AutoTextFitView view2 = layout.findViewById(R.id.view_stat2);
        AutoTextFitView view3 = layout.findViewById(R.id.view_stat3);
        AutoTextFitView view4 = layout.findViewById(R.id.view_stat4);

        showBonusStat(results.get(StatisticsDayAndNightDistanceActivity.Period2.YEAR).second,
                view1);
        showBonusStat(results.get(StatisticsDayAndNightDistanceActivity.Period2.MONTH).second,
                view2);
        showBonusStat(results.get(StatisticsDayAndNightDistanceActivity.Period2.WEEK).second,
                view3);
        showBonusStat(results.get(StatisticsDayAndNightDistanceActivity.Period2.LDAY).second,
                view4);
    }

    /**
     * The cast to int truncates, so 12.9 is shown as 12, and the same truncated value sets the
     * progress.
     */
    private void setStatValue(double distance, AutoTextFitView view, int colorDark, int color) {
        int intValue = (int) distance;
        view.setText(UnitFormatter.INSTANCE.formatInteger(intValue));
        ChallengeProgressBinder.bindProgress(view, intValue, colorDark, color);
    }

    private void showSkillsStat(double theValue, AutoTextFitView target) {
        setStatValue(theValue, target,
                getResources().getColor(R.color.vwChallenge_category_skills_dark),
                getResources().getColor(R.color.vwChallenge_category_skills));
    }

    /**
     * Reads the first value of each pair, the sum of trips with at least 50 percent inside
     * nightRange, and gives it the skills colours.
     */
    private void showDayStats(
            Map<Period2, Pair<Double, Double>> results) {
        View layout = findViewById(R.id.layout_statistics_stats_top);
        TextView headlineview = layout.findViewById(R.id.tv_title);
        TextView unitview = layout.findViewById(R.id.tv_measure_unit);
        ImageView iconview = layout.findViewById(R.id.iv_statistic_cat);
        headlineview.setText(R.string.day);
        unitview.setText(getString(R.string.in) + " "
                + getString(UnitFormatter.distanceUnitRes()));
        iconview.setImageResource(R.drawable.statistics_day_bg);

        AutoTextFitView view1 = layout.findViewById(R.id.view_stat1);
        AutoTextFitView view2 = layout.findViewById(R.id.view_stat2);
        AutoTextFitView view3 = layout.findViewById(R.id.view_stat3);
        AutoTextFitView view4 = layout.findViewById(R.id.view_stat4);

        showSkillsStat(results.get(Period2.YEAR).first, view1);
        showSkillsStat(results.get(Period2.MONTH).first, view2);
        showSkillsStat(results.get(Period2.WEEK).first, view3);
        showSkillsStat(results.get(Period2.LDAY).first, view4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_stats);
        final Toolbar toolbar = ((LinearLayout) findViewById(R.id.tool_bar_layout)).findViewById(
                R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setTitle(R.string.title_section_statistic);

        // Set before the task starts, because sumDistancesByTime reads car on the background
        // thread.
        car = ActiveVehicleManager.instance.ensureCurrentVehicle();
        new BackgroundTask<Void, Void, Map<Period2, Pair<Double, Double>>>(
                "StatisticsDayAndNightDistanceActivity") {
            // Shared between onPreExecute and the delayed dismiss, so the dialog that was shown is
            // the one that gets closed.
            DialogBuilder builder;

            private void dismissProgress() {
                builder.dismiss();
            }

            @Override
            public void onPreExecute() {
                builder = AlertHelper.createProgressDialogWithTitle(
                        StatisticsDayAndNightDistanceActivity.this, -1, R.string.please_wait, -1);
                builder.show();
            }

            @Override
            public void onPostExecute(Map<Period2, Pair<Double, Double>> results) {
                showDayStats(results);
                showNightStats(results);
                // The dialog stays open for another second after the views are filled, then
                // dismissProgress closes it on the main thread.
                ViewTransitions.postDelayedOnMain(1000L, () -> dismissProgress());
            }

            @Override
            public Map<Period2, Pair<Double, Double>> doInBackground(Void... params) {
                Map<Period2, Pair<Double, Double>> resultToNormalValues = new HashMap<>();
                resultToNormalValues
                        .put(Period2.YEAR, sumDistancesByTime(DateUtils.lastYearRange()));
                resultToNormalValues
                        .put(Period2.MONTH, sumDistancesByTime(DateUtils.lastMonthRange()));
                resultToNormalValues
                        .put(Period2.WEEK, sumDistancesByTime(DateUtils.lastSevenDaysRange()));
                resultToNormalValues
                        .put(Period2.LDAY, sumDistancesByTime(DateUtils.yesterdayRange()));
                return resultToNormalValues;
            }
        }.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
    }
}
