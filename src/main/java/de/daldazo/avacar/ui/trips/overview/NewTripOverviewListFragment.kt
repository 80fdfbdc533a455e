/*
 * Shows a three-page trip overview pager (today, month, year) with matching tabs, and drives the
 * shared toolbar actions (export, score, road, delete) from a SharedTripViewModel scoped to the
 * activity. onCreateView obtains the view model, and onViewCreated builds the pager and tabs,
 * registers the backup and trip-tracker listeners and creates the observers. onResume then
 * attaches those observers and asks for a reload, and onStop detaches them again. When the trip
 * loader finishes, the fragment may open the trip detail, then re-enables the tabs and export, or
 * greys export out when no trips exist. Edit mode swaps export for the road and delete actions,
 * and finished trips or backups trigger reloads.
 */
package de.daldazo.avacar.ui.trips.overview

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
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
import de.daldazo.avacar.AvaCarApp
import app.core.BackUpManager
import app.core.BackUpManager.BackUpListener
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.model.car.Parking
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.AvaCarBaseActivity
import de.daldazo.avacar.ui.trips.ManageTripsActivity
import de.daldazo.avacar.ui.views.ProgressBar
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.utils.MainMenuManager
import app.core.DialogBuilder
import app.core.HomeFragment
import app.core.ProfileNavigation
import app.core.SharedTripViewModel
import app.core.TripListAdapter
import app.core.TripListener
import app.core.TripOverviewBasicFragment
import app.core.TripOverviewPresenter
import app.core.TripOverviewListPresenter
import app.core.TripOverviewYearFragment
import app.core.TripTracker
import app.core.TripStatistic
import app.core.TripTypeDialog
import app.core.TripsNavDirections
import app.core.ViewTransitions
import androidx.navigation.Navigation

/**
 * Registers itself as backup and trip-tracker listener in onViewCreated and unregisters only in
 * onDestroy, so callbacks can arrive between onDestroyView and onDestroy; those callbacks check
 * for an activity first.
 */
class NewTripOverviewListFragment : HomeFragment(), BackUpListener, TripListener {

