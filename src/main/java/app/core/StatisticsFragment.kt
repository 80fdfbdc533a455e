/*
 * Shows a statistics widget. Its header is set when the view is created, and its four text views
 * are refilled from a WidgetStatisticsViewModel each time that model's statistics LiveData emits.
 * The view model is assigned in onViewCreated before the observer is registered. updateStatistics
 * must therefore not run earlier, because the lateinit field would still be unset. Tapping the
 * action opens the service statistics screen.
 */
package app.core

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import de.daldazo.vwconnect.R

class StatisticsFragment : WidgetFragment(WidgetType.STATISTICS) {

    private lateinit var statisticsViewModel: WidgetStatisticsViewModel

    /**
     * Fills the widget's text views from the view model; views that are missing are skipped.
     */
    fun updateStatistics() {
        val summary: String = statisticsViewModel.summary()
        val titleText = view?.findViewById<TextView>(R.id.h_widget_statistics_title)
        titleText?.text = summary

        // context!! throws if the fragment is not attached when this runs.
        val summaryUnit: String = statisticsViewModel.summaryUnit(context!!)
        val valueUnitText = view?.findViewById<TextView>(R.id.h_widget_statistics_title_value)
        valueUnitText?.text = summaryUnit

        val details: String = statisticsViewModel.details()
        val subtitleText = view?.findViewById<TextView>(R.id.h_widget_statistics_subtitle)
        subtitleText?.text = details

        val detailsUnit: String = statisticsViewModel.detailsUnit(context!!)
        val valueSubtitleText = view?.findViewById<TextView>(R.id.h_widget_statistics_subtitle_value)
        valueSubtitleText?.text = detailsUnit
    }

    public override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        inflateView(R.layout.layout_widget_statistics)
        init@ run {
            setTitleRes(R.string.registration_reminder_popup_list_statistics)
            setValue(resources.getString(R.string.widget_stats_header))
            setHeaderIcon(resources.getDrawable(R.drawable.menu_statistics))
            setSubtitleRes(R.string.more_statistics)
            listener = AnalyticsEvent.Listener.WIDGET_STATS
        }

        statisticsViewModel = ViewModelProviders.of(this)
            .get(WidgetStatisticsViewModel::class.java)

        // Using viewLifecycleOwner stops updates once the fragment's view is destroyed. The
        // emitted list is not used; updateStatistics reads the view model again instead.
        statisticsViewModel.statistics.observe(viewLifecycleOwner, Observer<List<StatisticsInfo>> {
            updateStatistics()
        })
    }

    /**
     * Opens the service statistics screen.
     *
     * @param v the clicked view
     */
    override fun onActionClicked(v: View) {
        androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(NavActions.serviceStatistics())
    }

}
