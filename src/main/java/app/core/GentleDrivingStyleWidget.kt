/*
 * Shows a dashboard widget that scores gentle driving for the current trip and opens the
 * smooth-driving statistics screen. onCreateView builds the view and fetches the activity-scoped
 * trip model. onViewCreated fetches the fragment's own model and observes its statistic stream.
 * Each statistic emission reads the model's current trip and, unless that trip is initial, fills
 * the score circle and text and enables the action. A click publishes the same trip to the shared
 * model before navigating.
 */
package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.custom_views.CircleView

public class GentleDrivingStyleWidget : WidgetFragment(WidgetType.GENTLE_DRIVING_STYLE) {

    private lateinit var gentleDrivingStyleViewModel: app.core.GentleDrivingStyleViewModel
    private lateinit var tripViewModel: app.core.SharedTripViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentView = super.onCreateView(inflater, container, savedInstanceState)!!
        val childContainer = contentView.findViewById<ViewGroup>(R.id.widget_content_container)
        // Stores the inner container on the base class, and the widget layout below is inflated
        // into this container rather than into the base view.
        this.container = childContainer

        // Scoping the model to the activity lets the statistics screen reached from
        // onActionClicked use the same instance that receives the published trip.
        activity?.let {
            tripViewModel = ViewModelProviders.of(it).get(app.core.SharedTripViewModel::class.java)
        }

        inflater.inflate(R.layout.layout_widget_gentle_driving_style, childContainer, true)

        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        gentleDrivingStyleViewModel = ViewModelProviders.of(this).get(app.core.GentleDrivingStyleViewModel::class.java)
        listener = AnalyticsEvent.Listener.WIDGET_GENTLE_DRIVNG_STYLE

        setHeaderVisibility(View.GONE)
        setTitle(WidgetType.GENTLE_DRIVING_STYLE.getTitle(requireContext()))

        // Only statistic emissions trigger a refresh. The trip is read from its LiveData's current
        // value, so nothing is shown unless a non-initial trip is already present when a statistic
        // arrives.
        gentleDrivingStyleViewModel.statisticLiveData()?.observe(viewLifecycleOwner, Observer<app.core.TripStatistic> { statistic ->
            refreshTrip(statistic)
        })
    }

    private fun refreshTrip(statistic: app.core.TripStatistic?) {
        gentleDrivingStyleViewModel.tripLiveData()?.value?.let { trip ->
            if (!trip.isInitial) {
                showTripScore(trip, statistic)
            }
        }
    }

    private fun showTripScore(trip: Trip, statistic: app.core.TripStatistic?) {
        // The circle's progress comes from the statistic's aggregatedResult passed to mapRange
        // with the ranges 0–100 and 0–1. A null statistic gives 0.
        val scoreView = view?.findViewById<View>(R.id.gentle_driving_score) as CircleView
        (scoreView as View).visibility = View.VISIBLE
        (scoreView as CircleView).invalidate()
        (scoreView as CircleView).progress = statistic?.let { stat ->
            (ScaleUtilsKt.mapRange(stat.aggregatedResult, 0f, 100f, 0f, 1f))
        } ?: 0f

        val fuelView = view?.findViewById<View>(R.id.gentle_driving_text_fuel) as VWTypeFaceTextView
        // Non-negative estimates get an explicit plus sign, so 3 becomes "+3 " and -2 stays "-2 ",
        // followed by the score string.
        val scoreText = StringBuilder().apply {
            if (trip.fuelEstimate >= 0) {
                append("+").append(trip.fuelEstimate)
                append(" ")
            } else append(trip.fuelEstimate).append(" ")
            append(context?.getResources()?.getString(R.string.score))
        }.toString()
        fuelView.text = scoreText

        // The action and subtitle are only revealed once a score has been shown.
        setActionVisibility(View.VISIBLE)
        setSubtitleRes(R.string.more_details)
        setEnabledState(true)
    }

    override fun onActionClicked(v: View) {
        // Uses the same initial-trip guard as refreshTrip, so navigation only happens for a real
        // trip.
        gentleDrivingStyleViewModel.tripLiveData()?.value?.let { trip ->
            if (!trip.isInitial) {
                tripViewModel.publishTrip(trip)
                tripViewModel.isElectricVehicle = true
                androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(app.core.MainNavHomeDirections.openStatisticsSmoothDrive())
            }
        }
    }

}
