/*
 * Shows the current vehicle's pro values in a three-column grid and acts on taps. A tap goes from
 * the clicked view's tag to an adapter position, then to the item. onTripSelected activates an
 * unlocked item or opens a showreel dialog for a locked one. The list is loaded when the fragment
 * object is built and handed to the adapter in setupGrid, and onInvest reloads it before
 * navigating up. onCreateView must create the adapter and find the grid before setupGrid runs.
 */
package de.daldazo.weconnect.ui.trips.provalues

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ActiveVehicleManager
import app.core.GridDividerDecoration
import app.core.HomeFragment
import app.core.ProValue
import app.core.ProValueDao
import app.core.ProValueInvestDialog
import app.core.TripDisplayHelper
import app.core.TripParameterAdapter
import app.core.TrophyShowreelDialog
import androidx.navigation.Navigation as ViewNavigation
import de.daldazo.vwconnect.R

internal class TripParametersFragment : HomeFragment(), ProValueInvestDialog.OnInvestListener {
    private lateinit var gridView: RecyclerView
    private lateinit var adapter: TripParameterAdapter
    /**
     * Read at construction, so it holds the values of whichever vehicle is current when the
     * fragment object is created.
     */
    private var trips: MutableList<ProValue> =
            ProValueDao.getInstance().loadProValues(ActiveVehicleManager.ensureCurrentVehicle().id)
    private lateinit var rootView: View


    private fun onTripSelected(trip: ProValue) {
        if (trip.isUnlocked) {
            // Only an inactive unlocked item is switched on, but the grid is refreshed in both
            // cases.
            if (!trip.isActivated) {
                TripDisplayHelper.setEntryActive(trip, true)
            }

            adapter.refresh()
        } else {
            // Shown as this fragment's child, so that a showreel recreated after the phone turns
            // finds this fragment as its listener again.
            TrophyShowreelDialog.newInstance(trip.type, this).show(childFragmentManager, "")
        }
    }

    private fun setupGrid() {
        // The column count here and in the divider decoration must stay equal.
        gridView.layoutManager = GridLayoutManager(context, 3)
        gridView.addItemDecoration(GridDividerDecoration(context, 3))
        gridView.isNestedScrollingEnabled = false
        gridView.adapter = adapter

        adapter.setItems(trips)
        adapter.onItemClickListener = View.OnClickListener { onItemClick(it) }
    }

    override fun onInvest() {
        trips = ProValueDao.getInstance().loadProValues(ActiveVehicleManager.ensureCurrentVehicle().id)

        // view!! throws if the fragment has no view when onInvest runs.
        ViewNavigation.findNavController(view!!).navigateUp()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_trip_parameters, container, false)

        adapter = TripParameterAdapter(context!!)
        gridView = rootView.findViewById(R.id.trips_parameters_grid)

        setupGrid()

        return rootView
    }

    private fun onItemClick(view: View) {
        // The adapter stores each item's view holder in the clicked view's tag
        val viewHolder: RecyclerView.ViewHolder = view.tag as RecyclerView.ViewHolder
        val position = viewHolder.adapterPosition
        onTripSelected(adapter.getItem(position))
    }
}
