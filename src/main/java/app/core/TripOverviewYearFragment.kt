package app.core

import de.daldazo.avacar.ui.trips.overview.NewTripOverviewListFragment

/**
 * Year tab of the trip overview: the list of the today tab, filtered to the trips of this year.
 */
class TripOverviewYearFragment(fragment: NewTripOverviewListFragment? = null) : TripOverviewListPresenter(fragment) {

    override fun onResume() {
        super.onResume()
        tripViewModel.setFilterText("YEAR")
    }

    companion object {
        fun newInstance(fragment: NewTripOverviewListFragment): TripOverviewYearFragment = TripOverviewYearFragment(fragment)
    }
}
