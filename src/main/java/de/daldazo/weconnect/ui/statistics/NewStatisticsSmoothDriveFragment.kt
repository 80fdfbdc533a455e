/*
 * Shows driving-style scores for either the last year or the current trip as circle gauges and
 * opens a detail screen when a score tile is clicked. The fragment shares its SharedTripViewModel
 * with the hosting activity, and that view model's flags choose the mode. When isDeleteAllowed is
 * set, statistics for the last year are loaded. Otherwise they come from the current trip held in
 * the view model's LiveData. The flags are read in onViewCreated and reset in onPause and
 * onDestroy, so later screens do not inherit them.
 */
package de.daldazo.weconnect.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import app.core.ActiveVehicleManager
import app.core.DateUtils
import app.core.HomeFragment
import androidx.navigation.Navigation
import app.core.StatisticsNavDirections
import app.core.StatisticsTileMapper
import app.core.TripStatistic
import app.core.SharedTripViewModel
import app.core.WidgetType
import app.core.setMarginLeft
import app.core.ScaleUtilsKt
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.avacar.ui.views.layouts.VWLinearLayout
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.custom_views.CircleView
import de.daldazo.weconnect.ui.utils.MainMenuManager

class NewStatisticsSmoothDriveFragment : HomeFragment() {
    /**
     * Set in onCreateView and read by onViewCreated, onPause and onDestroy. It is scoped to the
     * activity, so the flags and current statistics it holds are shared with other fragments of
     * that activity.
     */
    private lateinit var tripViewModel: SharedTripViewModel

    /**
     * The index passed on depends on the clicked tile's view id and on isCurrentVehicleReady(), so
     * the same tile can map to a different index depending on which tiles that mode shows.
     */
    private fun navigateToDetail(view: View) {

        val isActiveVehicleElectric = ActiveVehicleManager.isCurrentVehicleReady()
        val statisticDirection = StatisticsNavDirections.actionStatisticsSmoothDriveDetail()
        statisticDirection.tileIndex = StatisticsTileMapper.INSTANCE.tileIdToIndex(view.id, isActiveVehicleElectric)

        Navigation.findNavController(view)
                .navigate(statisticDirection)
    }

    /**
     * Every tile gets the same listener, and navigateToDetail tells the tiles apart only by the
     * clicked view's id.
     */
    private fun setTileClickListeners(listener: View.OnClickListener) {
        requireView().findViewById<VWLinearLayout>(R.id.rpm_tile).setOnClickListener(listener)
        requireView().findViewById<VWLinearLayout>(R.id.brake_tile).setOnClickListener(listener)
        requireView().findViewById<VWLinearLayout>(R.id.acceleration_tile).setOnClickListener(listener)
        requireView().findViewById<VWLinearLayout>(R.id.coolant_tile).setOnClickListener(listener)
        requireView().findViewById<VWLinearLayout>(R.id.speed_tile).setOnClickListener(listener)
    }

    /**
     * The view model is obtained here because onViewCreated runs after this method and reads it
     * straight away.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.let {
            tripViewModel = ViewModelProviders.of(it).get(SharedTripViewModel::class.java)
        }
        return inflater.inflate(R.layout.fragment_new_statistics_smooth_drive, container, false)
    }

    /**
     * isDeleteAllowed and isElectricVehicle pick the mode in onViewCreated, so clearing them means
     * the next instance starts in trip mode unless a caller sets them again.
     */
    override fun onDestroy() {
        super.onDestroy()
        tripViewModel.isDeleteAllowed = false
        tripViewModel.isElectricVehicle = false

    }

    override fun onPause() {
        super.onPause()
        tripViewModel.isSortAscending = false
    }

