/*
 * Shows refuel quantity and cost statistics for the active vehicle in a two-row, four-cell layout.
 * The periods are last year, last month, last seven days and yesterday, in that order.
 * onViewCreated sets the vehicle, then each bind method labels its row and hands every range to
 * setCountValue or setCostValue. Those query the preference DAO, write the cell text and pattern,
 * and bind progress colours. isCurrentVehicleReady is checked in each bind and setCountValue call;
 * when true it selects electric labels and icons and a scaled, rounded quantity.
 */
package de.daldazo.weconnect.ui.statistics

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Pair
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.statistics.views.AutoTextFitView
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import app.core.ActiveVehicleManager
import app.core.ChallengeProgressBinder
import app.core.DateUtils
import app.core.HomeFragment
import app.core.UnitFormatter
import app.core.CurrencyUtil
import java.util.Locale

class StatisticsRefuelAndCostsFragment : HomeFragment(R.layout.fragment_statistics_stats) {

    /**
     * Vehicle passed to both sum queries. It stays null until onViewCreated assigns it.
     */
    private var vehicle: Vehicle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the bind calls, since setCountValue and setCostValue read this field
        // for every range.
        vehicle = ActiveVehicleManager.ensureCurrentVehicle()

        bindRefuelStats(view)
        bindCostStats(view)
    }

    @SuppressLint("ResourceAsColor")
    private fun bindRefuelStats(view: View) {
        val layoutTop = view.findViewById<View>(R.id.layout_statistics_stats_top)
        val tvTitle: TextView = layoutTop.findViewById<VWTypeFaceTextView>(R.id.tv_title)
        val tvMeasureUnit: TextView = layoutTop.findViewById<VWTypeFaceTextView>(R.id.tv_measure_unit)
        val icon = layoutTop.findViewById<ImageView>(R.id.iv_statistic_cat)

        val measureUnit: String
        val pattern: String

        // When true, the row uses the electric-vehicle strings and icon; otherwise it uses the
        // litre title and the energy unit from UnitFormatter.
        if (ActiveVehicleManager.instance.isCurrentVehicleReady()) {
            val patternRefuell = getString(R.string.electric_vehicle_refuel_fuel_quantity_charged)
            // Upper-cases only the first character, using Locale.ROOT so the result does not
            // depend on the device locale; "abc" becomes "Abc". An empty resource string would
            // make substring throw.
            pattern = patternRefuell.substring(0, 1)
                .uppercase(Locale.ROOT) + patternRefuell.substring(1)
            tvTitle.text = pattern
            icon.setImageResource(R.drawable.electro_statistics_liter_bg)
            measureUnit = getString(R.string.electric_vehicle_refuel_fuel_quantity_charged2)
        } else {
            tvTitle.text = getString(R.string.refuel_fuel_amount_added_litres)
            icon.setImageResource(R.drawable.statistics_liter_bg)
            measureUnit = "${getString(R.string.`in`)} ${getString(UnitFormatter.energyUnitRes())}"
        }
        // Both branches assign measureUnit exactly once, so it is always initialized here.
        tvMeasureUnit.text = measureUnit


        val view1 = layoutTop.findViewById<AutoTextFitView>(R.id.view_stat1)
        val view2 = layoutTop.findViewById<AutoTextFitView>(R.id.view_stat2)
        val view3 = layoutTop.findViewById<AutoTextFitView>(R.id.view_stat3)
        val view4 = layoutTop.findViewById<AutoTextFitView>(R.id.view_stat4)

        val rangeLastYear = DateUtils.lastYearRange()
        setCountValue(rangeLastYear, view1)

        val rangeLastMonth = DateUtils.lastMonthRange()
        setCountValue(rangeLastMonth, view2)

        val rangeLastWeek = DateUtils.lastSevenDaysRange()
        setCountValue(rangeLastWeek, view3)

        val rangeYesterday = DateUtils.yesterdayRange()
        setCountValue(rangeYesterday, view4)
    }

    private fun bindCostStats(view: View) {
        val layoutBottom = view.findViewById<View>(R.id.layout_statistics_stats_bottom)
        val tvTitle: TextView = layoutBottom.findViewById<VWTypeFaceTextView>(R.id.tv_title)
        val tvMeasureUnit: TextView = layoutBottom.findViewById<VWTypeFaceTextView>(R.id.tv_measure_unit)
        val icon = layoutBottom.findViewById<ImageView>(R.id.iv_statistic_cat)
        if (ActiveVehicleManager.instance.isCurrentVehicleReady()) {
            tvTitle.text = getString(R.string.electric_vehicle_energy_price)
            icon.setImageResource(R.drawable.electro_statistics_paid_bg)
        } else {
            tvTitle.text = getString(R.string.trip_fuel_cost)
            icon.setImageResource(R.drawable.statistics_paid_bg)
        }
        // The currency symbol is used in both branches. The summed payments are not converted by
        // this method.
        tvMeasureUnit.text = "${getString(R.string.`in`)} ${CurrencyUtil.getCurrencySymbol()}"


        val view1 = layoutBottom.findViewById<AutoTextFitView>(R.id.view_stat1)
        val view2 = layoutBottom.findViewById<AutoTextFitView>(R.id.view_stat2)
        val view3 = layoutBottom.findViewById<AutoTextFitView>(R.id.view_stat3)
        val view4 = layoutBottom.findViewById<AutoTextFitView>(R.id.view_stat4)

        val rangeLastYear = DateUtils.lastYearRange()

        setCostValue(rangeLastYear, view1)

        val rangeLastMonth = DateUtils.lastMonthRange()
        setCostValue(rangeLastMonth, view2)

        val rangeLastWeek = DateUtils.lastSevenDaysRange()
        setCostValue(rangeLastWeek, view3)

        val rangeYesterday = DateUtils.yesterdayRange()
        setCostValue(rangeYesterday, view4)
    }

    /**
     * Sums the added quantity for one date range, formats it according to the vehicle state, and
     * feeds the same number to the progress binding.
     */
    private fun setCountValue(range: Pair<Long, Long>, view: AutoTextFitView) {
        val colorDark = resources.getColor(R.color.vwChallenge_category_bonus_dark)
        val color = resources.getColor(R.color.vwChallenge_category_bonus)

        val fuelTotal: Number
        val preferenceDao = AvaCarDatabase.getInstance().preferenceDao
        val data = preferenceDao.sumAddedLiterBetween(this.vehicle, range.first!!, range.second!!)
        if (ActiveVehicleManager.instance.isCurrentVehicleReady()) {
            // Divides by 100 and rounds half up: a sum of 1250 gives 12.5 and shows 13, while 1249
            // gives 12.49 and shows 12.
            val m2LoadingCableDummy = Math.round(data / 100)
            // Text and pattern receive the same string, so the cell's pattern always matches the
            // shown digits.
            view.setText(String.format(Locale.getDefault(), "%d", m2LoadingCableDummy))
            view.setPattern(String.format(Locale.getDefault(), "%d", m2LoadingCableDummy))
            fuelTotal = m2LoadingCableDummy
        } else {
            // Truncates toward zero, so 12.9 shows as 12.
            val fuelTotal1 = data.toInt()
            view.setText(UnitFormatter.formatInteger(fuelTotal1))
            view.setPattern(UnitFormatter.formatInteger(fuelTotal1))
            fuelTotal = fuelTotal1
        }
        // fuelTotal is declared as Number so it can hold either branch's result. toInt gives the
        // integer the progress binding takes.
        ChallengeProgressBinder.bindProgress(view, fuelTotal.toInt(), colorDark, color)
    }

    private fun setCostValue(range: Pair<Long, Long>, view: AutoTextFitView) {
        val colorDark = resources.getColor(R.color.vwChallenge_category_bonus_dark)
        val color = resources.getColor(R.color.vwChallenge_category_bonus)

        val preferenceDao = AvaCarDatabase.getInstance().preferenceDao
        val data = preferenceDao.sumPaymentBetween(this.vehicle, range.first!!, range.second!!)
        // Rounds half up to zero decimals, so 12.5 becomes the text for 13, and that string is
        // shown directly.
        val fuelTotal = UnitFormatter.formatRoundedHalfUp(data, 0)
        view.setText(fuelTotal)
        view.setPattern(fuelTotal)
        // Progress is parsed back from the formatted string rather than taken from data, so it
        // uses the rounded value, truncated by toInt.
        ChallengeProgressBinder.bindProgress(view, UnitFormatter.parseDoubleOrZero(fuelTotal).toInt(), colorDark, color)
    }
}
