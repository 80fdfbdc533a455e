/*
 * Builds the home screen: a ViewPager2 of widget fragments, a child smartcard container fragment
 * above it, and an add-widget button that opens widget management. Activity-scoped view models
 * drive the screen: WidgetViewModel refills the adapter, LastTripViewModel triggers the GPS popup,
 * and HomeViewModel carries the scroll state, which the scroll listener writes and an observer
 * turns into a scroll back to the top. onResume builds a fresh HomeOverlayController that onPause
 * and the photo-transfer callbacks then use, so those must not run before the first onResume.
 * onStart hands any popup arguments to presenters once and then clears them.
 */
package de.daldazo.weconnect.ui.home

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import de.daldazo.avacar.ui.views.VWImageView
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.weconnect.ui.MainActivity
import de.daldazo.weconnect.ui.smartcards.pager.NewSmartcardIndicator
import java.util.LinkedList
import app.core.ActiveVehicleManager
import app.core.BaseDialogPresenter
import app.core.CollectionUtils
import app.core.HomeFragment
import app.core.HomeOverlayController
import app.core.LastParkingWidgetFragment
import app.core.LastTripWidget
import app.core.LocationPermissionDialog
import app.core.MyVehicleWidget
import app.core.MainNavHomeDirections
import app.core.NavigationHelper
import app.core.PopupArgs
import app.core.NextServiceWidget
import app.core.TransferPhotoListener
import app.core.PopupActionHandler
import app.core.PreferenceStore
import app.core.RegistrationReminderHandler
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.ScreenMetrics
import app.core.ServicePartnerWidget
import app.core.ShutdownWecDialogs
import app.core.SmartCardViewModel
import app.core.SmartcardContainerFragment
import app.core.StatisticsFragment
import app.core.ToolbarActivity
import app.core.TransitionHelper
import app.core.LastTripViewModel
import app.core.ViewTransitions
import app.core.VwcLog
import app.core.WidgetFragment
import app.core.WidgetType
import app.core.WidgetViewModel
import app.core.ChallengesWidgetFragment
import app.core.GentleDrivingStyleWidget
import app.core.isVisibleOnScreen
import app.core.setHeight

