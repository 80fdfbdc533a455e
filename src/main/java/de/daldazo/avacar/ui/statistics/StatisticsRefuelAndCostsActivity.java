/*
 * Fills a statistics screen with two blocks of four tiles. One block shows added fuel or charged
 * energy, the other shows money paid, and each tile covers last year, last month, the last seven
 * days or yesterday. onCreate loads the active vehicle into the car field. bindTopStats and
 * bindBottomStats then label each block according to whether ActiveVehicleManager reports the
 * current vehicle ready, and pass every DateUtils range to showStatValue or showCostValue. Those
 * two methods query the database sum for the car and range, write the text into the tile and give
 * a whole number to ChallengeProgressBinder for the progress display.
 */
package de.daldazo.avacar.ui.statistics;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;

import app.core.ActiveVehicleManager;
import app.core.CurrencyUtil;
import app.core.ChallengeProgressBinder;
import app.core.DateUtils;
import app.core.UnitFormatter;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.statistics.views.AutoTextFitView;
import de.daldazo.vwconnect.R;

import java.util.Locale;

public class StatisticsRefuelAndCostsActivity extends BaseHomeActivity {

    /**
     * Set once in onCreate and read by every database query below, so it must be assigned before
     * either bind method runs.
     */
    private Vehicle car;

    private void showStatValue(Pair<Long, Long> range, AutoTextFitView textView) {
        final int textColor = getResources().getColor(R.color.vwChallenge_category_bonus_dark);
        final int progressColor = getResources().getColor(R.color.vwChallenge_category_bonus);
        // The summed amount takes one of two paths, depending on whether the current vehicle is
        // reported ready.
        double refuelAmount;
        refuelAmount = AvaCarDatabase.getInstance().getPreferenceDao().sumAddedLiterBetween(car, range.first, range.second);
        String formattedText;
        int percent;
        if (ActiveVehicleManager.instance.isCurrentVehicleReady()) {
            // A ready vehicle shows the sum divided by 100 and truncated by the int cast, so
            // 1234.0 becomes 12 and 99.9 becomes 0; the same number drives the progress display.
            percent = (int) (refuelAmount / 100);
            formattedText = String.format(Locale.getDefault(), "%d",percent);
        } else {
            // Otherwise the sum is only truncated, so 1234.7 becomes 1234, and UnitFormatter
            // formats it instead of a plain %d.
            percent = (int) refuelAmount;
            formattedText = UnitFormatter.INSTANCE.formatInteger(percent);
        }
        textView.setText(formattedText);
        ChallengeProgressBinder.bindProgress(textView, percent, textColor, progressColor);
    }

    @SuppressLint("ResourceAsColor")
    private void bindTopStats() {
        View view = findViewById(R.id.layout_statistics_stats_top);

        TextView titleText = view.findViewById(R.id.tv_title);
        TextView measureUnit = view.findViewById(R.id.tv_measure_unit);
        ImageView statisticIcon = view.findViewById(R.id.iv_statistic_cat);

        if (ActiveVehicleManager.instance.isCurrentVehicleReady()) {
            String titleTxt = getString(R.string.electric_vehicle_refuel_fuel_quantity_charged);
            // Upper-cases only the first character of the string resource; substring(0, 1) needs
            // that resource to be non-empty.
            titleText.setText(titleTxt.substring(0, 1).toUpperCase() + titleTxt.substring(1));
            statisticIcon.setImageResource(R.drawable.electro_statistics_liter_bg);
            measureUnit.setText(R.string.electric_vehicle_refuel_fuel_quantity_charged2);
        } else {
            titleText.setText(getString(R.string.refuel_fuel_amount_added_litres));
            statisticIcon.setImageResource(R.drawable.statistics_liter_bg);
            // The unit label joins the "in" string with whatever unit resource
            // UnitFormatter.energyUnitRes returns.
            measureUnit.setText(getString(R.string.in) + " " + getString(UnitFormatter.energyUnitRes()));
        }


        AutoTextFitView stat1View = view.findViewById(R.id.view_stat1);
        AutoTextFitView stat2View = view.findViewById(R.id.view_stat2);
        AutoTextFitView stat3View = view.findViewById(R.id.view_stat3);
        AutoTextFitView stat4View = view.findViewById(R.id.view_stat4);

        // The tile order is fixed: stat1 to stat4 take year, month, seven days and yesterday, and
        // the bottom block uses the same order so the columns line up.
        showStatValue(DateUtils.lastYearRange(), stat1View);
        showStatValue(DateUtils.lastMonthRange(), stat2View);
        showStatValue(DateUtils.lastSevenDaysRange(), stat3View);
        showStatValue(DateUtils.yesterdayRange(), stat4View);
    }

    private void bindBottomStats() {
        View view = findViewById(R.id.layout_statistics_stats_bottom);

        TextView titleText = view.findViewById(R.id.tv_title);
        TextView measureUnit = view.findViewById(R.id.tv_measure_unit);
        ImageView statisticIcon = view.findViewById(R.id.iv_statistic_cat);

        if (ActiveVehicleManager.instance.isCurrentVehicleReady()) {
            titleText.setText(R.string.electric_vehicle_energy_price);
            statisticIcon.setImageResource(R.drawable.electro_statistics_paid_bg);
        } else {
            titleText.setText(getString(R.string.trip_fuel_cost));
            statisticIcon.setImageResource(R.drawable.statistics_paid_bg);
        }


        // The currency symbol is used for both vehicle kinds, whereas the top block's unit label
        // depends on readiness.
        measureUnit.setText(getString(R.string.in) + " " + CurrencyUtil.getCurrencySymbol());

        AutoTextFitView stat1View = view.findViewById(R.id.view_stat1);
        AutoTextFitView stat2View = view.findViewById(R.id.view_stat2);
        AutoTextFitView stat3View = view.findViewById(R.id.view_stat3);
        AutoTextFitView stat4View = view.findViewById(R.id.view_stat4);

        showCostValue(DateUtils.lastYearRange(), stat1View);
        showCostValue(DateUtils.lastMonthRange(), stat2View);
        showCostValue(DateUtils.lastSevenDaysRange(), stat3View);
        showCostValue(DateUtils.yesterdayRange(), stat4View);
    }

    private void showCostValue(Pair<Long, Long> range, AutoTextFitView textView) {
        final int textColor = getResources().getColor(R.color.vwChallenge_category_bonus_dark);
        final int progressColor = getResources().getColor(R.color.vwChallenge_category_bonus);

        double cost = AvaCarDatabase.getInstance().getPreferenceDao().sumPaymentBetween(car, range.first, range.second);
        // The cost sum is formatted with 0 as the decimal-places argument, so the tile shows a
        // whole number.
        String formattedText = UnitFormatter.INSTANCE.formatRoundedHalfUp(cost, 0);
        textView.setText(formattedText);
        // The progress value is parsed back from the displayed text, so the bar and the label use
        // the same number; this requires formattedText to be a string that Integer.valueOf
        // accepts.
        ChallengeProgressBinder.bindProgress(textView, Integer.valueOf(formattedText), textColor, progressColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_stats);

        LinearLayout toolBarLayout = findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = toolBarLayout.findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setTitle(R.string.title_section_statistic);

        // Assigns car after the toolbar is set up and before the two bind calls, which both query
        // with it.
        car = ActiveVehicleManager.instance.ensureCurrentVehicle();

        bindTopStats();
        bindBottomStats();
    }
}
