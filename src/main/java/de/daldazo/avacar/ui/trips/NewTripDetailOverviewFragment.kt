/*
 * Shows one trip as a two-page ViewPager2, with an overview page and a smooth-drive statistics
 * page, and tabs bound to the pages through TabLayoutMediator. All trip state lives in an
 * activity-scoped SharedTripViewModel that onCreateView fetches before any other callback reads
 * it. onViewCreated configures the pager and builds the observers, onResume clears the editing
 * flags, picks the page and attaches the observers, and onStop detaches them. onDestroy saves an
 * initial trip only when no editing, odometer or address step is pending, and isActive either
 * expands the overview's bottom sheet or marks the trip stopped.
 */
package de.daldazo.avacar.ui.trips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.views.ProgressBar
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.statistics.NewStatisticsSmoothDriveFragment
import app.core.HomeFragment
import app.core.ScreenMetrics
import app.core.MainNavHomeDirections
import app.core.SharedTripViewModel
import app.core.TripDetailMainFragment
import app.core.WidgetViewModel
import app.core.setMarginTop
import androidx.navigation.Navigation

class NewTripDetailOverviewFragment : HomeFragment() {

    /**
     * Always has exactly two pages: position 0 builds a TripDetailMainFragment that is given this
     * outer fragment, and any other position builds the smooth-drive fragment. Each call makes a
     * new instance and overwrites the stored reference, so the field always holds the page created
     * most recently.
     */
    class TripCollectionAdapter(activity: FragmentActivity,
                                private val newTripDetailOverviewFragment: NewTripDetailOverviewFragment) : FragmentStateAdapter(activity) {

        private var smoothDriveFragment:NewStatisticsSmoothDriveFragment? = null
        /**
         * Read by isActive, and null until page 0 has been created.
         */
        var overviewFragment:TripDetailMainFragment? = null
            private set

        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            // Return a NEW fragment instance in createFragment(int)

            return if (position == 0) {
                overviewFragment = TripDetailMainFragment.create(newTripDetailOverviewFragment)
                overviewFragment!!
            } else {
                smoothDriveFragment = NewStatisticsSmoothDriveFragment.newInstance()
                smoothDriveFragment!!
            }
        }
    }

    private lateinit var tripCollectionAdapter: TripCollectionAdapter
    private lateinit var tripViewModel: SharedTripViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        activity?.let {
            // The view model is scoped to the activity, so it outlives this fragment and is shared
            // with that activity's other fragments; every later callback here relies on it having
            // been set at this point.
            tripViewModel = ViewModelProviders.of(it).get(SharedTripViewModel::class.java)
        }
        return inflater.inflate(R.layout.fragment_last_trips_detail_new, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Only trips still flagged initial are saved here. onResume clears the three pending
        // flags, and isActive sets isOdometerNeeded, which then blocks this save.
        if (tripViewModel.currentTripLive.value!!.isInitial) {
            if (!tripViewModel.isEditing && !tripViewModel.isOdometerNeeded && !tripViewModel.isAddressLoading) {
                tripViewModel.addressLoaderResult = null
                tripViewModel.setLoadingVisible(false)
                tripViewModel.manualDetail = false
                tripViewModel.saveTrip(tripViewModel.currentTripLive.value!!)

                // A trip that is already in tripCheckedMap with false is flipped to true, and a
                // trip missing from the map is not added.
                if (tripViewModel.tripCheckedMap.containsKey(tripViewModel.currentTripLive.value!!) &&
                    tripViewModel.tripCheckedMap[tripViewModel.currentTripLive.value!!] == false) {
                    tripViewModel.tripCheckedMap[tripViewModel.currentTripLive.value!!] = true
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with observeViewModel in onResume, so the observers are attached only between
        // resume and stop.
        removeObservers()
    }

    override fun onResume() {
        super.onResume()
        tripViewModel.isOdometerNeeded = false
        tripViewModel.isAddressLoading = false
        tripViewModel.isEditing = false

        // With ascending sort the second page opens directly; otherwise the pager follows
        // whichever tab is currently selected.
        if (tripViewModel.isSortAscending) {
            view!!.findViewById<ViewPager2>(R.id.pager).setCurrentItem(1, false)
        }
        else {
            view?.findViewById<ViewPager2>(R.id.pager)!!.setCurrentItem(view!!.findViewById<TabLayout>(R.id.tabs).selectedTabPosition, false)
        }

        observeViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 28 dp is turned into pixels with ScreenMetrics.density and a dimension resource is
        // added; for example, density 2.0 and a 16 px dimension give a 72 px margin.
        val marginTop = (28 * ScreenMetrics.density) + resources.getDimension(R.dimen.spacingDynamic050)
        view.findViewById<View>(R.id.newTripDetailOverviewLineProgressBar).setMarginTop(marginTop.toInt(), false, true)

        // The flag argument is cast to a non-null Boolean. When it is true, the passed trip is
        // published, and both the loading indicator and manualDetail follow its initial flag.
        if (arguments?.get("isComingFromApproximateLocationWarningDialog") as Boolean) {
            val trip = arguments?.get("trip") as Trip
            tripViewModel.publishTrip(trip)
            tripViewModel.setLoadingVisible(trip.isInitial)
            tripViewModel.manualDetail = trip.isInitial
        }

        configurePager()
        // Must run before observeViewModel in onResume and removeObservers in onStop, because both
        // of those use the lateinit observers created here.
        initObservers()
    }

    private lateinit var isManualTripObserver: Observer<Boolean>
    private lateinit var isProgressBarVisibleObserver: Observer<Int>

    private fun initObservers() {
        // Attached to addressLoadingLive, where any true value locks the second tab.
        isManualTripObserver = Observer {
            if (it) {
                disableSecondTab()
            }
        }

        isProgressBarVisibleObserver = Observer {
            // The Int emitted by loaderResultLive is used directly as a View visibility constant.
            view?.findViewById<ProgressBar>(R.id.newTripDetailOverviewLineProgressBar)!!.visibility = it
        }
    }

    private fun removeObservers() {
        tripViewModel.addressLoadingLive.removeObserver( isManualTripObserver)
        tripViewModel.loaderResultLive.removeObserver(isProgressBarVisibleObserver)
    }

    private fun configurePager() {
        view!!.findViewById<ViewPager2>(R.id.pager).isUserInputEnabled = false
        view!!.findViewById<ViewPager2>(R.id.pager).offscreenPageLimit = 2

        setupTabs()
    }

    private fun disableSecondTab() {
        // Index 1 of the TabLayout's touchable views is treated as the second tab. The size check
        // skips the change when fewer than two views are touchable, and otherwise the tab's layout
        // and clicks are disabled and its text is greyed.
        val children: List<View> = view!!.findViewById<TabLayout>(R.id.tabs).touchables
        if (children.size > 1) {
            val child = children[1].findViewById<LinearLayout>(R.id.tabLayout)
            child.isEnabled = false
            children[1].isClickable = false
            children[1].findViewById<VWTypeFaceTextView>(R.id.tabText).setTextColor(resources.getColor(R.color.grey_100, null))
        }
    }
    private fun observeViewModel() {
        tripViewModel.addressLoadingLive.observe(viewLifecycleOwner, isManualTripObserver)

        tripViewModel.loaderResultLive.observe(viewLifecycleOwner, isProgressBarVisibleObserver)
    }


    fun setupTabs() {
        // Nothing happens while the activity is finishing, and a null activity leaves the adapter
        // field unassigned.
        if (activity?.isFinishing != true) {
            activity.let {
                if (it != null){
                    tripCollectionAdapter = TripCollectionAdapter(it, this)
                }
            }
            val viewPager = view!!.findViewById<ViewPager2>(R.id.pager)
            viewPager.adapter = tripCollectionAdapter

            // The mediator keeps the tabs in step with the pager pages and styles each tab through
            // setTabCustomView.
            TabLayoutMediator(view!!.findViewById(R.id.tabs), view!!.findViewById(R.id.pager)) { tab, position ->
                setTabCustomView(tab, position)
            }.attach()

            view?.findViewById<ViewPager2>(R.id.pager)?.setCurrentItem(0, false)
        }
    }

    private fun setTabCustomView(tab: TabLayout.Tab, position: Int) {
        if (position == 0) {
            tab.setCustomView(R.layout.tab_start_view_custom)
            // The elvis return only leaves early when the custom view or its text view is missing.
            tab.customView?.findViewById<VWTypeFaceTextView>(R.id.tabText)?.setText(R.string.triptutorial_support_start) ?: return
        }
        else {
            tab.setCustomView(R.layout.tab_end_view_custom)
            tab.customView?.findViewById<VWTypeFaceTextView>(R.id.tabText)?.setText(R.string.trip_details_behaviour_title) ?: return
        }
    }

    override fun isActive(): Boolean {
        // Returns true after expanding the bottom sheet when a non-initial trip's overview page is
        // expanded to the map. Otherwise it stops the trip, requests the odometer, resets the sort
        // to descending and returns false.
        return if (!tripViewModel.currentTripLive.value!!.isInitial && tripCollectionAdapter.overviewFragment != null && tripCollectionAdapter.overviewFragment!!.isExpandedToMap) {
            tripCollectionAdapter.overviewFragment?.expandBottomSheet()
            true
        } else {
            tripViewModel.onTripStopped(true)
            tripViewModel.isOdometerNeeded = true
            tripViewModel.isSortAscending = false
            false
        }
    }

    fun navigateToPersonalizeWidget() {
        // The lifecycle methods are called directly so that the observers are removed before
        // navigating to widget management for the trip widget type.
        onPause()
        onStop()
        view?.let { view ->
            val action = MainNavHomeDirections.manageWidgets(
                WidgetViewModel.PERSONALIZE_TRIP_WIDGET_TYPE
            )

            Navigation
                .findNavController(view)
                .navigate(action)
        }
    }
}
