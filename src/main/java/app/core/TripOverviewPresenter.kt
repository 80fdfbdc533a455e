/*
 * Shows a fragment's trips with their statistics one month at a time, with left and right arrows
 * to step between months. showTrips takes the full trip map, picks a starting month, rebuilds the
 * ordered month set from the shared view model, and shows either that month's filtered list or an
 * empty state. The arrow handlers move selectedMonth one step within monthSet and ask the view
 * model to load that month's trips, then redraw from its callback. selectedMonth and monthSet are
 * shared by all of these steps, and tripViewModel is assigned in onCreateView.
 */
package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.trips.overview.NewTripOverviewListFragment
import de.daldazo.avacar.ui.views.VWImageView
import de.daldazo.avacar.ui.views.VWRecyclerView
import de.daldazo.avacar.ui.views.layouts.VWLinearLayout
import de.daldazo.vwconnect.R
import java.util.Calendar
import java.util.LinkedHashSet

class TripOverviewPresenter(fragment: NewTripOverviewListFragment? = null) : TripOverviewBasicFragment(fragment) {
    /**
     * Replaced with a new instance each time showSortedTrips runs, and read back inside its own
     * row binder.
     */
    var adapter: TripListAdapter? = null
    /**
     * Label of the month on screen; it is reset to monthSet's last entry whenever it is not one of
     * the known months.
     */
    private var selectedMonth: String? = null
    /**
     * A LinkedHashSet keeps the order given by getDayLabels and drops duplicate labels, so first,
     * last and indexOf give stable positions for arrow navigation.
     */
    private val monthSet: MutableSet<String?> = LinkedHashSet()

    /**
     * Shows the empty prompt and the download row and hides the trip list.
     */
    private fun showEmptyState() {
        setLayoutTopMargin(defaultTopMargin)
        super.getView()!!.findViewById<LinearLayout>(R.id.emptyListSelectTrip).visibility = View.VISIBLE
        super.getView()!!.findViewById<VWImageView>(R.id.emptyListImage).visibility = View.VISIBLE
        val download = super.getView()!!.findViewById<VWLinearLayout>(R.id.linearTripDownload)
        download.visibility = View.VISIBLE
        super.getView()!!.findViewById<View>(R.id.linearTripContainer).visibility = View.VISIBLE
        super.getView()!!.findViewById<VWRecyclerView>(R.id.rvTripList).visibility = View.GONE
    }

    /**
     * Shows the list widgets and the download row, then fills the list through showSortedTrips.
     */
    private fun showTripList(trips: MutableMap<Trip, TripStatistic>) {
        setLayoutTopMargin(defaultTopMargin)
        super.getView()!!.findViewById<LinearLayout>(R.id.emptyListSelectTrip).visibility = View.GONE
        super.getView()!!.findViewById<VWImageView>(R.id.emptyListImage).visibility = View.VISIBLE
        super.getView()!!.findViewById<VWRecyclerView>(R.id.rvTripList).visibility = View.VISIBLE
        super.getView()!!.findViewById<NestedScrollView>(R.id.scrollListMain).visibility = View.VISIBLE
        val download = super.getView()!!.findViewById<VWLinearLayout>(R.id.linearTripDownload)
        download.visibility = View.VISIBLE
        super.getView()!!.findViewById<View>(R.id.linearTripContainer).visibility = View.VISIBLE
        showSortedTrips(trips)
    }