    /**
     * Assigned in onCreateView only when an activity is attached; every later lifecycle method
     * reads it, so reading it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var tripViewModel: SharedTripViewModel

    /**
     * The three observers are built once in createObservers and kept as fields so that
     * removeObservers can detach the very same instances that observeTripData attached.
     */
    private lateinit var containerProgressBarObserver: Observer<Boolean>
    private lateinit var tripLoaderFinishObserver: Observer<kotlin.collections.Map<Trip, TripStatistic?>>
    private lateinit var editModeObserver: Observer<Boolean>
    /**
     * Holds the id of the last current trip emitted while the fragment was paused with the
     * redesign feature on.
     */
    private var tripId = 0L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        activity?.let {
            // Scoping the provider to the activity gives this fragment and the pager pages the
            // same view model instance, so flags set here are seen by the pages.
            tripViewModel = ViewModelProviders.of(it).get(SharedTripViewModel::class.java)
        }
        return inflater.inflate(R.layout.fragment_last_trips_new, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        BackUpManager.getInstance().removeListener(this)
        TripTracker.removeListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Paused state marks the list for deletion handling, leaves edit mode, hides saving and
        // restarts the loader, so a later resume starts from a non-editing state.
        tripViewModel.isSelectedForDeletion = true
        tripViewModel.isEditing = false
        tripViewModel.setSavingVisible(false)
        tripViewModel.startTripLoader()
        if (Feature.REDESIGN.checkConditions()) {
            // Removing earlier observers first keeps repeated pauses from stacking observers; the
            // fragment itself is the owner, so this one stays subscribed until the fragment is
            // destroyed.
            tripViewModel.currentTripLive.removeObservers(this)
            tripViewModel.currentTripLive.observe(this) {
                it?.let { trip ->
                    tripId = trip.id
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        tripViewModel.isSelectedForDeletion = false
        setupExportAction()
        // Observers must be attached before the reload so the loading and finish events of this
        // reload reach them.
        observeTripData()
        reloadTrips()
    }

    private fun observeTripData() {
        // Because onStop removed the observers, re-observing here makes LiveData deliver the
        // latest stored values again, so tripLoaderFinishObserver runs on every resume once a load
        // result exists.
        tripViewModel.loadingLive.observe(viewLifecycleOwner, containerProgressBarObserver)
        tripViewModel.tripLoadFinish.observe(viewLifecycleOwner, tripLoaderFinishObserver)
        tripViewModel.odometerNeededLive.observe(viewLifecycleOwner, editModeObserver)
    }

    private fun removeObservers() {
        // removeObserver detaches regardless of owner, which undoes exactly what observeTripData
        // attached.
        tripViewModel.loadingLive.removeObserver(containerProgressBarObserver)
        tripViewModel.tripLoadFinish.removeObserver(tripLoaderFinishObserver)
        tripViewModel.odometerNeededLive.removeObserver(editModeObserver)
    }

    private fun setupExportAction() {
        // Only the redesign uses the menu export action; it hides score, shows an enabled untinted
        // export and routes clicks to onExportClicked.
        if (!Feature.REDESIGN.checkConditions()) return
        MainMenuManager.MenuAction.SCORE.hide()
        setExportState(true, true)
        MainMenuManager.MenuAction.EXPORT.apply {
            setIconRes(R.drawable.tripmanagement_export)
            setClickListener(::onExportClicked)
        }
    }

    override fun onStop() {
        super.onStop()
        // Without the redesign the activity toolbar is reset and its score item hidden; with it,
        // the export and score actions depend on the checkbox value.
        tripViewModel.isTripLoading = false
        if (!Feature.REDESIGN.checkConditions()) {
            (activity as AvaCarBaseActivity?)?.let {
                it.resetToolbarElevation()
                it.scoreItem?.let { menu ->
                    menu.setVisible(false)
                }
            }
        } else {
            // If isCheckBoxChecked holds no value yet, neither branch runs and the menu actions
            // are left as they are.
            tripViewModel.isCheckBoxChecked.value?.let { isChecked ->
                if (isChecked) {
                    tripViewModel.setSavingVisible(false)
                    MainMenuManager.MenuAction.EXPORT.hide()
                } else {
                    MainMenuManager.MenuAction.EXPORT.hide()
                    MainMenuManager.MenuAction.SCORE.show()
                }
            }
        }
        removeObservers()
    }

    private fun setupViewPager() {
        requireView().findViewById<ViewPager2>(R.id.pager).apply {
            // Swiping is off, so pages change only through the tabs or setCurrentItem; a limit of
            // 2 keeps all three pages alive next to any selected one.
            isUserInputEnabled = false
            offscreenPageLimit = 2
        }
        initPagerAndTabs()
    }

    fun initPagerAndTabs() {
        val currentActivity: Activity? = activity
        // Runs when there is no activity or it is not finishing; requireView means it must be
        // called only while the view exists.
        if (currentActivity == null || !currentActivity.isFinishing) {
            val pager = requireView().findViewById<ViewPager2>(R.id.pager)
            pager.adapter = activity?.let { TripCollectionAdapter(it, this) }
            TabLayoutMediator(
                requireView().findViewById<TabLayout>(R.id.tab_layout),
                requireView().findViewById<ViewPager2>(R.id.pager)
            ) { tab, position -> setTabCustomView(tab, position) }.attach()
            // Maps the stored period to a page index; an unknown period string leaves the pager on
            // its current page, and without a stored period the month page (index 1) is shown.
            if (tripViewModel.isPeriodSelected()) {
                // restore the tab of the previously selected period
                when (tripViewModel.selectedPeriod) {
                    "TODAY" -> pager.setCurrentItem(0, false)
                    "MONTH" -> pager.setCurrentItem(1, false)
                    "YEAR" -> pager.setCurrentItem(2, false)
                }
            } else {
                pager.setCurrentItem(1, false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pager must exist before the observers can run, and createObservers must run before
        // onResume attaches them.
        setupViewPager()
        BackUpManager.getInstance().addListener(this)
        TripTracker.addListener(this)
        createObservers()
    }

    /**
     * Export is tinted exactly when disabled, so setExportState(true, false) shows a greyed,
     * unusable export action.
     */
    private fun setExportState(visible: Boolean, enabled: Boolean) {
        MainMenuManager.MenuAction.EXPORT.apply {
            setVisibility(visible)
            setEnabled(enabled)
            setTinted(enabled.not())
        }
    }

    /**
     * Cache of the tab layout's touchable views, filled lazily by updateTabTouchables and used by
     * setTabsEnabled.
     */
    private var tabViews: ArrayList<View>? = null

    /**
     * The first call stores whatever touchables exist; later calls replace the cache only with a
     * non-empty list whose first view has a non-zero id and that differs from the cache, so an
     * empty list keeps the tabs found earlier.
     */
    private fun updateTabTouchables() {
        if (tabViews == null) {
            tabViews =
                ArrayList(requireView().findViewById<TabLayout>(R.id.tab_layout).touchables)
        } else {
            val currentTabViews =
                ArrayList(requireView().findViewById<TabLayout>(R.id.tab_layout).touchables)
            if (currentTabViews.isEmpty()) return
            if (currentTabViews[0].id != 0) {
                if (currentTabViews == tabViews) return
                tabViews = currentTabViews
            }
        }
    }

    /**
     * Each cached tab view must contain R.id.tabLayout and a VWTypeFaceTextView with R.id.tabText;
     * enabled tabs get blue600 text, disabled ones grey_100.
     */
    private fun setTabsEnabled(enabled: Boolean) {
        updateTabTouchables()
        requireView().findViewById<TabLayout>(R.id.tab_layout).isEnabled = enabled
        tabViews?.forEach {
            it.findViewById<LinearLayout>(R.id.tabLayout).isEnabled = enabled
            it.isClickable = enabled
            (it.findViewById(R.id.tabText) as VWTypeFaceTextView).setTextColor(
                resources.getColor(
                    if (enabled) R.color.blue600 else R.color.grey_100, null
                )
            )
            it.requestLayout()
            it.invalidate()
        }
        requireView().findViewById<TabLayout>(R.id.tab_layout).requestLayout()
        requireView().findViewById<TabLayout>(R.id.tab_layout).invalidate()
    }

    private fun showLoadedTrips() {
        MainMenuManager.MenuAction.EXPORT.apply {
            setVisibility(true)
            setEnabled(true)
            // Inside apply this still calls the fragment's setTabsEnabled, since the menu action
            // has no such member.
            setTabsEnabled(true)
        }
        val pager = requireView().findViewById<ViewPager2>(R.id.pager)
        // Shows the page matching the selected tab without animation, undoing any pager move made
        // while tabs were disabled.
        val index = requireView().findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition
        pager.setCurrentItem(index, false)
    }

    private fun resetEditState() {
        setExportState(true, true)
        // Tabs stay disabled here until showLoadedTrips enables them for a non-empty result.
        setTabsEnabled(false)
    }

    private fun createObservers() {
        containerProgressBarObserver = Observer { isProgressVisible: Boolean ->
            if (isProgressVisible) {
                requireView().findViewById<LinearLayout>(R.id.containerProgressBar).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                // Only the container is hidden; the inner progress bar keeps its visibility for
                // the next time the container is shown.
                requireView().findViewById<LinearLayout>(R.id.containerProgressBar).visibility = View.GONE
            }
        }
        // Order matters: showTripDetails may navigate first, resetEditState then disables the
        // tabs, and only a non-empty map enables them again; an empty map greys export out with
        // tabs disabled, and a null value leaves export enabled and tabs disabled.
        tripLoaderFinishObserver = Observer {
            showTripDetails()
            resetEditState()
            if (it != null) {
                if (it.isNotEmpty()) showLoadedTrips()
                else setExportState(true, false)
            }
        }
        editModeObserver = Observer(::applyEditMode)
    }

    /**
     * The selected and saving flags are cleared once they are used. The ascending-sort flag stays
     * set for the detail, which opens its behaviour page by it; back from the detail clears it.
     */
    private fun showTripDetails() {
        // All three branches open the same detail destination, and when takes only the first true
        // one: with isTripSelected and isSaving both true, only isTripSelected is cleared and
        // isSaving remains set for the next finished load.
        val directions = TripsNavDirections.actionServicesTripsToTripsDetailMainNew()
        when {
            tripViewModel.isTripSelected -> {
                tripViewModel.isTripSelected = false
                activity?.let { activity ->
                    Navigation.findNavController(activity, R.id.trip_tab_layout).navigate(directions)
                }
            }
            tripViewModel.isSortAscending -> {
                activity?.let { activity ->
                    Navigation.findNavController(activity, R.id.trip_tab_layout).navigate(directions)
                }
            }
            tripViewModel.isSaving -> {
                tripViewModel.isSaving = false
                activity?.let { activity ->
                    Navigation.findNavController(activity, R.id.trip_tab_layout).navigate(directions)
                }
            }
        }
    }

    private fun applyEditMode(isEditMode: Boolean) {
        // Entering edit mode hides export; leaving it restores export and reapplies card margins
        // to every bound holder of each page, skipping pages the adapter has not created.
        tripViewModel.setSelectionActive(isEditMode)
        if (isEditMode) MainMenuManager.MenuAction.EXPORT.hide()
        else {
            setExportState(true, true)
            (requireView().findViewById<ViewPager2>(R.id.pager).adapter as TripCollectionAdapter).todayFragment?.adapter?.boundHolders?.forEach(
                ::applyCardMargins
            )
            (requireView().findViewById<ViewPager2>(R.id.pager).adapter as TripCollectionAdapter).monthFragment?.adapter?.boundHolders?.forEach(
                ::applyCardMargins
            )
            (requireView().findViewById<ViewPager2>(R.id.pager).adapter as TripCollectionAdapter).yearFragment?.adapter?.boundHolders?.forEach(
                ::applyCardMargins
            )
        }
        // Road and delete are shown only in edit mode, and their icon and click listeners are set
        // again on every change.
        MainMenuManager.MenuAction.ROAD.apply {
            setVisibility(isEditMode)
            setIconRes(R.drawable.trips_overview)
            setClickListener(::onTripsActionClicked)
        }
        MainMenuManager.MenuAction.DELETE.apply {
            setVisibility(isEditMode)
            setClickListener(::showDeleteSingleTripDialog)
        }
    }

    private fun applyCardMargins(holder: TripListAdapter.TripViewHolder) {
        // A fresh full-width, wrap-height params object with spacingDynamic050 on the left, right
        // and bottom and no top margin replaces whatever params the card had.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val left = resources.getDimension(R.dimen.spacingDynamic050).toInt()
        val right = resources.getDimension(R.dimen.spacingDynamic050).toInt()
        val bottom = resources.getDimension(R.dimen.spacingDynamic050).toInt()
        params.setMargins(
            left,
            0,
            right,
            bottom
        )
        holder.findChildView(R.id.row_last_trip_root_card)?.layoutParams = params
        holder.findChildView(R.id.row_last_trip_root_card)?.requestLayout()
    }

    /**
     * Clears isFilterByYear on every call, then answers true only for an electric vehicle with a
     * non-empty load result; a missing or empty result, or a non-electric vehicle, gives false.
     */
    override fun isActive(): Boolean {
        tripViewModel.isFilterByYear = false
        tripViewModel.tripLoadFinish.value ?: return false
        return if (tripViewModel.tripLoadFinish.value!!.isNotEmpty()) {
            if (tripViewModel.isElectricVehicle) {
                // For electric vehicles the checkbox value must be present, since !! throws
                // otherwise; a checked box also ends editing and shows export.
                val isCheckBoxChecked = tripViewModel.isCheckBoxChecked.value!!
                if (isCheckBoxChecked) {
                    tripViewModel.setSavingVisible(false)
                    tripViewModel.isEditing = false
                    MainMenuManager.MenuAction.EXPORT.show()
                }
                true
            } else false
        } else false
    }

    override fun onTripSaved(trip: Trip) { /* no-op */
    }

    /**
     * The level is ignored; the reload is posted to the UI thread and skipped once the fragment
     * has no activity.
     */
    override fun onSuccess(level: Int) {
        activity ?: return
        requireActivity().runOnUiThread { tripViewModel.reloadTrips() }
    }

    override fun onTripStarted(trip: Trip) { /* no-op */
    }

    override fun onTripUpdated(trip: Trip) { /* no-op */
    }

    override fun onTripPaused(trip: Trip) { /* no-op */
    }

    override fun onParkingSaved(trip: Trip, parking: Parking) { /* no-op */
    }

    override fun onTripFinished(trip: Trip) {
        reloadTrips()
    }

    private fun reloadTrips() {
        tripViewModel.reloadTrips()
    }

    override fun onBackUpTime(status: Long) {
        activity ?: return
        // Only the status -1 causes a reload; every other status is ignored.
        if (status == -1L) {
            requireActivity().runOnUiThread {
                reloadTrips()
            }
        }
    }

    private fun setTabCustomView(tab: TabLayout.Tab, position: Int) {
        // Positions 0 and 1 get the start and center layouts; any other position, here the year
        // page, gets the end layout.
        tab.setCustomView(
            when (position) {
                0 -> R.layout.tab_start_view_custom
                1 -> R.layout.tab_center_view_custom
                else -> R.layout.tab_end_view_custom
            }
        )
    }

    /**
     * Every path returns true, consuming the menu click.
     */
    private fun onExportClicked(menuItem: MenuItem): Boolean {
        // Logged-in users reach trip management, through navigation in the redesign or otherwise
        // through ManageTripsActivity started for a result with clear-top.
        if (AvaCarApp.getInstance().dataStore.isLoggedIn) {
            if (Feature.REDESIGN.checkConditions()) {
                view?.let {
                    Navigation.findNavController(it).navigate(TripsNavDirections.actionServicesTripsToTripsManagement())
                }
            } else {
                val launchIntent = Intent(AvaCarApp.getInstance(), ManageTripsActivity::class.java)
                launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivityForResult(launchIntent, REQUEST_CODE_EXPORT_ACTIVITY)
            }
            return true
        }

        // Logged-out users get a non-cancelable dialog whose buttons make export visible again;
        // 300 ms after it shows, export is hidden while the dialog stays open.
        val dialogBuilder = DialogBuilder(
            requireActivity(),
            R.layout.dialog_export_trip,
            R.style.WeConnectDialog_WhiteSixtyFivePercentBackgroundTopEndGravity
        )
        dialogBuilder.setupBuilder()
            .setTitle(R.string.export_trip_title)
            .setMessage(R.string.trip_overview_export_logged_out_desc)
            .setCancelable(false)
            .setPositiveButton(R.string.sign_in) { dialog: DialogInterface, _: Int ->
                MainMenuManager.MenuAction.EXPORT.setVisibility(true)
                ProfileNavigation.openOnboardingTokenScreen(AvaCarApp.getInstance().runningActivity)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.OK) { dialog: DialogInterface, _ ->
                MainMenuManager.MenuAction.EXPORT.setVisibility(true)
                dialog.dismiss()
            }
        dialogBuilder.showThen {
            ViewTransitions.postDelayedOnMain(300L) {
                MainMenuManager.MenuAction.EXPORT.setVisibility(false)
            }
        }

        return true
    }

    private fun onDeleteConfirmed(di: DialogInterface, i: Int) {
        val selectedTrips = tripViewModel.selectedTrips
        // The selection is copied so later selection changes don't alter the deletion, and the
        // reload runs in the completion callback; the flags below are set right after the call
        // rather than in that callback.
        tripViewModel.deleteTrips(ArrayList(selectedTrips), activity) { reloadTrips() }
        tripViewModel.isFilterByYear = true
        tripViewModel.isEditing = false
        tripViewModel.setSavingVisible(false)
    }

    private fun onTripsActionClicked(menuItem: MenuItem): Boolean {
        // The dialog gets a copy of the selected trips; a changed trip type ends editing, hides
        // saving and reloads.
        TripTypeDialog.INSTANCE.showTripTypeDialog(
            requireActivity(),
            ArrayList(tripViewModel.selectedTrips),
            object : TripTypeDialog.OnTripTypeSelectedListener {
                override fun onTripTypeChanged() {
                    tripViewModel.isEditing = false
                    tripViewModel.setSavingVisible(false)
                    reloadTrips()
                }
            })
        return true
    }

    private fun showDeleteSingleTripDialog(menuItem: MenuItem): Boolean {
        DialogBuilder(requireActivity()).run {
            setTitle(R.string.trips_overview_dialog_delete_single_title)
            setMessage(R.string.trips_overview_dialog_delete_single_message)
            // Only the positive button deletes; the dialog can be cancelled without any change.
            setPositiveButton(R.string.yes) { dialog: DialogInterface, which: Int -> onDeleteConfirmed(dialog, which) }
            setCancelable(true)
            setThemeRes(R.string.no)
            show()
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.extras!!.containsKey(KEY_TRIP_ID)) {
                data.extras!!.getLong(KEY_TRIP_ID)
            }
        }
    }

    /**
     * Fixed three-page adapter; createFragment records each page it builds so applyEditMode can
     * reach the bound holders, and a field stays null until its position has been created.
     */
    class TripCollectionAdapter(
        activity: FragmentActivity,
        private val newTripOverviewListFragment: NewTripOverviewListFragment,
    ) : FragmentStateAdapter(activity) {

        var todayFragment: TripOverviewListPresenter? = null
            private set
        var monthFragment: TripOverviewPresenter? = null
            private set
        var yearFragment: TripOverviewYearFragment? = null
            private set

        override fun getItemCount(): Int = 3

        override fun createFragment(position: Int): Fragment {
            // Position 0 is the today list, 1 the month overview and every other position the year
            // page; each is built with this fragment as its argument.
            val fragment: TripOverviewBasicFragment = when (position) {
                0 -> TripOverviewListPresenter.create(newTripOverviewListFragment)
                    .also { todayFragment = it }
                1 -> TripOverviewPresenter.create(newTripOverviewListFragment)
                    .also { monthFragment = it }
                else -> TripOverviewYearFragment.newInstance(newTripOverviewListFragment)
                    .also { yearFragment = it }
            }
            return fragment
        }
    }

    companion object {
        /**
         * Request code used when starting ManageTripsActivity, and the extra key read in
         * onActivityResult.
         */
        private const val REQUEST_CODE_EXPORT_ACTIVITY = 1383
        private const val KEY_TRIP_ID = "EXTRA_TRIP_ID"
    }
}
