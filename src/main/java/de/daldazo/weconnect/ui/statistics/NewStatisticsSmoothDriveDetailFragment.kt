/*
 * Shows smooth-driving details as a tabbed ViewPager2 of SmoothDriveFragment pages, using an
 * activity-scoped SharedTripViewModel. onCreateView fetches the view model and inflates the
 * layout. onViewCreated then builds the pager, jumps to the requested start page and sets the
 * title and percentage label. Which title and label it shows depends on isDeleteAllowed and
 * isElectricVehicle. isActive leaves the screen when neither flag is set.
 */
package de.daldazo.weconnect.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.core.ActiveVehicleManager
import app.core.DateUtils
import app.core.HomeFragment
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.SharedTripViewModel
import app.core.SmoothDriveFragment
import androidx.navigation.Navigation as ViewNavigation
import app.core.WidgetType
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.utils.MainMenuManager

class NewStatisticsSmoothDriveDetailFragment : HomeFragment() {

    /**
     * Assigned in onCreateView only when an activity is present. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tripViewModel : SharedTripViewModel

    class SmoothDriveDetailPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

        /**
         * Gives 3 pages when the current vehicle is ready and 5 when it is not. Each position
         * becomes a SmoothDriveFragment(position).
         */
        override fun getItemCount() =
            if (ActiveVehicleManager.instance.isCurrentVehicleReady()) 3 else 5

        override fun createFragment( position: Int): Fragment =
            SmoothDriveFragment(position)
    }

    private fun setupViewPager() {

        // Keeps up to two pages on each side of the current one alive.
        requireView().findViewById<ViewPager2>(ResourceIds.smoothDriveViewPager).offscreenPageLimit = 2

        setupPagerAdapter()

        // Falls back to page 0 when there are no arguments or the key is missing.
        val page = arguments?.getInt("smoothDriveDetailPosition") ?: 0

        (requireView().findViewById<ViewPager2>(ResourceIds.smoothDriveViewPager).adapter?.itemCount ?: -1).let { maxPageNumber ->
            if (page in 0 until maxPageNumber) {
                // Runs only for a valid index: with 3 pages, page 4 is skipped, and with no
                // adapter the range is 0 until -1, so nothing runs. The jump is posted 10 ms later
                // and does not animate.
                requireView().findViewById<ViewPager2>(ResourceIds.smoothDriveViewPager).postDelayed( {
                    requireView().findViewById<ViewPager2>(ResourceIds.smoothDriveViewPager).setCurrentItem(page, false)
                }, 10)
            }
        }
    }

    override fun isActive(): Boolean {
        // When neither deletion is allowed nor the vehicle is electric, this navigates up and
        // resets the sort order to ascending. It still returns the result of super.
        if (!tripViewModel.isDeleteAllowed) {
            if (!tripViewModel.isElectricVehicle) {
                view?.let { ViewNavigation.findNavController(it).navigateUp() }
                tripViewModel.isSortAscending = true
            }
        }
        return super.isActive()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoping the view model to the activity shares one instance with other fragments of that
        // activity.
        activity?.let { tripViewModel = ViewModelProviders.of(it).get(SharedTripViewModel::class.java) }
        return inflater.inflate(R.layout.fragment_new_statistics_smooth_drive_detail, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Hides the score menu action on every resume.
        MainMenuManager.MenuAction.SCORE.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        // With deletion allowed, the label shows the aggregated result, so 82 gives "…: 82%".
        // Otherwise it uses getStatisticsCount for the current trip, and 0 when there is no trip.
        if (tripViewModel.isDeleteAllowed) {
            setActivityTitle(getString(R.string.quality_of_driving_event))
            requireView().findViewById<VWTypeFaceTextView>(ResourceIds.smoothDrivingLabel).text = getString(R.string.smooth_driving_label) +
                    ": " + (tripViewModel.getCurrentStatistics()?.aggregatedResult ?: 0) + "%"

        } else {
            if (tripViewModel.isElectricVehicle) {
                // context!! throws if the fragment is detached.
                setActivityTitle(WidgetType.GENTLE_DRIVING_STYLE.getTitle(context!!))
            } else {
                val trip: Trip? = tripViewModel.currentTripLive.value
                // When there is no current trip, the title is set to null.
                setActivityTitle(trip?.let { DateUtils.formatDateTimeLongMonth(it.startTime) })
            }
            requireView().findViewById<VWTypeFaceTextView>(ResourceIds.smoothDrivingLabel).text = getString(R.string.smooth_driving_label) +
                    ": " + (tripViewModel.currentTripLive.value?.let { tripViewModel.getStatisticsCount(it) } ?: 0) + "%"

        }
    }

    private fun setupPagerAdapter() {

        // When the activity is finishing, this returns before setting an adapter or tabs.
        activity?.let {
            if (it.isFinishing) {
                return
            }
        }
        // The adapter is null when there is no activity.
        requireView().findViewById<ViewPager2>(ResourceIds.smoothDriveViewPager).adapter = activity?.let { SmoothDriveDetailPagerAdapter(it) }
        // attach() reads the pager's adapter, so the adapter must be set first.
        TabLayoutMediator(requireView().findViewById<TabLayout>(ResourceIds.smoothDriveTabLayout),
            requireView().findViewById<ViewPager2>(ResourceIds.smoothDriveViewPager)) { tab, position ->
            onTabConfigured(tab, position)
        }.attach()
    }
    // Tabs need no configuration.
    private fun onTabConfigured(tab: TabLayout.Tab, position: Int) {

    }
}
