/*
 * Shows driving statistics for the active vehicle in two rows of four cells: summed trip distance
 * on top and summed drive duration below. onViewCreated picks the vehicle first. Each bind method
 * then finds its row's title, unit label, icon and cells, and runs one database sum per date
 * range. Both rows query the same four DateUtils ranges in the same cell order, so each column
 * reads as one period. All eight queries run synchronously on every view creation, and their
 * results are written straight into the cells.
 */
package de.daldazo.weconnect.ui.statistics

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.statistics.views.AutoTextFitView
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import app.core.ActiveVehicleManager
import app.core.DateUtils
import app.core.HomeFragment
import app.core.UnitFormatter

class StatisticsDrivenTimeDistanceFragment : HomeFragment(R.layout.fragment_statistics_stats) {

    /**
     * Vehicle passed to every sum query in both rows. It stays null until onViewCreated assigns
     * it.
     */
    private var vehicle: Vehicle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the fragment instance across configuration changes. The vehicle field is still
        // re-read on every new view, so it is never served stale from a retained instance.
        retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before both bind calls, because every query reads this field. Binding first
        // would sum trips for a null or outdated vehicle.
        vehicle = ActiveVehicleManager.ensureCurrentVehicle()

        bindStartEndStats(view)
        bindDurationStats(view)
    }

    private fun bindStartEndStats(view: View) {
        val layoutTop: LinearLayout = view.findViewById(R.id.layout_statistics_stats_top)
        val tvTitle: TextView = layoutTop.findViewById<VWTypeFaceTextView>(R.id.tv_title)
        val tvMeasureUnit: TextView = layoutTop.findViewById<VWTypeFaceTextView>(R.id.tv_measure_unit)
        val icon: ImageView = layoutTop.findViewById(R.id.iv_statistic_cat)

        // Title and unit label both come from UnitFormatter, so the shown unit matches the one
        // kilometersToDisplayUnit converts into below.
        tvTitle.text = getString(UnitFormatter.refuelDrivenUnitRes())
        // The label is the localized "in" word followed by the distance unit name, joined by a
        // single space.
        tvMeasureUnit.text = "${getString(R.string.`in`)} ${getString(UnitFormatter.distanceUnitRes())}"
        icon.setImageResource(R.drawable.statistics_startend_bg)

        val view1: AutoTextFitView = layoutTop.findViewById(R.id.view_stat1)
        val view2: AutoTextFitView = layoutTop.findViewById(R.id.view_stat2)
        val view3: AutoTextFitView = layoutTop.findViewById(R.id.view_stat3)
        val view4: AutoTextFitView = layoutTop.findViewById(R.id.view_stat4)

        // Fetched once and reused for the four distance queries of this row. The duration row
        // fetches its own.
        val tripDao = AvaCarDatabase.getInstance().assetDao

        // Cells are filled in a fixed order: last year, last month, last 7 days, yesterday. The
        // duration row uses the same order, so the columns line up. Each !! throws if a range
        // bound is null.
        val rangeLastYear = DateUtils.lastYearRange()
        val distanceLastYear = tripDao.sumDistanceForVehicle(this.vehicle, rangeLastYear.first!!, rangeLastYear.second!!)
        // The summed distance feeds this row. toInt truncates toward zero, so a
        // scaled 1234.9 shows as 1234.
        view1.setValue(UnitFormatter.kilometersToDisplayUnit(distanceLastYear).toInt())

        val rangeLastMonth = DateUtils.lastMonthRange()
        val distanceLastMonth = tripDao.sumDistanceForVehicle(this.vehicle, rangeLastMonth.first!!, rangeLastMonth.second!!)
        view2.setValue(UnitFormatter.kilometersToDisplayUnit(distanceLastMonth).toInt())

        val rangeLastWeek = DateUtils.lastSevenDaysRange()
        val distanceLastWeek = tripDao.sumDistanceForVehicle(this.vehicle, rangeLastWeek.first!!, rangeLastWeek.second!!)
        view3.setValue(UnitFormatter.kilometersToDisplayUnit(distanceLastWeek).toInt())

        val rangeYesterday = DateUtils.yesterdayRange()
        val distanceYesterday = tripDao.sumDistanceForVehicle(this.vehicle, rangeYesterday.first!!, rangeYesterday.second!!)
        view4.setValue(UnitFormatter.kilometersToDisplayUnit(distanceYesterday).toInt())
    }

    private fun bindDurationStats(view: View) {
        val layoutBottom: LinearLayout = view.findViewById(R.id.layout_statistics_stats_bottom)
        val tvTitle: TextView = layoutBottom.findViewById<VWTypeFaceTextView>(R.id.tv_title)
        val tvMeasureUnit: TextView = layoutBottom.findViewById<VWTypeFaceTextView>(R.id.tv_measure_unit)
        val icon: ImageView = layoutBottom.findViewById(R.id.iv_statistic_cat)

        // The title is fixed, unlike the distance row, whose title depends on the unit setting.
        tvTitle.text = getString(R.string.duration_drive_time)
        // Skips the two leading characters of the formatted value, keeping only the unit text
        tvMeasureUnit.text = "${getString(R.string.`in`)} ${getString(R.string.hour_short, 0)
                .substring(2)}"
        icon.setImageResource(R.drawable.statistics_duration_bg)

        val view1: AutoTextFitView = layoutBottom.findViewById(R.id.view_stat1)
        val view2: AutoTextFitView = layoutBottom.findViewById(R.id.view_stat2)
        val view3: AutoTextFitView = layoutBottom.findViewById(R.id.view_stat3)
        val view4: AutoTextFitView = layoutBottom.findViewById(R.id.view_stat4)

        // Same DAO as the distance row, but this row calls sumDurationByVehicle instead of
        // sumDistanceForVehicle.
        val tripDao = AvaCarDatabase.getInstance().assetDao

        // Same four ranges as above, but this row reads the summed duration of each range.
        val rangeLastYear = DateUtils.lastYearRange()
        val durationLastYear = tripDao.sumDurationByVehicle(this.vehicle, rangeLastYear.first!!, rangeLastYear.second!!)
        // Only the value DateUtils.getHoursPart derives from the summed duration reaches the cell,
        // matching the hour unit set in the label above.
        view1.setValue(DateUtils.getHoursPart(durationLastYear))


        val rangeLastMonth = DateUtils.lastMonthRange()
        val durationLastMonth = tripDao.sumDurationByVehicle(this.vehicle, rangeLastMonth.first!!, rangeLastMonth.second!!)
        view2.setValue(DateUtils.getHoursPart(durationLastMonth))

        val rangeLastWeek = DateUtils.lastSevenDaysRange()
        val durationLastWeek = tripDao.sumDurationByVehicle(this.vehicle, rangeLastWeek.first!!, rangeLastWeek.second!!)
        view3.setValue(DateUtils.getHoursPart(durationLastWeek))

        val rangeYesterday = DateUtils.yesterdayRange()
        val durationYesterday = tripDao.sumDurationByVehicle(this.vehicle, rangeYesterday.first!!, rangeYesterday.second!!)
        // Last cell of the row, holding yesterday's value, in the same column as yesterday's
        // distance.
        view4.setValue(DateUtils.getHoursPart(durationYesterday))
    }
}
