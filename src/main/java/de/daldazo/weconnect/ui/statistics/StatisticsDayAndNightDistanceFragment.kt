/*
 * Shows the active vehicle's driven distance split into day and night totals for four periods:
 * last year, last month, last seven days and yesterday. When the view is created, a progress
 * dialog opens, the current vehicle is stored and LoadStatisticsTask starts on the app executor.
 * The task calls computeDayNightDistance once per period and builds a map keyed by Period2. Back
 * on the main thread, the first value of each pair fills the top layout and the second fills the
 * bottom layout.
 */
package de.daldazo.weconnect.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.util.Pair
import app.core.ActiveVehicleManager
import app.core.AlertHelper
import app.core.BackgroundTask
import app.core.ChallengeProgressBinder
import app.core.DateUtils
import app.core.DialogBuilder
import app.core.HomeFragment
import app.core.TimePeriod
import app.core.UnitFormatter
import app.core.ViewTransitions
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.statistics.views.AutoTextFitView
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

class StatisticsDayAndNightDistanceFragment : HomeFragment() {
    /**
     * Keys of the statistics map, one per date range queried in doInBackground.
     */
    enum class Period2 {
        YEAR, MONTH, WEEK, LDAY
    }

    private var vehicle: Vehicle? = null

    /**
     * Reference range for getPercentage; a trip scoring 50 or more against it is added to the day
     * total.
     */
    private val nightTimeRange = TimePeriod("* 5:01 - * 21:00")

