/*
 * Shows the smooth-driving statistic of the current vehicle over the range from
 * DateUtils.lastYearRange. onViewCreated builds one TripStatistic and writes its aggregated result
 * into the header. It passes each of the five partial results to bindStatisticRow, which colors
 * one image view and its percentage text. The overall ScoreView is filled but hidden, and a
 * background thread waits in delayedScoreReveal before posting showWithPlopAnimation to the UI
 * thread.
 */
package de.daldazo.weconnect.ui.statistics

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.challenges.piechart.ScoreView
import de.daldazo.avacar.ui.statistics.views.StatisticSmoothDriveView
import de.daldazo.vwconnect.R
import java.text.MessageFormat
import app.core.ActiveVehicleManager
import app.core.ChallengeProgressBinder
import app.core.DateUtils
import app.core.HomeFragment
import app.core.VwcLogger
import app.core.TripStatistic

/**
 * The layout is chosen once, when the constructor argument is evaluated. Later changes in the
 * vehicle's readiness do not switch the layout of this instance.
 */
class StatisticsSmoothDriveFragment : HomeFragment(
    if (ActiveVehicleManager.instance.isCurrentVehicleReady())
        R.layout.fragment_statistics_smooth_drive_electric
    else
        R.layout.fragment_statistics_smooth_drive
) {
    private lateinit var car: Vehicle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes. The view is still rebuilt, so
        // onViewCreated runs again and reloads the vehicle and the statistic.
        retainInstance = true
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        car = ActiveVehicleManager.ensureCurrentVehicle()
        val statistic: TripStatistic

        val lastYear = DateUtils.lastYearRange()
        // Both range bounds must be non-null, or the !! throws. The query runs synchronously
        // inside onViewCreated.
        statistic = AvaCarDatabase.getInstance().debugDao.buildStatistic(car, lastYear.first!!, lastYear.second!!)

        //Header
        val headerView = rootView.findViewById<View>(R.id.layout_header_challenges)
        (headerView.findViewById<View>(R.id.titleText) as TextView).text = MessageFormat.format(
            "{0}: {1} %",
            getString(R.string.smooth_driving_label),
            statistic.aggregatedResult
        )
        (headerView.findViewById<View>(R.id.description) as TextView).text =
            getString(R.string.spreading_year)
        (headerView.findViewById<View>(R.id.headerIcon) as ImageView).setImageResource(R.drawable.statistics_journey)

        //Main score
        val overallView = rootView.findViewById<ScoreView>(R.id.view_overall)

        //Statistic Images
        val accView = rootView.findViewById<StatisticSmoothDriveView>(R.id.view_acceleration)
        val speedView = rootView.findViewById<StatisticSmoothDriveView>(R.id.view_speed)
        val revolutionsView = rootView.findViewById<StatisticSmoothDriveView>(R.id.view_engine_speed)
        val brakesView = rootView.findViewById<StatisticSmoothDriveView>(R.id.view_brakes)
        val coolantView = rootView.findViewById<StatisticSmoothDriveView>(R.id.view_coolant)

        //Statistic percentage texts
        val accText = rootView.findViewById<TextView>(R.id.tv_acceleration)
        val speedText = rootView.findViewById<TextView>(R.id.tv_speed)
        val revolutionsText = rootView.findViewById<TextView>(R.id.tv_engine_speed)
        val brakesText = rootView.findViewById<TextView>(R.id.tv_brakes)
        val coolantText = rootView.findViewById<TextView>(R.id.tv_coolant)

        bindStatisticRow(accView, accText, R.drawable.statistics_smoothdriving_throttle, statistic.accelerationResult)
        bindStatisticRow(speedView, speedText, R.drawable.statistics_smoothdriving_speed, statistic.speedResult)
        bindStatisticRow(revolutionsView, revolutionsText, R.drawable.statistics_smoothdriving_rotation, statistic.rpmResult)
        bindStatisticRow(brakesView, brakesText, R.drawable.statistics_smoothdriving_breaking, statistic.brakeResult)
        bindStatisticRow(coolantView, coolantText, R.drawable.statistics_smoothdriving_cooling, statistic.coolantResult)

        overallView.setSimpleForStatisitc(true)
        overallView.setResult(statistic.aggregatedResult)
        // Stays hidden until the delayed reveal. If the activity is gone by then, it remains
        // invisible.
        overallView.visibility = View.INVISIBLE
        overallView.setTextSize(ScoreView.ScoreSize.MEDIUM)




        // Wait on a background thread, then reveal the score with an
        // animation on the UI thread.
        Thread {
            delayedScoreReveal(this, overallView)
        }.start()


    }
    /**
     * Derives the row color from the score through ScoreView.colorForScore and turns the 0–100
     * score into a sweep angle in degrees.
     */
    private fun bindStatisticRow(view: StatisticSmoothDriveView?, text: TextView?, drawableId: Int, score: Int) {
        val color = ScoreView.colorForScore(score).progress
        view?.setImage(drawableId)
        view?.setFillColor(color.color)
        view?.setPaintPair(ScoreView.colorForScore(score))
        // For a score of 0 the text is hidden but still colored and bound below. Nothing in this
        // method makes it visible again.
        if (score == 0) text?.visibility = View.INVISIBLE
        text?.setTextColor(color.color)

        // Integer math truncates. A score of 75 gives 270, and 33 gives 11880 / 100 = 118.
        // Multiplying first keeps small scores from collapsing to 0.
        val angle = 360 * score / 100

        ChallengeProgressBinder.bindSweep(view, angle)
        ChallengeProgressBinder.bindPercentText(text, score, " %")
    }

    companion object {

        /**
         * Runs on the worker thread. An interrupt ends the 1.5 s wait early; it is logged and the
         * interrupt flag is restored, and the reveal is still posted. If the fragment has no
         * activity by then, nothing is posted.
         */
        private fun delayedScoreReveal(fragment: StatisticsSmoothDriveFragment, scoreView: ScoreView) {
            try {
                Thread.sleep(1500L)
            } catch (e: InterruptedException) {
                VwcLogger.logThrowable(e)
                Thread.currentThread().interrupt()
            }

            fragment.activity?.runOnUiThread {
                showWithPlopAnimation(scoreView)
            }
        }

        private fun showWithPlopAnimation(scoreView: ScoreView) {
            scoreView.visibility = View.VISIBLE
            val a = AnimationUtils.loadAnimation(AvaCarApp.getInstance(), R.anim.fullsize_plop)
            scoreView.startAnimation(a)
        }
    }
}