    /**
     * Syncs the month text and arrow visibility with selectedMonth: both arrows are made visible,
     * then at most the one pointing past the end of monthSet is hidden.
     */
    private fun updateMonthLabel() {
        if (!monthSet.contains(this.selectedMonth)) {
            selectedMonth = monthSet.last()
        }

        (super.getView()!!.findViewById<TextView>(R.id.fragmentTripListMonthText)).text = selectedMonth
        (super.getView()!!.findViewById<LinearLayout>(R.id.fragmentTripListLeftNavLayout)).visibility = View.VISIBLE
        (super.getView()!!.findViewById<LinearLayout>(R.id.fragmentTripListRightNavLayout)).visibility = View.VISIBLE
        // hide the navigation arrow that would leave the range of available months
        val temp = when {
            monthSet.size > 1 -> {
                when (selectedMonth) {
                    // At the first month only the left arrow is hidden; with months A, B, C and A
                    // selected, the right arrow stays so the user can go on to B.
                    monthSet.first() -> {
                        super.getView()?.findViewById<LinearLayout>(R.id.fragmentTripListLeftNavLayout)
                    }
                    monthSet.last() -> {
                        super.getView()?.findViewById<LinearLayout>(R.id.fragmentTripListRightNavLayout)
                    }
                    else -> {
                        // A middle month keeps both arrows and returns before the shared INVISIBLE
                        // step below.
                        return
                    }
                }
            }
            // With a single month there is nowhere to go, so both arrows end up hidden.
            monthSet.size == 1 -> {
                (view!!.findViewById<LinearLayout>(R.id.fragmentTripListLeftNavLayout)).visibility = View.INVISIBLE
                super.getView()?.findViewById<LinearLayout>(R.id.fragmentTripListRightNavLayout)
            }
            else -> {
                return
            }
        }
        (temp as LinearLayout).visibility = View.INVISIBLE
    }

    /**
     * The month label is refreshed before the adapter is built; without an attached context only
     * the label changes.
     */
    private fun showSortedTrips(trips: MutableMap<Trip, TripStatistic>) {
        updateMonthLabel()
        context?.let {
            // The adapter gets the view model's descending order, not the map's iteration order.
            val sortedTrips: List<Pair<Trip, TripStatistic>> = tripViewModel.sortTripsDescending(trips)
            adapter = TripListAdapter(it, R.layout.row_last_trip, trips = sortedTrips).apply {
                setViewBinder(object : TripListAdapter.ViewBinder {
                    override fun onBind(v: TripListAdapter.TripViewHolder, item: Pair<Trip, TripStatistic>, i: Int) {
                        if (v != null) {
                            // Only the first row gets the extra top margin of 8.
                            if (i == 0) {
                                val viewById = v.findChildView(R.id.row_last_trip_root_card)
                                viewById?.setMarginTop(8, true, false)
                            }

                            // The row is filled by bindTripRow first and then by the adapter's
                            // bindTrip.
                            bindTripRow(v, item)
                            adapter?.bindTrip(v, item)
                        }
                    }
                })
            }

            super.getView()!!.findViewById<VWRecyclerView>(R.id.rvTripList).layoutManager = LinearLayoutManager(context)
            super.getView()!!.findViewById<VWRecyclerView>(R.id.rvTripList).adapter = adapter
        }
    }

    /**
     * Steps one month toward the end of monthSet; with A, B, C and B selected, index 1 becomes 2,
     * C is shown, and the clicked arrow hides because C is last.
     */
    override fun onPrimaryClick(v: View) {
        if (monthSet.size > 1) {
            val selectedMonthIndex: Int = monthSet.indexOf(this.selectedMonth)

            if (selectedMonthIndex < monthSet.indexOf(monthSet.last())) {
                val desiredMonthIndex = selectedMonthIndex + 1
                // The label changes right away, before the load below returns.
                super.getView()!!.findViewById<TextView>(R.id.fragmentTripListMonthText).text = monthSet.elementAt(desiredMonthIndex)
                selectedMonth = monthSet.elementAt(desiredMonthIndex)
                // The callback shows the list and scrolls to the top, or shows the empty state
                // when the month has no trips.
                tripViewModel.loadTripsForMonth(selectedMonth!!) { gtm ->
                    if (!gtm.isEmpty()) {
                        showTripList(gtm)

                        super.getView()!!.findViewById<NestedScrollView>(R.id.scrollListMain).smoothScrollTo(0, 0)
                    } else {
                        showEmptyState()
                    }
                }
                // Moving forward always leaves an earlier month, so the left arrow is shown again.
                val leftBtn = super.getView()!!.findViewById<LinearLayout>(R.id.fragmentTripListLeftNavLayout)
                leftBtn.visibility = View.VISIBLE

                if (desiredMonthIndex == monthSet.indexOf(monthSet.last())) {
                    v.visibility = View.INVISIBLE
                }
            }
        }

    }