    /**
     * A nested class rather than an inner one, so it reaches the fragment only through the
     * reference passed in.
     */
    class LoadStatisticsTask(
        private val progressBar: DialogBuilder,
        private val fragment: StatisticsDayAndNightDistanceFragment,
        private val view: View
    ) :
        BackgroundTask<Void, Void, Map<Period2, Pair<Double, Double>>?>(
            "StatisticsDayAndNightDistanceFragment"
        ) {
        override fun onPreExecute() {
            progressBar.show()
        }

        override fun onPostExecute(stats: Map<Period2, Pair<Double, Double>>?) {
            // Binding is skipped once the fragment has no activity, for example if it was detached
            // while the queries ran.
            if (stats != null && fragment.activity != null && view != null) {
                fragment.bindDayStats(stats)
                fragment.bindNightStats(stats)
            }

            // The dialog is dismissed 500 ms later whether or not binding happened, so it closes
            // on every path.
            ViewTransitions.postDelayedOnMain(500L) { dismissProgress(progressBar) }
        }

        // Runs four database queries one after another off the main thread; all four keys are
        // always filled, which the non-null assertions in the bind methods depend on.
        override fun doInBackground(vararg params: Void?): Map<Period2, Pair<Double, Double>>? {
            val stats: MutableMap<Period2, Pair<Double, Double>> = HashMap()
            stats[Period2.YEAR] = fragment.computeDayNightDistance(DateUtils.lastYearRange())
            stats[Period2.MONTH] = fragment.computeDayNightDistance(DateUtils.lastMonthRange())
            stats[Period2.WEEK] = fragment.computeDayNightDistance(DateUtils.lastSevenDaysRange())
            stats[Period2.LDAY] = fragment.computeDayNightDistance(DateUtils.yesterdayRange())

            return stats
        }

        companion object {
            private fun dismissProgress(progressBar: DialogBuilder) {
                progressBar.dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance across configuration changes, so the fragment the running
        // task holds stays the same object.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_statistics_stats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val progressBar: DialogBuilder = AlertHelper.createProgressDialogWithTitle(context, -1, R.string.please_wait, -1)
        // Set before the task starts, because computeDayNightDistance reads it on the background
        // thread.
        vehicle = ActiveVehicleManager.ensureCurrentVehicle()

        LoadStatisticsTask(progressBar, this, view).executeOnExecutor(
            AvaCarApp.getInstance().executor
        )
    }

    /**
     * Day values use the skills color pair; night values use the bonus pair.
     */
    private fun applyDayStat(value: Double, view: AutoTextFitView) {
        applyStatValue(
            value, view,
            resources.getColor(R.color.vwChallenge_category_skills_dark),
            resources.getColor(R.color.vwChallenge_category_skills)
        )
    }

    private fun applyNightStat(value: Double, view: AutoTextFitView) {
        applyStatValue(
            value, view,
            resources.getColor(R.color.vwChallenge_category_bonus_dark),
            resources.getColor(R.color.vwChallenge_category_bonus)
        )
    }

    /**
     * toInt truncates toward zero, so 12.9 shows as 12. The same string serves as both text and
     * pattern.
     */
    private fun applyStatValue(value: Double, view: AutoTextFitView, colorDark: Int, colorLight: Int) {
        val intValue = value.toInt()
        view.setText(UnitFormatter.formatInteger(intValue))
        view.setPattern(UnitFormatter.formatInteger(intValue))
        ChallengeProgressBinder.bindProgress(view, intValue, colorDark, colorLight)
    }

    private fun bindDayStats(stats: Map<Period2, Pair<Double, Double>>) {
        // Returns early if the fragment's view is gone or the top layout is missing.
        val dayView = view?.findViewById<LinearLayout>(R.id.layout_statistics_stats_top) ?: return
        (dayView.findViewById<View?>(R.id.tv_title) as VWTypeFaceTextView?)?.text = getString(R.string.day)
        (dayView.findViewById<View?>(R.id.tv_measure_unit) as VWTypeFaceTextView?)?.text = getString(R.string.`in`) + " " + getString(UnitFormatter.distanceUnitRes())
        (dayView.findViewById<View?>(R.id.iv_statistic_cat) as ImageView?)?.setImageResource(R.drawable.statistics_day_bg)
        // Slots 1 to 4 hold year, month, week and yesterday in that order; a missing key would
        // throw here.
        applyDayStat(stats[Period2.YEAR]?.first!!, dayView.findViewById(R.id.view_stat1))
        applyDayStat(stats[Period2.MONTH]?.first!!, dayView.findViewById(R.id.view_stat2))
        applyDayStat(stats[Period2.WEEK]?.first!!, dayView.findViewById(R.id.view_stat3))
        applyDayStat(stats[Period2.LDAY]?.first!!, dayView.findViewById(R.id.view_stat4))
    }

    private fun bindNightStats(stats: Map<Period2, Pair<Double, Double>>) {
        // Mirrors bindDayStats for the bottom layout, using the second value of each pair.
        val nightView = view?.findViewById<View>(R.id.layout_statistics_stats_bottom) ?: return
        (nightView.findViewById<View?>(R.id.tv_title) as VWTypeFaceTextView?)?.text = getString(R.string.night)
        (nightView.findViewById<View?>(R.id.tv_measure_unit) as VWTypeFaceTextView?)?.text = getString(R.string.`in`) + " " + getString(UnitFormatter.distanceUnitRes())
        (nightView.findViewById<View?>(R.id.iv_statistic_cat) as ImageView?)?.setImageResource(R.drawable.statistics_night_bg)
        applyNightStat(stats[Period2.YEAR]?.second!!, nightView.findViewById(R.id.view_stat1))
        applyNightStat(stats[Period2.MONTH]?.second!!, nightView.findViewById(R.id.view_stat2))
        applyNightStat(stats[Period2.WEEK]?.second!!, nightView.findViewById(R.id.view_stat3))
        applyNightStat(stats[Period2.LDAY]?.second!!, nightView.findViewById(R.id.view_stat4))
    }

    /**
     * Sums trip lengths into two totals and converts each total once. For example, trips of 10 and
     * 4 scoring 80 and 20 give day 10 and night 4 before conversion. A score of exactly 50 counts
     * as day, and no trips gives a converted zero pair.
     */
    private fun computeDayNightDistance(range: Pair<Long, Long>): Pair<Double, Double> {
        val tripScanner = AvaCarDatabase.getInstance().assetDao
        var dayDistance = 0.0
        var nightDistance = 0.0

        // The pair's first and second values are the start and end bounds of the query; a null
        // bound throws.
        for (trip: Trip in tripScanner.getTripsForVehicleInRange(vehicle, range.first!!, range.second!!)) {
            // a trip counts as day driving when at least half of it falls into the range
            if (nightTimeRange.getPercentage(trip.startTime, trip.endTime) >= 50.0) {
                dayDistance += trip.tripLength
            } else {
                nightDistance += trip.tripLength
            }
        }

        // The totals are treated as kilometres and converted to the display unit only after
        // summing.
        val d = UnitFormatter.kilometersToDisplayUnit(dayDistance)
        val n = UnitFormatter.kilometersToDisplayUnit(nightDistance)

        return Pair<Double, Double>(d, n)
    }
}