class NewHomeScreenFragment : HomeFragment(de.daldazo.vwconnect.R.layout.fragment_home_screen_new)
    , TransferPhotoListener {

    lateinit var viewModel: WidgetViewModel
    private lateinit var newHomescreenViewModel: HomeViewModel
    lateinit var widgetAdapter: WidgetAdapter
    private lateinit var lastTripViewModel: LastTripViewModel
    private lateinit var smartcardContainerViewModel: SmartCardViewModel
    /**
     * Replaced on every onResume; onPause and both TransferPhotoListener callbacks dereference it,
     * so calling them before the first resume throws because the lateinit is still unset.
     */
    private lateinit var mainHandler: HomeOverlayController

    private lateinit var gpsDialogHandler: LocationPermissionDialog
    /**
     * Kept across view recreation so onViewCreated adds the child fragment only the first time.
     */
    private var smartcardFragment: SmartcardContainerFragment? = null
    /**
     * Filled by WidgetAdapter.createFragment and emptied in onViewCreated; the scroll listener
     * calls hideBottomNavigation on every entry.
     */
    private val widgetListeners = ArrayList<WidgetFragment>()

    /**
     * Gives the add-widget button pressed feedback by hand: ACTION_DOWN tints the icon and label
     * with the pressed colour, and UP or CANCEL restores them.
     */
    private val touchListener = View.OnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                requireView().findViewById<VWImageView>(ResourceIds.addWidgetButton).drawable.setColorFilter(resources.getColor(de.daldazo.vwconnect.R.color.primary_pressed), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<VWTypeFaceTextView>(ResourceIds.addWidgetLabel).setTextColor(resources.getColor(de.daldazo.vwconnect.R.color.primary_pressed))
                requireView().findViewById<VWImageView>(ResourceIds.addWidgetButton).invalidate()
            }
            // CANCEL, for example when the parent scroll view takes over the gesture, only resets
            // the colours; navigation happens on ACTION_UP alone.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                requireView().findViewById<VWImageView>(ResourceIds.addWidgetButton).drawable.clearColorFilter()
                requireView().findViewById<VWImageView>(ResourceIds.addWidgetButton).invalidate()
                requireView().findViewById<VWTypeFaceTextView>(ResourceIds.addWidgetLabel).setTextColor(resources.getColor(de.daldazo.vwconnect.R.color.primaryColor))
                if (event.action == MotionEvent.ACTION_UP) {
                    val activity = activity!!
                    NavigationHelper.navigate(activity, MainNavHomeDirections.manageWidgets(WidgetViewModel.NEW_HOME_SCREE_WIDGET_TYPE))
                }
            }
        }
        // Returning true consumes the gesture, so the later MOVE, UP and CANCEL events of the same
        // touch are delivered to this listener.
        return@OnTouchListener true
    }

    /**
     * Collapses the smartcard container to height 0, animated over 500 ms with an anticipate
     * interpolator. beginDelayedTransition has to run before the height change so ChangeBounds
     * records the old bounds; the reverse order would snap the container without animating.
     */
    fun animateWidgetsIn() {
        ViewTransitions.instance.runOnMainThread {
            val transition = ChangeBounds()
            transition.duration = 500
            transition.interpolator = AnticipateInterpolator(1.1F)
            val smartcardContainer: View? = smartcardFragment?.view
            TransitionManager.beginDelayedTransition(view?.findViewById<ViewGroup>(ResourceIds.scrollLayout), transition)
            smartcardContainer?.let { it.setHeight(0F) }
        }
    }

    /**
     * Always sets the container to smartcard_section_height. When shouldShowStub is true, the
     * change animates with an overshoot, and the content then slides in horizontally; when false,
     * the height changes without any transition.
     */
    fun animateSmartcardSection(shouldShowStub: Boolean) {
        ViewTransitions.instance.runOnMainThread {
            val smartcardContainer: View? = smartcardFragment?.view

            if(shouldShowStub) {
                val transition = ChangeBounds()
                transition.duration = 500
                transition.interpolator = OvershootInterpolator(1.1F)
                // Registered before the transition begins, so the slide starts only after the
                // container has reached its new height.
                TransitionHelper.runOnTransitionEnd(transition) {
                    if(smartcardContainer != null) {
                        // Slide the smartcard content in from beyond the right edge
                        val animator = ValueAnimator.ofFloat((ScreenMetrics.screenWidth / ScreenMetrics.density + 100), 0F)
                        animator.duration = 500
                        animator.interpolator = OvershootInterpolator(1.1F)
                        animator.addUpdateListener {
                            // Looked up again on each frame; if the fragment's view is gone, view
                            // is null and the update does nothing.
                            val layout = view?.findViewById<LinearLayout>(ResourceIds.smartcardContentLayout)
                            layout?.translationX = animator.animatedValue as Float
                        }
                        animator.start()
                    }
                }
                TransitionManager.beginDelayedTransition(view?.findViewById<ViewGroup>(ResourceIds.scrollLayout), transition)
            }
            smartcardContainer?.let { it.setHeight(it.context.resources.getDimension(de.daldazo.vwconnect.R.dimen.smartcard_section_height), false) }
        }
    }

    /**
     * Forwards the result of the photo transfer to the overlay controller created in onResume.
     */
    override fun onRemainingPhotosChecked(isSuccess: Boolean) {
        VwcLog.log("onPhotoTransferDidFinish")
        mainHandler.showPhotoFragment(isSuccess)
    }

    override fun onExportStarted() {
        VwcLog.log("onPhotoTransferDidStart")
        mainHandler.showPhotoRemovalFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resets this preference flag each time the fragment is created.
        PreferenceStore.setBoolean("settings_change_language", false)
        activity?.title = getString(de.daldazo.vwconnect.R.string.app_name_home)
    }

    /**
     * Undoes onResume: cancels the checkpoint callback, hides the photo container and hides the
     * shutdown banner, all before super.onPause.
     */
    override fun onPause() {
        mainHandler.cancelCheckpointCallback()
        mainHandler.hidePhotoFragmentContainer()

        ShutdownWecDialogs.INSTANCE.bindBannerVisibility((activity as MainActivity).shutdownWecBanner , View.GONE)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A new controller on each resume; initialize must come before checkAndShowOverlays and
        // before the photo container is shown.
        mainHandler = HomeOverlayController(requireActivity(), this)
        mainHandler.initialize()
        mainHandler.checkAndShowOverlays()
        mainHandler.showPhotoFragmentContainer()
        newHomescreenViewModel.addTransferPhotoListener(this)

        // The notice is shown only while a context is attached.
        context?.let {
            showNotice(it)
        }

        ShutdownWecDialogs.INSTANCE.bindBannerVisibility((activity as MainActivity).shutdownWecBanner , View.VISIBLE)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, but handleArguments sets arguments to null, so the same arguments
        // are handled only once.
        handleArguments(view)
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Activity scope shares these view models with other fragments of the same activity. If
        // activity were null, the lateinit fields would stay unset and the next lines would throw.
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(WidgetViewModel::class.java)
            newHomescreenViewModel = ViewModelProviders.of(it).get(HomeViewModel::class.java)
            lastTripViewModel = ViewModelProviders.of(it).get(LastTripViewModel::class.java)
            smartcardContainerViewModel = ViewModelProviders.of(it).get(SmartCardViewModel::class.java)
        }

        gpsDialogHandler = LocationPermissionDialog(activity as ToolbarActivity)
        // Each non-null trip emission triggers the GPS popup check.
        lastTripViewModel.currentTrip?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                gpsDialogHandler.checkAndShowGpsPopup()
            }
        })

        // The new adapter creates new fragments, so references to the previous view's widgets are
        // dropped.
        widgetListeners.clear()
        // Starts with no pages; the homeWidgetsLive observer below supplies the real list.
        widgetAdapter = WidgetAdapter(this, ArrayList(), ActiveVehicleManager.ensureCurrentVehicle().isElectric)
        requireView().findViewById<ViewPager2>(ResourceIds.widgetPager).adapter = widgetAdapter
        requireView().findViewById<ViewPager2>(ResourceIds.widgetPager).setUserInputEnabled(false)
        // In vertical orientation each page is set to WRAP_CONTENT, so a page is only as tall as
        // its widget.
        requireView().findViewById<ViewPager2>(ResourceIds.widgetPager).setPageTransformer { page, _ ->
            if (requireView().findViewById<ViewPager2>(ResourceIds.widgetPager).orientation == ViewPager2.ORIENTATION_VERTICAL) {
                page.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                page.requestLayout()
            }
        }
        viewModel.homeWidgetsLive.observe(viewLifecycleOwner, Observer {
            val viewPager = requireView().findViewById<ViewPager2>(ResourceIds.widgetPager)
            viewPager.clipToPadding = false
            viewPager.clipChildren = false
            // One more than the number of visible widgets, so every page stays alive offscreen;
            // for example, 5 widgets give a limit of 6.
            viewPager.offscreenPageLimit = (WidgetType.visibleWidgets.size + 1)
            widgetAdapter.widgetTypes = WidgetType.visibleWidgets
            widgetAdapter.useEgolfWidget = ActiveVehicleManager.ensureCurrentVehicle().isElectric

            // Rebuilds every page, because both the type list and the vehicle-widget choice may
            // have changed.
            widgetAdapter.notifyDataSetChanged()
        })

        // Add the smartcard container fragment only once
        if (smartcardFragment == null) {
            smartcardFragment = SmartcardContainerFragment()
            childFragmentManager.beginTransaction().add(de.daldazo.vwconnect.R.id.smartcard_container_fragment, smartcardFragment!!).commit()
        }

        requireView().findViewById<VWImageView>(ResourceIds.addWidgetButton).setOnClickListener { view ->
            (activity)?.let {
                NavigationHelper.navigate(it, MainNavHomeDirections.manageWidgets(WidgetViewModel.NEW_HOME_SCREE_WIDGET_TYPE))
            }
        }

        requireView().findViewById<NestedScrollView>(ResourceIds.homeScrollView).setOnScrollChangeListener {v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if((activity as MainActivity).bottomNavigation.widgetIndicator) {
                widgetListeners.forEach {
                    it.hideBottomNavigation()
                }
            }

            smartcardFragment?.let {
                // Scrolling is enabled only while the smartcard container's view is on screen; if
                // there is no view, it is disabled.
                newHomescreenViewModel.setScrollEnabled(smartcardFragment?.view?.isVisibleOnScreen() ?: false)

                // A null scroll view yields -1, so it counts as not scrolled.
                val scrolled = (v?.computeVerticalScrollOffset() ?: -1) > 0

                // At scrollY 0 the smartcard indicator is hidden, the bottom-navigation indicator
                // flag is reset, and any dismissed smartcard configs are cleared.
                if(getView()?.findViewById<NestedScrollView>(ResourceIds.homeScrollView)?.scrollY == 0) {
                    getView()?.findViewById<NewSmartcardIndicator>(ResourceIds.smartcardIndicator)?.visibility = View.GONE
                    if(activity is MainActivity) {
                        (activity as MainActivity).bottomNavigation.widgetIndicator = false
                    }
                    if(smartcardContainerViewModel.hasDismissedConfigs()) {
                        smartcardContainerViewModel.clearDismissed()
                    }
                }

                // Writing ONTOP triggers the observer below, which smooth-scrolls to 0,0 even
                // though the view is already at the top.
                newHomescreenViewModel.scrollState.value = if (scrolled) HomeViewModel.ScrollState.SCROLLED else HomeViewModel.ScrollState.ONTOP
            }

        }
        // Any writer of scrollState, not only this listener, can scroll the home screen back to
        // the top by posting ONTOP.
        newHomescreenViewModel.scrollState.observe(viewLifecycleOwner, Observer {
            if(it == HomeViewModel.ScrollState.ONTOP) {
                requireView().findViewById<NestedScrollView>(ResourceIds.homeScrollView).smoothScrollTo(0,0)
            }

        })

        // Installed after the click listener; because the touch listener consumes every event, it
        // handles the button's presses.
        requireView().findViewById<VWImageView>(ResourceIds.addWidgetButton).setOnTouchListener(touchListener)
    }

    /**
     * Shows the shutdown notice while its flag is set; the flag is cleared only inside the
     * callback passed to createUnderstoodDialog.
     */
    private fun showNotice(context: Context) {
        val shutdownWecDialogs = ShutdownWecDialogs.INSTANCE
        if (shutdownWecDialogs.shouldShowFirstDialogAfterUpdate()) {
            shutdownWecDialogs.createUnderstoodDialog(context) {
                ShutdownWecDialogs.INSTANCE.setShouldShowFirstDialogAfterUpdate(false)
            }
                    .show()
        }
    }

    /**
     * Builds presenters in priority order, so the registration reminder is offered before the
     * generic popup action.
     */
    private fun handleArguments(view: View?) {
        val showables: MutableList<BaseDialogPresenter<PopupArgs>> = LinkedList()

        showables.addAll(
                listOf(
                        RegistrationReminderHandler(activity as AppCompatActivity),
                        PopupActionHandler(activity as AppCompatActivity)
                )
        )

        if (arguments != null) {
            val args = PopupArgs.fromBundle(
                requireArguments()
            )

            // The vehicle named in the arguments is selected before any presenter runs, so
            // presenters see it as the active vehicle.
            ActiveVehicleManager.instance.selectVehicleById(args.vehicleId)
            // Show only the first presenter that wants to be shown
            for (showable in showables) {
                // The first presenter that reports it was shown ends the loop, so at most one
                // popup appears per argument bundle.
                if (showable.showIfNeeded(args)) {
                    break
                }
            }
            arguments = null
        }
    }

    /**
     * Inner class so createFragment can record each widget in the fragment's widgetListeners.
     */
    inner class WidgetAdapter(fa: Fragment , var widgetTypes: List<WidgetType>, var useEgolfWidget: Boolean) : FragmentStateAdapter(fa) {

        override fun getItemCount(): Int {
            return widgetTypes.size
        }

        /**
         * Maps each WidgetType to a new fragment instance; the when has no else, so adding a
         * WidgetType value requires a branch here.
         */
        override fun createFragment(postition: Int): Fragment {
            val widget = widgetTypes[postition]
            val x: WidgetFragment =
                    when (widget) {

                        // Electric vehicles get MyEgolfWidget; useEgolfWidget is refreshed from
                        // the active vehicle before each notifyDataSetChanged.
                        WidgetType.MY_VEHICLE -> if(useEgolfWidget) MyEgolfWidget() else MyVehicleWidget()
                        WidgetType.STATISTICS -> StatisticsFragment()
                        WidgetType.NEXT_SERVICE -> NextServiceWidget()
                        WidgetType.LAST_TRIP -> LastTripWidget()
                        WidgetType.PARKING -> LastParkingWidgetFragment()
                        WidgetType.REFUEL -> LastRefuelWidget()
                        WidgetType.RUNNING_CHALLENGES -> ChallengesWidgetFragment()
                        WidgetType.SERVICE_PARTNER -> ServicePartnerWidget()
                        WidgetType.GENTLE_DRIVING_STYLE -> GentleDrivingStyleWidget()
                    }
            // Every created fragment is recorded so scrolling can call hideBottomNavigation on it.
            widgetListeners.add(x)
            return x
        }

    }
}