    /**
     * Mirror of onPrimaryClick: steps one month toward the start of monthSet, shows the right
     * arrow again and hides the clicked arrow on reaching the first month.
     */
    override fun onSecondaryClick(v: View) {
        if (monthSet.size > 1) {
            val selectedMonthIndex: Int = monthSet.indexOf(this.selectedMonth)

            if (selectedMonthIndex > monthSet.indexOf(monthSet.first())) {
                val desiredMonthIndex = selectedMonthIndex - 1
                super.getView()!!.findViewById<TextView>(R.id.fragmentTripListMonthText).text = monthSet.elementAt(desiredMonthIndex)
                selectedMonth = monthSet.elementAt(desiredMonthIndex)
                tripViewModel.loadTripsForMonth(selectedMonth!!) { gtm ->
                    if (!gtm.isEmpty()) {
                        showTripList(gtm)

                        super.getView()!!.findViewById<NestedScrollView>(R.id.scrollListMain).smoothScrollTo(0, 0)
                    } else {
                        showEmptyState()
                    }
                }
                val rightBtn = super.getView()!!.findViewById<LinearLayout>(R.id.fragmentTripListRightNavLayout)
                rightBtn.visibility = View.VISIBLE

                if (desiredMonthIndex == monthSet.indexOf(monthSet.first())) {
                    v.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * A null map only clears the empty prompt, an empty map shows the empty state, and a non-empty
     * map is shown only once the view model reports addresses as loaded.
     */
    override fun showTrips(trips: Map<Trip, TripStatistic>?) {
        super.showTrips(trips)
        trips?.let {
            if (it.isEmpty()) showEmptyState() else if (tripViewModel.isAddressLoaded()) {
                when {
                    tripViewModel.isTripLoading -> {
                        // While a trip loads, its start month is preselected. The list's own loads,
                        // which may run without a current trip, leave the flag unset.
                        selectedMonth = DateUtils.formatMonthYearLocalized((this.tripViewModel.currentTripLive.value as Trip).startTime)
                    }
                    else -> {
                        // Without a trip loading, the starting month is the current month
                        // formatted the same way as the set's labels.
                        selectedMonth = DateUtils.formatMonthYearLocalized(Calendar.getInstance().timeInMillis)
                    }
                }
                selectedMonth?.let { month ->
                    monthSet.clear()
                    monthSet.addAll(tripViewModel.getDayLabels(it))

                    // A month without trips falls back to the last label, as updateMonthLabel does.
                    val shownMonth = if (monthSet.isEmpty() || monthSet.contains(month)) month else monthSet.last() ?: month
                    selectedMonth = shownMonth
                    // Only this month's trips go to the list; the other months are loaded later
                    // through the arrow handlers.
                    val filteredTrips = tripViewModel.filterTripsByMonth(it, shownMonth)

                    if (!filteredTrips.isEmpty()) {
                        showTripList(filteredTrips)
                    } else {
                        showEmptyState()
                        // The empty branch calls updateMonthLabel here because showTripList, which
                        // would otherwise call it, is skipped.
                        updateMonthLabel()
                    }
                }
            }
        } ?: run {
            // With no map, the select prompt is hidden only during deletion selection or once
            // addresses are loaded.
            if (tripViewModel.isSelectedForDeletion || tripViewModel.isAddressLoaded()) {
                super.getView()!!.findViewById<LinearLayout>(R.id.emptyListSelectTrip).visibility = View.GONE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState).apply {
            super.getActivity()?.let {
                // The view model comes from the activity's provider, so other fragments of the
                // same activity share this instance.
                tripViewModel = ViewModelProviders.of(it).get(SharedTripViewModel::class.java)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each time the fragment resumes, the view model's filter text is set to "MONTH".
        tripViewModel.setFilterText("MONTH")
    }

    companion object {
        /**
         * Factory that passes the given list fragment on to the base class.
         */
        fun create(fragment: NewTripOverviewListFragment): TripOverviewPresenter {
            return TripOverviewPresenter(fragment)
        }
    }

}
