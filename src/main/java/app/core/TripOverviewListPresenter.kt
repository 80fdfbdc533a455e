/*
 * Shows a trip list backed by an activity-scoped SharedTripViewModel. showTrips routes incoming
 * trip data three ways: null only hides the list in some view-model states, an empty map shows the
 * empty state, and a non-empty map is filtered. Filtered trips are sorted newest-first into a
 * freshly built TripListAdapter on the RecyclerView, or fall back to the empty state when the
 * filter removes all of them. onResume resets the filter to "TODAY" each time. The view model is
 * only assigned in onCreateView, so showTrips relies on that having run.
 */
package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.trips.overview.NewTripOverviewListFragment
import de.daldazo.vwconnect.R
import androidx.recyclerview.widget.RecyclerView

/*** Class which is used for listing the trip cards in a list view.*/
open class TripOverviewListPresenter(fragment: NewTripOverviewListFragment? = null) : TripOverviewBasicFragment(fragment) {

    /*** Adapter for displaying all trips in the list.*/
    var adapter: TripListAdapter? = null

    /**
     * Each getter looks its view up through requireView() on every access, so they only work while
     * the view exists.
     */
    private val tripListView get() = requireView().findViewById<View>(R.id.tripListView)
    private val tripLoadingView get() = requireView().findViewById<View>(R.id.tripLoadingView)
    private val cardStatisticsView get() = requireView().findViewById<View>(R.id.cardStatisticsView)
    private val tripListScrollView get() = requireView().findViewById<View>(R.id.tripListScrollView)
    private val tripListRecyclerView get() = requireView().findViewById<RecyclerView>(R.id.tripListRecyclerView)
    private val tripLabelView get() = requireView().findViewById<View>(R.id.tripLabelView)
    private val tripStatisticsView get() = requireView().findViewById<View>(R.id.tripStatisticsView)
    private val detailTripTappable get() = requireView().findViewById<View>(R.id.detailTripTappable)

    /*** Displays a message if there are no trips found.*/
    private fun showEmptyState() {
        setLayoutTopMargin(0)
        tripListView.setVisibility(View.VISIBLE)
        tripLoadingView.setVisibility(View.VISIBLE)
        cardStatisticsView.setVisibility(View.GONE)
        // The empty state also hides the recycler view, so rows bound earlier don't stay visible
        // under the message.
        tripListRecyclerView.setVisibility(View.GONE)
    }

    /*** Displays the trips in a recycler view.* @param trips The trips to display.*/
    private fun showFilteredTrips(trips: Map<Trip, TripStatistic>) {
        // The filter can remove every trip, so a non-empty input may still end in the empty state.
        val filteredTrips = tripViewModel.applyFilter(trips)
        if (filteredTrips.isNotEmpty()) {
            setLayoutTopMargin(0)
            tripListView.setVisibility(View.GONE)
            tripLoadingView.setVisibility(View.VISIBLE)
            tripListScrollView.setVisibility(View.VISIBLE)
            tripListRecyclerView.setVisibility(View.VISIBLE)
            setupTripList(filteredTrips)
        } else {
            showEmptyState()
        }
        // These run after either branch; INVISIBLE keeps the label, statistics and detail views'
        // space in the layout, unlike GONE.
        cardStatisticsView.setVisibility(View.GONE)
        tripLabelView.setVisibility(View.INVISIBLE)
        tripStatisticsView.setVisibility(View.INVISIBLE)
        detailTripTappable.setVisibility(View.INVISIBLE)
    }

    /*** Sets up a list for trip elements.* @param trips Trips to show in a list.*/
    private fun setupTripList(trips: Map<Trip, TripStatistic>) {
        context?.let {
            // A new adapter is built on every call, with trips sorted descending, replacing any
            // earlier one.
            adapter = TripListAdapter(it, R.layout.row_last_trip, trips = tripViewModel.sortTripsDescending(trips))
            adapter?.setViewBinder(object : TripListAdapter.ViewBinder {
                override fun onBind(v: TripListAdapter.TripViewHolder, item: Pair<Trip, TripStatistic>, i: Int) {
                    if (v != null) {
                        // Only the first row gets the extra 8 top margin, spacing the list from
                        // the content above.
                        if (i == 0) {
                            v.findChildView(R.id.row_last_trip_root_card)?.let {
                                it.setMarginTop(8, true, false)
                            }
                        }
                        // The presenter's row binding runs before the adapter's own bindTrip for
                        // the same holder.
                        bindTripRow(v, item)

                        adapter?.bindTrip(v, item)
                    }
                }
            })
            tripListRecyclerView.setLayoutManager(LinearLayoutManager(context))
            tripListRecyclerView.setAdapter(adapter)
            // Dropping scroll listeners keeps listeners from earlier setups off the newly attached
            // list.
            tripListRecyclerView.clearOnScrollListeners()
            tripListRecyclerView.invalidate()
        }
    }

    /*** Displays the list of trips.* @param trips List of trips in a collection format.*/
    override fun showTrips(trips: Map<Trip, TripStatistic>?) {
        // The base class handles the trips first; the visibility changes below then apply on top
        // of it.
        super.showTrips(trips)

        if (trips == null) {
            // For null trips the list is hidden only when trips are selected for deletion or
            // addresses are loaded; otherwise the views are left as they are.
            if (tripViewModel.isSelectedForDeletion || tripViewModel.isAddressLoaded()) {
                tripListView.setVisibility(View.GONE)
            }
        } else if (trips.isEmpty()) {
            showEmptyState()
        } else {
            showFilteredTrips(trips)
        }
        // The loading view ends up visible on every path.
        tripLoadingView.setVisibility(View.VISIBLE)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        val v = super.onCreateView(inflater, group, bundle)
        activity?.let {
            // Scoping to the activity gives every fragment of that activity the same
            // SharedTripViewModel instance.
            tripViewModel = ViewModelProviders.of(it).get(SharedTripViewModel::class.java)
        }
        return v
    }

    override fun onResume() {
        super.onResume()
        // Each resume resets the filter, so a filter chosen earlier doesn't survive leaving and
        // returning.
        tripViewModel.setFilterText("TODAY")
    }

    companion object Factory {
        fun create(fragment: NewTripOverviewListFragment): TripOverviewListPresenter = TripOverviewListPresenter(fragment)
    }
}
