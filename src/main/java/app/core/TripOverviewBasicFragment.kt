/*
 * Runs a trip-list screen whose header (trip count info and an add button) scrolls above the list,
 * and keeps it in step with an activity-scoped SharedTripViewModel. onViewCreated obtains the view
 * model, builds the two observers and hooks scroll, touch and global-layout listeners. onResume
 * attaches the observers and onStop detaches them. Each layout pass scrolls the header out of view
 * once. After that, scrolling fades the add button and shows or hides the tab layout of the
 * optional list fragment. bindTripRow wires each row's click (open detail), long click (toggle
 * selection) and checkbox click (deselect).
 */
package app.core

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.google.android.material.tabs.TabLayout
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.trips.overview.NewTripOverviewListFragment
import de.daldazo.avacar.ui.views.VWImageView
import de.daldazo.avacar.ui.views.VWRecyclerView
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.utils.MainMenuManager

open class TripOverviewBasicFragment constructor(listFragment: NewTripOverviewListFragment?) : Fragment(R.layout.fragment_trip_overview_basic), NestedScrollView.OnScrollChangeListener, View.OnTouchListener {

    val defaultTopMargin = ScaleUtilsKt.toPx(40)

    /**
     * Assigned in onViewCreated from the activity's ViewModelProviders, so every fragment of the
     * same activity shares one instance.
     */
    lateinit var tripViewModel: SharedTripViewModel
    lateinit var tripLoaderFinishObserver: Observer<Map<Trip, TripStatistic>>
    private lateinit var checkBoxObserver: Observer<Boolean>
    /**
     * True only while the scroll view's content is taller than its viewport; onTouch ignores
     * events otherwise.
     */
    private var scrollable: Boolean = false
    /**
     * Set once the automatic scroll lands exactly on the header height and never cleared here; tab
     * hiding in onScrollChange waits for it.
     */
    private var headerScrolled: Boolean = false
    private var tabAnimator: ValueAnimator? = null
    /**
     * Flipped when an animation is built, not when it ends, so a repeat request for the same state
     * is ignored at once.
     */
    private var tabsVisible: Boolean = true

    /**
     * Null when built through the no-argument constructor, and then onScrollChange never animates
     * tabs.
     */
    private val listFragment: NewTripOverviewListFragment? = listFragment

    constructor() : this(null)

    /**
     * Kept as a field so the same listener instance can be handed to removeOnGlobalLayoutListener.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { autoScrollToHeader() }

    companion object {
    }

    /**
     * Receives every tripLoadFinish value through tripLoaderFinishObserver; the value may be null
     * and the base class ignores it.
     */
    open fun showTrips(map: Map<Trip, TripStatistic>?) {
    }

    /**
     * Bound to the add button: it publishes a null trip and sets loading, manualDetail and
     * isTripEnded before navigating to the same detail destination used by row clicks.
     */
    private fun navigateToTripDetail(view: View) {
        tripViewModel.publishTrip(null)
        tripViewModel.setLoadingVisible(true)
        tripViewModel.manualDetail = true
        tripViewModel.isTripEnded = true
        Navigation.findNavController(view).navigate(TripsNavDirections.actionServicesTripsToTripsDetailMainNew())
    }

    private fun observeViewModel() {
        // Called from every onResume; onStop removes both observers, so each pair of calls leaves
        // one registration.
        tripViewModel.tripLoadFinish.observe(viewLifecycleOwner, tripLoaderFinishObserver)
        tripViewModel.isCheckBoxChecked.observe(viewLifecycleOwner, checkBoxObserver)
    }

    private fun getHeaderHeight(): Int {
        // Header height is the add button height plus the spacing twice, e.g. 48 + 2 × 12 = 72 px.
        return resources.getDimension(R.dimen.add_button_height).toInt() + 2 * (resources.getDimension(R.dimen.spacingDynamic075).toInt())
    }

    private fun updateOverlayAlpha(scrollY: Int) {
        view?.findViewById<LinearLayout>(R.id.itinerary_count_info_container)!!.visibility = View.VISIBLE

        view?.findViewById<VWImageView>(R.id.addTripButton)!!.visibility = View.VISIBLE

        // fade the add button while scrolling through the header
        if (scrollY < getHeaderHeight()) {
            // Fading happens over the first third of the header. With header 72, changeAmount is
            // 24: scrollY 6 gives threshold 18 and alpha 0.75, and scrollY 24 or more gives alpha
            // 0. At scrollY 72 or more this block is skipped, so the alpha keeps its last value.
            val changeAmount = getHeaderHeight() / 3
            var threshold = (changeAmount - scrollY).let {
                if (it < 0) 0 else it
            }

            // Negative scrollY (overscroll) would push threshold above changeAmount; the clamp
            // keeps opacity at 1 or below.
            if (threshold > changeAmount) {
                threshold = changeAmount
            }

            val opacity = threshold.toDouble() / changeAmount
            if (opacity < 1) {
                view?.findViewById<VWImageView>(R.id.addTripButton)!!.alpha = opacity.toFloat()
            } else {
                view?.findViewById<VWImageView>(R.id.addTripButton)!!.alpha = 1f
            }
        }
    }

