/*
 * Shows, for the current vehicle, total distance driven in the upper block and total driving time
 * in hours in the lower block, each for the last year, last month, last seven days and yesterday.
 * onCreate sets the vehicle and then fills both blocks straight away on the calling thread. Each
 * of the eight tiles makes its own two sum queries through the asset DAO for its DateUtils range.
 */
package de.daldazo.avacar.ui.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.statistics.views.AutoTextFitView;
import de.daldazo.vwconnect.R;

import app.core.ActiveVehicleManager;
import app.core.ChallengeProgressBinder;
import app.core.DateUtils;
import app.core.UnitFormatter;

public class StatisticsDrivenTimeDistanceActivity extends BaseHomeActivity {

    private Vehicle car;

    /**
     * Both sums are queried, but only the duration is used. Its value is cast to int and passed to
     * DateUtils.getHoursPart, and the text shows that hour count without number formatting.
     */
    private void showDurationStat(Pair<Long, Long> range, AutoTextFitView target) {
        int colorDark = getResources().getColor(R.color.vwChallenge_category_bonus_dark);
        int color = getResources().getColor(R.color.vwChallenge_category_bonus);
        Pair<Double, Long> distAndDur = Pair.create(
                AvaCarDatabase.getInstance().getAssetDao().sumDistanceForVehicle(car, range.first, range.second),
                AvaCarDatabase.getInstance().getAssetDao().sumDurationByVehicle(car, range.first, range.second));
        int hours = DateUtils.INSTANCE.getHoursPart(distAndDur.second.intValue());
        target.setText(hours + "");
        ChallengeProgressBinder.bindProgress(target, hours, colorDark, color);
    }

    /**
     * Fills the lower block with the vehicle's driving time for the four periods, one tile each,
     * from the longest period to yesterday.
     */
    private void showDurationStats() {
        View layout = findViewById(R.id.layout_statistics_stats_bottom);
        TextView headlineview = layout.findViewById(R.id.tv_title);
        TextView unitview = layout.findViewById(R.id.tv_measure_unit);
        ImageView iconview = layout.findViewById(R.id.iv_statistic_cat);
        headlineview.setText(getString(R.string.duration_drive_time));
        // drop the leading number of the formatted hour string, keep only the unit
        unitview.setText(
                getString(R.string.in) + " " + getString(R.string.hour_short, 00).substring(2));
        iconview.setImageResource(R.drawable.statistics_duration_bg);

        AutoTextFitView view1 = layout.findViewById(R.id.view_stat1);
        AutoTextFitView view2 = layout.findViewById(R.id.view_stat2);
        AutoTextFitView view3 = layout.findViewById(R.id.view_stat3);
        AutoTextFitView view4 = layout.findViewById(R.id.view_stat4);

        showDurationStat(DateUtils.lastYearRange(), view1);
        showDurationStat(DateUtils.lastMonthRange(), view2);
        showDurationStat(DateUtils.lastSevenDaysRange(), view3);
        showDurationStat(DateUtils.yesterdayRange(), view4);
    }

    /**
     * Fills the upper block with driven distance for the same four periods, labelled in the user's
     * distance unit.
     */
    private void showStartEndStats() {
        View layout = findViewById(R.id.layout_statistics_stats_top);
        TextView headlineview = layout.findViewById(R.id.tv_title);
        TextView unitview = layout.findViewById(R.id.tv_measure_unit);
        ImageView iconview = layout.findViewById(R.id.iv_statistic_cat);
        headlineview.setText(getString(UnitFormatter.refuelDrivenUnitRes()));
        unitview.setText(getString(R.string.in) + " "
                + getString(UnitFormatter.distanceUnitRes()));
        iconview.setImageResource(R.drawable.statistics_startend_bg);
        AutoTextFitView view1 = layout.findViewById(R.id.view_stat1);
        AutoTextFitView view2 = layout.findViewById(R.id.view_stat2);
        AutoTextFitView view3 = layout.findViewById(R.id.view_stat3);
        AutoTextFitView view4 = layout.findViewById(R.id.view_stat4);

        showDistanceStat(DateUtils.lastYearRange(), view1);
        showDistanceStat(DateUtils.lastMonthRange(), view2);
        showDistanceStat(DateUtils.lastSevenDaysRange(), view3);
        showDistanceStat(DateUtils.yesterdayRange(), view4);
    }

    private void showDistanceStat(Pair<Long, Long> range, AutoTextFitView target) {
        int colorDark = getResources().getColor(R.color.vwChallenge_category_bonus_dark);
        int color = getResources().getColor(R.color.vwChallenge_category_bonus);
        Pair<Double, Long> distAndDur = Pair.create(
                AvaCarDatabase.getInstance().getAssetDao().sumDistanceForVehicle(car, range.first, range.second),
                AvaCarDatabase.getInstance().getAssetDao().sumDurationByVehicle(car, range.first, range.second));
        // The kilometre sum is truncated to a whole number before conversion and truncated again
        // after it, so 123.7 km becomes 123 before it is converted to the display unit.
        int intValue = (int) UnitFormatter
                .kilometersToDisplayUnit(distAndDur.first.intValue());
        target.setText(UnitFormatter.INSTANCE.formatInteger(intValue));
        ChallengeProgressBinder.bindProgress(target, intValue, colorDark, color);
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

        // Must run before the two show methods, since every tile's query reads car.
        car = ActiveVehicleManager.instance.ensureCurrentVehicle();
        showStartEndStats();
        showDurationStats();
    }
}