    companion object {

        fun newInstance(): NewStatisticsSmoothDriveFragment {
            return NewStatisticsSmoothDriveFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the SCORE menu action stays hidden even after another screen
        // has shown it.
        MainMenuManager.MenuAction.SCORE.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // For example, a dimension of 40 px and a toPx(7) result of 21 px give a 19 px left margin
        // for all five tiles.
        val margin = resources.getDimension(R.dimen.spacingDynamic050).toInt() - ScaleUtilsKt.toPx(7)
        requireView().findViewById<View>(R.id.rpm_tile).setMarginLeft(margin, false, true)
        requireView().findViewById<View>(R.id.brake_tile).setMarginLeft(margin, false, true)
        requireView().findViewById<View>(R.id.acceleration_tile).setMarginLeft(margin, false, true)
        requireView().findViewById<View>(R.id.speed_tile).setMarginLeft(margin, false, true)
        requireView().findViewById<View>(R.id.coolant_tile).setMarginLeft(margin, false, true)

        // When this is true, the rpm and coolant tiles are hidden, but their circles still receive
        // progress further down.
        if (ActiveVehicleManager.isCurrentVehicleReady()) {
            requireView().findViewById<VWTypeFaceTextView>(R.id.tv_sd_brakeDescription).text = getString(R.string.gentle_driving_description_brake)
            requireView().findViewById<VWLinearLayout>(R.id.rpm_tile).visibility = View.GONE
            requireView().findViewById<VWLinearLayout>(R.id.coolant_tile).visibility = View.GONE
        }

        setTileClickListeners(View.OnClickListener { view -> navigateToDetail(view) })

        // Exactly one of the two branches assigns statistics. Either one can leave it null.
        val statistics: TripStatistic?
        if (tripViewModel.isDeleteAllowed) {
            val lastYear = DateUtils.lastYearRange()
            // A null range skips loading, but a range holding a null bound makes the !! throw.
            statistics = lastYear?.let {
                tripViewModel.loadTripStatistics(ActiveVehicleManager.ensureCurrentVehicle(), it.first!!, it.second!!)
            }
            setActivityTitle(getString(R.string.quality_of_driving_event))
            requireView().findViewById<VWTypeFaceTextView>(R.id.tv_sd_progressDescription).setLines(2)
            requireView().findViewById<VWTypeFaceTextView>(R.id.tv_sd_progressDescription).text = getString(R.string.quality_of_driving_event)
            requireView().findViewById<VWTypeFaceTextView>(R.id.tv_sd_progressValue).text = getString(R.string.gentle_drive_statistic_subtitle)
        } else {
            if (tripViewModel.isElectricVehicle) {
                setActivityTitle(WidgetType.GENTLE_DRIVING_STYLE.getTitle(context!!))
            }
            // This reads the LiveData's current value once rather than observing it, so a trip
            // that arrives later does not refresh the screen.
            val trip = tripViewModel.currentTripLive.value
            statistics = trip?.let { tripViewModel.getTripStatistics(it) }

            trip?.let {
                // A non-negative estimate gets an explicit plus sign, and a negative one keeps its
                // own minus: 5 becomes "+5 …", 0 becomes "+0 …" and -3 becomes "-3 …".
                requireView().findViewById<VWTypeFaceTextView>(R.id.tv_sd_progressValue).text =
                        if (trip.fuelEstimate >= 0) "+" + trip.fuelEstimate + " " + context?.resources?.getString(R.string.score)
                        else "" + trip.fuelEstimate + " " + context?.resources?.getString(R.string.score)
            }

        }
        // This is called before the null check, so a null result also replaces the shared current
        // statistics.
        tripViewModel.setCurrentStatistics(statistics)

        // Requires statistics here. A null year range or a missing current trip leaves the
        // circles unset.
        if (statistics == null) return
        // Results on a 0–100 scale are mapped onto the 0–1 range passed as the circles' target.
        requireView().findViewById<CircleView>(R.id.cv_sd_score).progress = ScaleUtilsKt.mapRange(statistics.aggregatedResult, 0f, 100f, 0f, 1f)
        // The brake, acceleration and speed circles are set whatever the vehicle.
        requireView().findViewById<CircleView>(R.id.cv_sd_brake).progress = ScaleUtilsKt.mapRange(statistics.brakeResult, 0f, 100f, 0f, 1f)
        requireView().findViewById<CircleView>(R.id.cv_sd_acceleration).progress = ScaleUtilsKt.mapRange(statistics.accelerationResult, 0f, 100f, 0f, 1f)
        requireView().findViewById<CircleView>(R.id.cv_sd_speed).progress = ScaleUtilsKt.mapRange(statistics.speedResult, 0f, 100f, 0f, 1f)
        // Here rpmResult drives the lower-engine-load circle and coolantResult drives the battery
        // circle.
        requireView().findViewById<CircleView>(R.id.cv_sd_lowerEngineLoad).progress = ScaleUtilsKt.mapRange(statistics.rpmResult, 0f, 100f, 0f, 1f)
        requireView().findViewById<CircleView>(R.id.cv_sd_battery).progress = ScaleUtilsKt.mapRange(statistics.coolantResult, 0f, 100f, 0f, 1f)
    }
}