    /**
     * Animates alpha and height together over 150 ms, with height = targetHeight × alpha, so the
     * tabs collapse while they fade out and grow while they fade in.
     */
    private fun animateTabLayout(show: Boolean, tabLayout: TabLayout) {
        val targetHeight = resources.getDimension(R.dimen.tripsOverview_tabLayout_Height)
        val startAlpha = if (show) 0f else 1f
        val endAlpha = if (show) 1f else 0f

        if (show == tabsVisible) return
        // A request that arrives while an animation runs is dropped, not queued.
        if (tabAnimator?.isRunning == true) return

        tabAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha).apply {
            tabsVisible = show
            duration = 150L

            addUpdateListener { value ->
                (value.animatedValue as Float).let { animatedAlpha ->
                    tabLayout.alpha = animatedAlpha
                    // Reassigning the params is what makes the new height apply on each frame.
                    tabLayout.layoutParams = (tabLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                        height = (targetHeight * animatedAlpha).toInt()
                    }
                }
            }
            start()
        }
    }

    /**
     * Runs on every global layout. It recomputes scrollable first, then keeps trying to scroll
     * past the header until one attempt succeeds.
     */
    private fun autoScrollToHeader() {
        updateScrollable()

        if (!headerScrolled) {
            view?.findViewById<NestedScrollView>(R.id.tripView_scrollView)!!.scrollTo(0, getHeaderHeight())

            // scrollTo clamps to the largest possible scroll, so when the content is too short
            // scrollY stays below the header height and the next layout retries.
            if (view?.findViewById<NestedScrollView>(R.id.tripView_scrollView)!!.scrollY == getHeaderHeight()) {
                headerScrolled = true
            }
        }
    }

    /**
     * Measures only the first child, which is the single content child a NestedScrollView holds.
     */
    fun updateScrollable() {
        scrollable = (view?.findViewById<NestedScrollView>(R.id.tripView_scrollView)!!.height
                < view?.findViewById<NestedScrollView>(R.id.tripView_scrollView)!!.getChildAt(0).height)
    }

    private fun initObservers() {
        // When the checkbox flag turns false, hides the checkbox of each row. getChildAt covers
        // only attached rows, so indices past them give null and are skipped.
        checkBoxObserver = Observer { t ->
            if (t != null && !t) {
                view?.findViewById<VWRecyclerView>(R.id.fragment_trip_list)!!.adapter?.let { listAdapter ->
                    for (i in 0 until listAdapter.itemCount) {
                        view?.findViewById<VWRecyclerView>(R.id.fragment_trip_list)!!.getChildAt(i)?.let { row ->
                            row.findViewById<CheckBox>(R.id.rowCheckbox)!!.visibility = View.GONE
                        }
                    }
                }
            }
        }

        tripLoaderFinishObserver = Observer { t -> showTrips(t) }
    }

    /**
     * Hides the tabs when scrolling down at scrollY 10 or more and shows them when scrolling up at
     * 3 or less. For example, 8→12 hides, 12→5 changes nothing and 5→2 shows. Positions 4 to 9
     * keep the current state.
     */
    override fun onScrollChange(view: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        listFragment?.view?.findViewById<TabLayout>(R.id.tab_layout)?.let {
            if (headerScrolled) {
                oldScrollY.let { oldY ->
                    if (oldY < scrollY) {
                        if (scrollY >= 10) {
                            animateTabLayout(false, it)
                        }
                    } else {
                        if (scrollY <= 3) {
                            animateTabLayout(true, it)
                        }
                    }
                }
            }
        }

        updateOverlayAlpha(scrollY)
    }

    /**
     * Each call replaces the three listeners on the holder's views, so a recycled holder acts only
     * for the item it was bound to last.
     */
    fun bindTripRow(holder: TripListAdapter.TripViewHolder, item: Pair<out Trip, TripStatistic>) {
        holder.findChildView(R.id.row_last_trip_root_card)?.setOnClickListener {
            tripViewModel.publishTrip(item.component1())
            tripViewModel.isTripEnded = false
            // Needs currentTripLive to hold a value; the !! throws when it is null.
            tripViewModel.currentTripLive.value!!.let { lt ->
                if (lt.isInitial) {
                    tripViewModel.setLoadingVisible(true)
                    tripViewModel.manualDetail = true
                } else {
                    tripViewModel.manualDetail = false
                    tripViewModel.setLoadingVisible(false)
                }
            }

            // Navigation is skipped when the fragment's view is already gone.
            view?.let {
                Navigation.findNavController(it).navigate(TripsNavDirections.actionServicesTripsToTripsDetailMainNew())
            }

        }

        // Each long press toggles the trip in selectedTrips, and the checkbox then mirrors
        // membership. Returning true consumes the gesture, so the click listener does not also
        // fire.
        holder.findChildView(R.id.row_last_trip_root_card)?.setOnLongClickListener {
            tripViewModel.setSavingVisible(true)
            tripViewModel.setSelectionActive(true)

            holder.findChildView(R.id.row_last_trip_root_card)?.setWidth(335f, true)
            holder.findChildView(R.id.rowCheckbox)?.visibility = View.VISIBLE

            if (!tripViewModel.selectedTrips.contains(item.component1())) {
                tripViewModel.selectedTrips.add(item.component1())
            } else {
                tripViewModel.selectedTrips.remove(item.component1())
            }

            (holder.findChildView(R.id.rowCheckbox) as CheckBox).isChecked = tripViewModel.selectedTrips.contains(item.component1())
            true
        }

        // Deselects one row: it hides the checkbox, restores full width with side and bottom
        // margins, and removes the trip. The saving control is hidden only once no trip is left
        // selected.
        holder.findChildView(R.id.rowCheckbox)?.setOnClickListener {
            (it as CheckBox).visibility = View.GONE

            // reset width and margins of the row
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(
                    resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                    0,
                    resources.getDimension(R.dimen.spacingDynamic050).toInt(),
                    resources.getDimension(R.dimen.spacingDynamic050).toInt()
            )
            holder.findChildView(R.id.row_last_trip_root_card)?.layoutParams = params
            holder.findChildView(R.id.row_last_trip_root_card)?.requestLayout()

            if (tripViewModel.selectedTrips.contains(item.component1())) {
                tripViewModel.selectedTrips.remove(item.component1())
            }
            if (tripViewModel.selectedTrips.isEmpty()) {
                tripViewModel.setSavingVisible(false)
            }
        }
    }

    /**
     * For electric vehicles, every resume resets saving and selection and makes sure the export
     * menu action is shown.
     */
    override fun onResume() {
        super.onResume()
        observeViewModel()
        if (tripViewModel.isElectricVehicle) {
            tripViewModel.setSavingVisible(false)
            tripViewModel.setSelectionActive(false)

            if (!MainMenuManager.MenuAction.EXPORT.isVisible()) {
                MainMenuManager.MenuAction.EXPORT.show()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with observeViewModel in onResume, so no observer stays attached while the
        // fragment is stopped.
        removeObservers()
        view?.findViewById<VWRecyclerView>(R.id.fragment_trip_list)?.clearOnScrollListeners()
    }

    override fun onDestroyView() {
        // The view may already be out of the window here, and its own observer is then a new
        // one; the listener sits in the window's observer.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDestroyView()
    }

    private fun removeObservers() {
        tripViewModel.tripLoadFinish.removeObserver(tripLoaderFinishObserver)
        tripViewModel.isCheckBoxChecked.removeObserver(checkBoxObserver)
    }

    /**
     * Open hook for the primary button; the base class does nothing.
     */
    open fun onPrimaryClick(view: View) {

    }

    /**
     * Open hook for the secondary button; the base class does nothing.
     */
    open fun onSecondaryClick(view: View) {
    }

    fun setLayoutTopMargin(topMargin: Int) {
        (view?.findViewById<LinearLayout>(R.id.itinerary_count_info_container)!!.layoutParams as LinearLayout.LayoutParams).let {
            it.topMargin = topMargin
            // The params are assigned back so the view picks up the changed margin.
            view?.findViewById<LinearLayout>(R.id.itinerary_count_info_container)!!.layoutParams = it
        }
    }

    /**
     * Fades the overlay view while the user touches scrollable content: down and up animate to 1
     * and 0, and move sets 1 at once. Returning false lets the scroll view still handle the touch.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (scrollable) {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    v?.let {
                        view?.findViewById<View>(R.id.fadingView)?.animate()?.alpha(1f)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    v?.let {
                        view?.findViewById<View>(R.id.fadingView)?.animate()?.alpha(0f)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    v?.let {
                        view?.findViewById<View>(R.id.fadingView)?.alpha = 1f
                    }
                }
            }
        }
        return false
    }

    /**
     * Order matters: the view model must exist before initObservers and before any listener can
     * call into it. The observers are only built here and are attached in onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an activity, tripViewModel stays uninitialized and any later access throws.
        activity?.let { act ->
            tripViewModel = ViewModelProviders.of(act).get(SharedTripViewModel::class.java)
        }
        initObservers()

        view?.findViewById<NestedScrollView>(R.id.tripView_scrollView)?.setOnScrollChangeListener(this)
        view?.findViewById<NestedScrollView>(R.id.tripView_scrollView)?.setOnTouchListener(this)
        // This global-layout listener drives autoScrollToHeader.
        view?.findViewById<NestedScrollView>(R.id.tripView_scrollView)?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)

        // listeners on views
        view?.findViewById<VWImageView>(R.id.addTripButton)?.setOnClickListener { navigateToTripDetail(it) }
        view?.findViewById<LinearLayout>(R.id.primaryButton)?.setOnClickListener { onPrimaryClick(it) }
        view?.findViewById<LinearLayout>(R.id.secondaryButton)?.setOnClickListener { onSecondaryClick(it) }
    }
}
