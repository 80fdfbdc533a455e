/*
 * Shows one trip's detail as a route map behind an anchorable bottom sheet, which hosts an overlay
 * fragment of trip tiles. Each slide of the sheet computes how many pixels the sheet covers, pads
 * the map by that amount and refits the camera to the route's bounds. Touching or dragging the map
 * collapses the sheet and sets isExpandedToMap. Trip data comes from an activity-scoped
 * SharedTripViewModel obtained in onCreateView, so that method must run before anything else reads
 * tripViewModel. onResume registers the auth, backup, zero-speed and global-layout listeners and
 * onPause removes them, while onStop drops the GoogleMap and resets layout state so the next
 * resume fetches the map again.
 */
package app.core

import app.core.VwcLogger as Logger
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil
import de.daldazo.avacar.ensighten_integration.TaggingEvent
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Space
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import de.daldazo.avacar.AvaCarApp
import app.core.BackUpManager
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.service_partners.helper.AnchorBottomSheetBehavior
import de.daldazo.avacar.ui.trips.NewTripDetailOverviewFragment
import de.daldazo.avacar.ui.trips.TripView
import de.daldazo.avacar.ui.trips.newdetail.NewTripDetailOverlayFragment
import de.daldazo.avacar.ui.views.SmoothDrivingMapView
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.utils.MainMenuManager
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

/**
 * Instances are built through create(), which sets newTripDetailOverviewFragment; closeTripDetail
 * reads that lateinit field and throws if it was never set.
 */
class TripDetailMainFragment : HomeFragment(), BackUpManager.BackUpListener, CarUpdateListener, ActiveVehicleManager.VehicleListener, Refreshable, AddressChangeListener, TripOverlayAdapter.Callback, ActivityListener, AuthListener {
    private val TAG = TripDetailMainFragment::class.java.simpleName
    /**
     * Set in onViewCreated and added to the TripView's observer in onViewCreated and onResume;
     * onPause removes it from both the TripView's and the decor view's observer.
     */
    private lateinit var global: ViewTreeObserver.OnGlobalLayoutListener

    private lateinit var tripViewModel: SharedTripViewModel
    private lateinit var newTripDetailOverviewFragment: NewTripDetailOverviewFragment
    private var detailOverlayFragment: NewTripDetailOverlayFragment? = null
    /**
     * Taken from the bottomSheet view in onViewCreated; states are passed as raw ints whose
     * meanings are noted where they are used.
     */
    private lateinit var bottomSheetBehavior: AnchorBottomSheetBehavior<*>

    private var googleMap: GoogleMap? = null
    private var mapView: MapView? = null
    /**
     * Becomes true only after the backup of the current trip finishes (onLayoutRestored); until
     * then onMapReady waits for the first camera idle instead of applying the slide state
     * directly.
     */
    private var layoutDone = false
    /**
     * True after the first global layout with the TripView attached, reset in onStop; while false,
     * onCameraIdle sets the anchor from a fixed offset and onEvent sets the sheet height at once.
     */
    private var isLaidOut = false
    /**
     * True while the sheet is collapsed to show the map: set by collapseBottomSheet and cleared by
     * expandBottomSheet; while true, computePeekHeight returns half the static height and onSlide
     * does not refit the route.
     */
    var isExpandedToMap = false
        private set
    /**
     * Last offset handled by onSlide; a repeated offset takes onSlide's early return, which
     * nudgeSheetOffset avoids by changing this field first.
     */
    var sheetOffset = 0.0f
    /**
     * Set when an unsynced trip is opened; the next collapse shows the smooth driving dialog and
     * clears it.
     */
    private var smoothDrivePending = false
    /**
     * Pixel height covered by the sheet, as computed by the last full onSlide; the map's bottom
     * padding is this minus the spacer height.
     */
    private var bottomSheetHeight = 0
    /**
     * One-shot flag set through setSkipNextLayout and consumed by updateSheetLayout while the
     * keyboard is hidden.
     */
    private var skipNextLayout = false
    /**
     * Whether fitRouteToHeight has put at least one non-zero point into the bounds; only reset
     * there for initial trips.
     */
    private var routeIncluded = false

    private lateinit var authenticationManager: AuthManager

    /**
     * Animates the sheet's layout height from its current height to computePeekHeight over 500 ms,
     * and each frame refits the route via onAnimationUpdate. Nothing happens when the layout
     * params already hold the target height.
     */
    private fun animateSheetHeight() {
        val sheetHeight = computePeekHeight()
        if (view!!.findViewById<View>(R.id.bottomSheet).getLayoutParams().height != sheetHeight) {
            val sheetHeightAnimator: ValueAnimator = ValueAnimator.ofInt(view!!.findViewById<View>(R.id.bottomSheet).getHeight(), sheetHeight)
            sheetHeightAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation -> onAnimationUpdate(animation) })
            sheetHeightAnimator.setDuration(500)
            sheetHeightAnimator.start()
        }
    }

    /**
     * Acts only when the sheet was collapsed to the map, and clears the flag first. Because
     * onSheetSettled calls this whenever the flag is set, a collapse from collapseBottomSheet is
     * followed by this animated expand once the sheet settles.
     */
    fun expandBottomSheet() {

        if (isExpandedToMap) {
            isExpandedToMap = false
            // 3: expanded
            bottomSheetBehavior.setStateAnimated(3, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The behavior has to exist before bindTripDetail and the state and height calls below,
        // because computePeekHeight and the callback read it.
        bottomSheetBehavior = AnchorBottomSheetBehavior.from(view.findViewById<View>(R.id.bottomSheet))

        bottomSheetBehavior.addBottomSheetCallback(sheetCallback)
        bindTripDetail()

        val trip: Trip? = tripViewModel.currentTripLive.value
        // An unsynced trip is saved again and flagged, so the smooth driving dialog appears on the
        // sheet's next collapse.
        if (trip != null && !trip.isSynced) {
            smoothDrivePending = true
            tripViewModel.tripFlag = true
            tripViewModel.saveTrip(trip)
        }

        // Runs once per registration: it removes itself, then marks the layout as done and sets
        // the title.
        global = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // It waits on the window's observer, which the decor view still gives after the
                // TripView left the window; once the TripView has left, the title stays as it is.
                requireActivity().window.decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                if (this@TripDetailMainFragment.view?.findViewById<TripView>(R.id.tripView)?.isAttachedToWindow != true) return
                isLaidOut = true
                updateTitleText()
            }
        }
        view.findViewById<TripView>(R.id.tripView)
                .getViewTreeObserver().addOnGlobalLayoutListener(global)

        setupSmoothDriveListener()
        observeTripLayout()

        // The overlay is declared in the layout's container; when present, it gets this fragment
        // as its main fragment and as its overlay and tile listener, and the sheet height is taken
        // from it before the state is set.
        val fragment = getChildFragmentManager().findFragmentById(R.id.detailFragmentContainer) as NewTripDetailOverlayFragment?
        this.detailOverlayFragment = fragment
        if (fragment != null) {
            fragment.setMainFragment(this)
            fragment.setOverlayListener(this)
            fragment.setTileListener(this)
            updateSheetLayout()
        }

        val trip1: Trip? = tripViewModel.currentTripLive.value
        // A just-ended initial trip opens fully expanded and consumes the isTripEnded flag; any
        // other trip opens anchored, with the behavior's height taken from the spacer's layout
        // height.
        if (trip1 != null && trip1.isInitial && tripViewModel.isTripEnded) {
            tripViewModel.isTripEnded = false
            // 3: expanded
            bottomSheetBehavior.setState(3)
        } else {
            // 7: anchored
            bottomSheetBehavior.setState(7)
            bottomSheetBehavior.setHeight(view.findViewById<Space>(R.id.spaceBottomsheet).getLayoutParams().height)
        }

        // The peek height must be set before animateSheetHeight adds it to the overlay's recycler
        // height.
        applyPeekHeight()
        animateSheetHeight()
        view.findViewById<View>(R.id.bottomSheet).setOnClickListener(View.OnClickListener { view -> onSheetHandleClick(view) })
    }

    /**
     * Resets the peek height to the static dimension, then returns the sheet height. When expanded
     * to the map this is half the static height; otherwise it is the recycler height plus the peek
     * height, capped at the TripView height once that height is known. Example: static 200 and
     * recycler 900 with a TripView of 1000 gives 1100, capped to 1000; a recycler of 300 gives
     * 500. With no overlay fragment, the recycler height counts as 0.
     */
    private fun computePeekHeight(): Int {
        applyPeekHeight()
        if (isExpandedToMap) {
            return (resources.getDimension(R.dimen.bottomSheetTripDetailStaticHeight).toInt()) / 2
        }
        val totalHeight: Float = view!!.findViewById<TripView>(R.id.tripView).getHeight().toFloat()
        val overlay = detailOverlayFragment
        val recyclerHeight = if (overlay != null) overlay.getRecyclerHeight() else 0
        val contentHeight: Int = recyclerHeight + bottomSheetBehavior.getPeekHeight()
        return if (contentHeight > totalHeight && totalHeight > 0f) totalHeight.toInt() else contentHeight
    }

    private val sheetCallback: AnchorBottomSheetBehavior.AnchorSheetCallback = object : AnchorBottomSheetBehavior.AnchorSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            Logger.debug(TAG, "STATE : " + newState)
            // 4: collapsed
            if (newState == 4 && smoothDrivePending) {
                // Cleared before the dialog is built, so one pending flag yields one dialog.
                smoothDrivePending = false
                val dialogBuilder = DialogBuilder(requireActivity(), R.layout.dialog_display_smooth_drive, R.style.WeConnectDialog_WhiteSixtyFivePercentBackgroundCenterTopGravity)
                dialogBuilder.setupBuilder().setTitle(getString(R.string.smooth_driving_label))
                        .setMessage(getString(R.string.smooth_driving_dialog_text)).setCancelable(false)
                        .setPositiveButton(R.string.OK) { dialogInterface, _ -> dialogInterface.dismiss() }
                dialogBuilder.show()
            }
        }

        // Sets the spacer from the overlay's item count (toPx(120) for up to 4 items, else
        // toPx(48)), then, for a new offset, computes how many pixels the sheet covers and pads
        // the map and refits the route to it.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            val spacerHeight: Int
            if ((detailOverlayFragment?.getItemCount() ?: 0) <= 4) {
                spacerHeight = ScaleUtilsKt.toPx(120)
            } else {
                detailOverlayFragment?.getItemCount()
                spacerHeight = ScaleUtilsKt.toPx(48)
            }
            view!!.findViewById<Space>(R.id.spaceBottomsheet).setHeight(spacerHeight.toFloat(), false)
            // A NaN offset is treated as fully expanded, 1.
            val fixedOffset = if (slideOffset.isNaN()) 1f else slideOffset
            // A repeated offset only reapplies padding from the stored height and skips the
            // recomputation below.
            if (sheetOffset == fixedOffset) {
                setMapPadding(bottomSheetHeight - view!!.findViewById<Space>(R.id.spaceBottomsheet).height)
                return
            }
            sheetOffset = fixedOffset

            // Below full expansion, with the status text gone, the overlay animates its header in.
            if (sheetOffset < 1f && view!!.findViewById<VWTypeFaceTextView>(R.id.tripStatusText).visibility == View.GONE) {
                detailOverlayFragment?.animateHeaderOnLoad()
            }
            // percentShown is a pixel height. A sheet taller than the TripView is measured against
            // the TripView; state 3 uses the full TripView height; state 7 uses half of it plus
            // the spacer; any other state measures the sheet itself. Example: a TripView of 1000
            // and a spacer of 48 in state 7 give 548.
            val percentShown: Int
            if (bottomSheet.getHeight() > view!!.findViewById<TripView>(R.id.tripView).getHeight()) {
                percentShown = SheetOffsetCalculator.calculateOffset(sheetOffset, view?.findViewById<View>(R.id.tripView), bottomSheetBehavior)
            } else if (bottomSheetBehavior.getCurrentState() == 3) {
                percentShown = view!!.findViewById<TripView>(R.id.tripView).getHeight()
            } else if (bottomSheetBehavior.getCurrentState() == 7) {
                percentShown = view!!.findViewById<TripView>(R.id.tripView).getHeight() / 2 + view!!.findViewById<Space>(R.id.spaceBottomsheet).height
            } else {
                percentShown = SheetOffsetCalculator.calculateOffset(sheetOffset, bottomSheet, bottomSheetBehavior)
            }
            bottomSheetHeight = percentShown
            // Padding needs a map; while collapsed to the map, the camera is left where it is
            // instead of being refit.
            if (googleMap != null) {
                setMapPadding(bottomSheetHeight - view!!.findViewById<Space>(R.id.spaceBottomsheet).height)
                if (!isExpandedToMap) fitRouteToHeight(bottomSheetHeight)
            }
        }

        // With the map flag set, a settled sheet is expanded again; otherwise padding is
        // recomputed from the current spacer height, which onSlide may just have changed.
        override fun onSheetSettled() {
            if (isExpandedToMap) {
                expandBottomSheet()
            } else {
                val currentSpacerHeight: Int = view!!.findViewById<Space>(R.id.spaceBottomsheet).getHeight()
                setMapPadding(bottomSheetHeight - currentSpacerHeight)
            }
        }
    }

    /**
     * Reached from a map click or a gesture camera move. The flag is set before the state change,
     * so the slides triggered by the collapse skip the route refit; then the route is snapped to
     * roads.
     */
    private fun collapseBottomSheet() {
        if (!isExpandedToMap) {
            isExpandedToMap = true
            // 4: collapsed
            bottomSheetBehavior.setState(4)
            snapTripToRoads()
        }
    }

    /**
     * Called first in computePeekHeight, so the peek height it adds is always the static
     * dimension.
     */
    private fun applyPeekHeight() {
        bottomSheetBehavior.setPeekHeight(resources.getDimension(R.dimen.bottomSheetTripDetailStaticHeight).toInt())
    }

    /**
     * Pads the map for the given sheet height and moves the camera to the bounds of the trip's
     * points. An initial trip takes its points from TripMapBinder.buildRoute; any other trip takes
     * its stored smooth drive samples. Nothing happens without a map or while the fragment is
     * detached.
     */
    private fun fitRouteToHeight(height: Int) {
        var measures: List<SmoothDriveMeasurement> = ArrayList<SmoothDriveMeasurement>()
        val map = googleMap
        if (map != null && isAdded) {
            setMapPadding(height - view!!.findViewById<Space>(R.id.spaceBottomsheet).height)
            val trip: Trip? = tripViewModel.currentTripLive.value
            if (trip != null && trip.isInitial) {
                measures = TripMapBinder.buildRoute(tripViewModel.currentTripLive.value)
                routeIncluded = false
            } else if (measures.isEmpty()) {
                measures = SmoothDriveMeasurementDao.getInstance().getAllSamples(tripViewModel.currentTripLive.value)
            }
            val boundsBuilder: LatLngBounds.Builder = LatLngBounds.Builder()
            for (point in measures) {
                // Samples at exactly latitude 0 and longitude 0 are left out of the bounds.
                if (point.longitude == 0.0 && point.latitude == 0.0) {
                    continue
                }
                boundsBuilder.include(LatLng(point.latitude, point.longitude))
                routeIncluded = true
            }
            // LatLngBounds.Builder.build throws when no point was included, which routeIncluded
            // guards against.
            if (routeIncluded) {
                // newLatLngBounds takes this padding in pixels, on every side of the bounds.
                val padding: Int = resources.getInteger(R.integer.inner_map_route_padding)
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding))
            }
        }
    }

    /**
     * Left padding is the spacingDynamic050 dimension minus 10 px; bottom padding is the offset
     * plus the logo-padding dimension minus toPx(4); top and right are 0. Example: offset 500,
     * logo padding 40 and toPx(4) of 8 give a bottom padding of 532.
     */
    private fun setMapPadding(offset: Int) {
        val map = googleMap
        if (map != null && isAdded) {
            map.setPadding(
                resources.getDimension(R.dimen.spacingDynamic050).toInt() - 10, 0, 0, offset + (resources.getDimension(R.dimen.trip_detail_google_map_logo_padding_bottom).toInt() - ScaleUtilsKt.toPx(4)))
        }
    }

    /**
     * With a loaded map: clears its drawing, arms a one-shot camera listener and reloads the map
     * into it. Without a map: binds the whole TripView again.
     */
    override fun refresh() {
        if (googleMap != null && mapView != null) {
            googleMap!!.clear()
            googleMap!!.setOnCameraChangeListener(GoogleMap.OnCameraChangeListener { position -> onCameraChanged(position) })
            TripMapBinder.startMapLoad(getActivity(), view?.findViewById<SmoothDrivingMapView>(R.id.lastTripMap), tripViewModel.currentTripLive.value, false, this)
        } else {
            TripMapBinder.bindLastTripMap(view?.findViewById<View>(R.id.tripView), tripViewModel.currentTripLive.value, getActivity(), null, false, this)
        }
    }

    /**
     * Removes itself, so only the first camera change after a refresh reacts. Since the offset
     * passed equals sheetOffset, onSlide only reapplies padding here.
     */
    private fun onCameraChanged(position: CameraPosition) {
        googleMap!!.setOnCameraChangeListener(null)
        sheetCallback.onSlide(requireView().findViewById<View>(R.id.bottomSheet), sheetOffset)
    }

    /**
     * Collapse the sheet when map is touched
     */
    private fun onMapClick(point: LatLng) {
        collapseBottomSheet()
    }

    /**
     * The map view reports its availability as a PropertyChangeEvent whose new value is a Boolean.
     */
    private fun setupSmoothDriveListener() {
        val mapView: SmoothDrivingMapView = view!!.findViewById<SmoothDrivingMapView>(R.id.lastTripMap)
        mapView.addMapVisibilityListener(PropertyChangeListener { evt -> onSmoothDrivingMapChanged(evt) })
    }

    /**
     * When the map is available, keeps the inner MapView and requests a GoogleMap if none is held.
     * When it is not, drops the GoogleMap only if the inner MapView is gone. A non-Boolean new
     * value throws ClassCastException.
     */
    private fun onSmoothDrivingMapChanged(evt: PropertyChangeEvent) {
        val mapAvailable = evt.newValue as Boolean
        if (mapAvailable) {
            mapView = view!!.findViewById<SmoothDrivingMapView>(R.id.lastTripMap).mapView
            if (googleMap == null) {
                requestMapAsync()
            }
        } else {
            if (view!!.findViewById<SmoothDrivingMapView>(R.id.lastTripMap).mapView == null) {
                googleMap = null
            }
        }
    }

    /**
     * The value is an Int because the animator was built with ofInt; fitRouteToHeight keeps map
     * padding and camera in step with each frame.
     */
    private fun onAnimationUpdate(animation: ValueAnimator) {
        val h: Int = animation.getAnimatedValue() as Int
        view!!.findViewById<View>(R.id.bottomSheet).getLayoutParams().height = h
        fitRouteToHeight(h)
    }

    /**
     * Toggles the sheet: any state but 3 goes to 3, and 3 goes to 4; isExpandedToMap is left
     * unchanged here.
     */
    private fun onSheetHandleClick(view2: View) {
        val currentState: Int = bottomSheetBehavior.getCurrentState()
        if (currentState != 3) {
            bottomSheetBehavior.setState(3)
        } else {
            bottomSheetBehavior.setState(4)
        }
    }

    /**
     * Writes the computed height into the sheet's layout params, then requests a layout. The
     * exception is skipNextLayout set with the keyboard hidden: the flag is cleared and the new
     * height waits for the next layout pass. With the keyboard visible, the flag is kept and
     * layout is requested.
     */
    private fun updateSheetLayout() {
        view!!.findViewById<View>(R.id.bottomSheet).getLayoutParams().height = computePeekHeight()
        if (!KeyboardUtils.isKeyboardVisible(view)) {
            if (skipNextLayout) {
                skipNextLayout = false
                return
            }
        }
        view!!.findViewById<View>(R.id.bottomSheet).requestLayout()
    }

    private fun observeTripLayout() {
        view!!.findViewById<TripView>(R.id.tripView).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Skips the first layout pass (oldBottom 0) and passes where the bottom is
                // unchanged.
                if (oldBottom != 0 && bottom != oldBottom) {
                    val keyboardVisible = KeyboardUtils.isKeyboardVisible(view)
                    val trip: Trip? = tripViewModel.currentTripLive.value
                    if (trip != null && trip.isInitial) {
                        // Hide the hint while the keyboard is shown
                        val scale = if (keyboardVisible) 0f else 1f
                        view!!.findViewById<VWTypeFaceTextView>(R.id.gps_hint).animate()
                                .scaleX(scale).scaleY(scale).setDuration(300L).start()
                    }
                    updateSheetLayout()
                    // The anchor is the TripView height left above the sheet, floored at 0.
                    // Example: top 0, bottom 1200 and a peek height of 500 give 700; a peek height
                    // of 1300 gives 0.
                    var anchor = 0
                    val available = bottom - top - computePeekHeight()
                    if (available >= 0) {
                        anchor = available
                    }
                    bottomSheetBehavior.setAnchor(anchor)
                }
            }
        })
    }

    /**
     * Only for a logged-in user and a non-initial trip whose odometerValid is false; the stored
     * samples are snapped asynchronously.
     */
    private fun snapTripToRoads() {
        val currentTrip: Trip? = tripViewModel.currentTripLive.value
        if (currentTrip != null && AvaCarApp.getInstance().dataStore.isLoggedIn() && !currentTrip.isInitial && !currentTrip.odometerValid) {
            TripRouteMapper.snapRouteAsync(SmoothDriveMeasurementDao.getInstance().getAllSamples(currentTrip),
                object : SnapCallback {
                    override fun onSnapFailed() {
                        Logger.info(TAG, "Snap to roads failed")
                    }

                    override fun onSnapped(snappedMeasurements: List<SmoothDriveMeasurement>) {
                        // Checked again, since the trip may have been marked while the request
                        // ran.
                        if (currentTrip.odometerValid) {
                            return
                        }
                        Logger.warn(TAG, "Snap to roads finished, received " + snappedMeasurements.size + " snapped measurements", null)
                        AvaCarDatabase.getInstance().assetDao.update(currentTrip)
                        // Existing samples are kept: insertAllOrIgnore skips rows already stored,
                        // and drawing is posted to the main thread.
                        SmoothDriveMeasurementDao.getInstance().insertAllOrIgnore(snappedMeasurements)
                        currentTrip.odometerValid = true
                        AvaCarDatabase.getInstance().assetDao.update(currentTrip)
                        ViewTransitions.runOnMainThread { drawSnapped(this@TripDetailMainFragment, snappedMeasurements, currentTrip) }
                    }
                })
        }
    }

    /**
     * Takes the fragment explicitly and rechecks isAdded and the map, because it runs later on the
     * main thread, after onStop may have dropped the map. The old drawing is replaced by the
     * snapped route and gestures are enabled; a LoadException is logged and not rethrown.
     */
    private fun drawSnapped(fragment: TripDetailMainFragment, snappedMeasurements: List<SmoothDriveMeasurement>, currentTrip: Trip) {
        val map = fragment.googleMap
        if (map != null && fragment.isAdded()) {
            try {
                map.clear()
                val context = fragment.getContext()
                val width = fragment.mapView?.getWidth() ?: 0
                TripRouteMapper.drawTripRoute(map, snappedMeasurements, currentTrip, context,
                    width, fragment.mapView?.getHeight() ?: 0, true)
                map.getUiSettings().setAllGesturesEnabled(true)
            } catch (cf: LoadException) {
                Logger.logThrowable(cf)
            }
        }
    }

    /**
     * Runs on the UI thread once the current trip's backup is done; setting layoutDone makes later
     * map readiness apply the slide state directly.
     */
    private fun onLayoutRestored() {
        bindTripDetail()
        layoutDone = true
    }

    /**
     * Binds map and content for the current trip, sends the screen tracking event and attaches the
     * TripView to the view model. It runs from onViewCreated and again after each backup, so the
     * event is sent each time.
     */
    private fun bindTripDetail() {
        TripMapBinder.bindLastTripMap(view?.findViewById<View>(R.id.tripDetailContent), tripViewModel.currentTripLive.value, getActivity(), null, false, this)
        EnsightenTaggingUtil.track(TaggingEvent(javaClass, "LastTripDetailScreen"))
        tripViewModel.attachTripView(view?.findViewById<TripView>(R.id.tripView))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // tripViewModel is lateinit, so a null activity leaves it unset and the next check throws.
        val currentActivity: FragmentActivity? = getActivity()
        if (currentActivity != null) {
            tripViewModel = ViewModelProviders.of(currentActivity).get(SharedTripViewModel::class.java)
        }
        // With no current trip, a new one is created, published, saved and stored as unchecked,
        // which lets updateTitleText choose the new-trip title.
        if (tripViewModel.currentTripLive.value == null) {
            tripViewModel.publishTrip(Trip.createAt())
            tripViewModel.saveTrip(tripViewModel.currentTripLive.value!!)
            tripViewModel.tripCheckedMap[tripViewModel.currentTripLive.value!!] = false
        }
        authenticationManager = AvaCarApp.getInstance().dataStore
        // Also called in onResume; its preference flag limits it to one showing.
        showTripTypeTooltip()
        return inflater.inflate(R.layout.fragment_trip_detail_main_new, container, false)
    }

    /**
     * Returns true to mark the menu click as handled; only the yes button deletes.
     */
    private fun onDeleteClicked(item: MenuItem): Boolean {
        val dialog = DialogBuilder(requireActivity())
        dialog.setTitle(R.string.trips_overview_dialog_delete_single_title)
        dialog.setMessage(R.string.trips_overview_dialog_delete_single_message)
        dialog.setPositiveButton(R.string.yes) { dialogInterface, i -> onDeleteConfirmed(dialogInterface, i) }
        dialog.setCancelable(true)
        dialog.setNegativeButton(R.string.no, null)
        dialog.show()
        return true
    }

    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        // Deletes the current trip and reloads the list in the callback. The trip is then stopped
        // in the view model and address loading is flagged before navigating up.
        tripViewModel.deleteTrips(mutableListOf(tripViewModel.currentTripLive.value), getActivity()) { tripViewModel.reloadTrips() }
        dialog.dismiss()
        tripViewModel.onTripStopped(false)
        tripViewModel.isAddressLoading = true
        val currentView = view
        if (currentView != null) {
            androidx.navigation.Navigation.findNavController(currentView).navigateUp()
        }
    }

    /**
     * Hides the hint and, unless collapsed to the map, nudges the offset, so onSlide recomputes
     * the sheet height and refits the route to the loaded map.
     */
    override fun onMapLoaded() {
        val hint = view?.findViewById<VWTypeFaceTextView>(R.id.gps_hint)
        if (hint != null) {
            hint.visibility = View.GONE
        }
        if (!isExpandedToMap) {
            nudgeSheetOffset()
        }
    }

    /**
     * Does nothing until onSmoothDrivingMapChanged has stored a MapView.
     */
    private fun requestMapAsync() {
        val currentMapView = mapView
        if (currentMapView != null) {
            currentMapView.getMapAsync { map -> onMapReady(map) }
        }
    }

    /**
     * Gestures, map click and camera-move listeners are wired only for non-initial trips. Before
     * layoutDone, sheet setup waits for the first camera idle; after it, the slide state is
     * reapplied at once.
     */
    private fun onMapReady(map: GoogleMap) {
        googleMap = map

        val trip: Trip? = tripViewModel.currentTripLive.value
        if (!(trip != null && trip.isInitial)) {
            val uiSettings = map.getUiSettings()
            val trip1: Trip? = tripViewModel.currentTripLive.value
            uiSettings.setAllGesturesEnabled(!(trip1 != null && trip1.isInitial))
            map.setOnMapClickListener { latLng -> onMapClick(latLng) }
            map.setOnCameraMoveStartedListener { reason -> onCameraMoveStarted(reason) }
        }
        PlacesService.INSTANCE.applyMapStyle(map)
        if (layoutDone) {
            sheetCallback.onSlide(requireView().findViewById<View>(R.id.bottomSheet), sheetOffset)
        } else {
            map.setOnCameraIdleListener(GoogleMap.OnCameraIdleListener { onCameraIdle(map) })
        }
    }

    /**
     * One-shot, as it removes itself at the end. Before the first global layout, the anchor is the
     * TripView height minus the sheet height at offset 0.3; example: 1000 minus 300 gives 700.
     * After that layout, it nudges instead.
     */
    private fun onCameraIdle(map: GoogleMap) {
        if (!isLaidOut) {
            val sheetHeight: Int = SheetOffsetCalculator.calculateOffset(0.3f, view?.findViewById<View>(R.id.bottomSheet), bottomSheetBehavior)
            val anchorHeight: Int = view!!.findViewById<TripView>(R.id.tripView).getHeight() - sheetHeight
            bottomSheetBehavior.setAnchor(anchorHeight)
        } else {
            nudgeSheetOffset()
        }
        map.setOnCameraIdleListener(null)
    }

    /**
     * Nudge the sheet offset in order to trigger the sheet slide listener
     */
    private fun nudgeSheetOffset() {
        // Storing currentOffset - 1 makes sheetOffset differ from the offset passed, so onSlide
        // skips its early return and stores currentOffset again. Example: 0.5 is stored as -0.5,
        // and onSlide sets it back to 0.5.
        val currentOffset = sheetOffset
        sheetOffset = currentOffset - 1
        sheetCallback.onSlide(requireView().findViewById<View>(R.id.bottomSheet), currentOffset)
    }

    /**
     * Shown for any trip, while onNoGps below shows its hint only for non-initial trips.
     */
    override fun onNoInternet() {
        val hint = view?.findViewById<VWTypeFaceTextView>(R.id.gps_hint)
        if (hint != null) {
            hint.setText(getString(R.string.no_internet))
            hint.visibility = View.VISIBLE
        }
    }


    override fun onNoGps() {
        val hint = view?.findViewById<VWTypeFaceTextView>(R.id.gps_hint)
        if (hint != null) {
            val trip: Trip? = tripViewModel.currentTripLive.value
            if (!(trip != null && trip.isInitial)) {
                hint.setText(getString(R.string.dialog_not_enough_gps_message))
                hint.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Before the first global layout the height is written at once; the animation then does
     * nothing when the height already matches.
     */
    override fun onEvent() {
        if (!isLaidOut) {
            updateSheetLayout()
        }
        animateSheetHeight()
    }

    override fun onDataReady() {
    }

    override fun onVehicleChanged(vehicle: Vehicle) {
    }

    override fun onVehicleRefresh() {
    }

    fun onVehicleUpdated(vehicle: Vehicle) {
    }

    /**
     * Undoes onResume: clears the map cache, hides the keyboard and removes the zero-speed, backup
     * and auth listeners. global is removed from the TripView's observer and from the decor view's
     * observer, since it removes itself through the latter.
     */
    override fun onPause() {
        TripMapBinder.clearMapCache()
        val currentActivity: FragmentActivity? = getActivity()
        if (currentActivity != null) {
            KeyboardUtils.hideKeyboard(currentActivity)
        }
        VehicleDataHub.instance.removeZeroSpeedListener(this)
        val tripView: ViewGroup? = view?.findViewById<TripView>(R.id.tripView)
        if (tripView != null) {
            val viewTreeObserver: ViewTreeObserver? = tripView.getViewTreeObserver()
            if (viewTreeObserver != null) {
                viewTreeObserver.removeOnGlobalLayoutListener(global)
            }
            currentActivity?.window?.decorView?.getViewTreeObserver()?.removeOnGlobalLayoutListener(global)
        }
        BackUpManager.getInstance().removeListener(this)
        authenticationManager.removeAuthListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        MainMenuManager.MenuAction.SCORE.hide()
        showTripTypeTooltip()
        // onStop drops the GoogleMap, so each resume after a stop requests it again.
        if (googleMap == null) {
            requestMapAsync()
        }

        val trip: Trip? = tripViewModel.currentTripLive.value
        // A trip without a BackUpManager message sets loader result 0 and requests a backup, whose
        // completion arrives in onBackUpTime; a trip with one sets 4 directly.
        if (trip != null) {
            if (!BackUpManager.getInstance().hasMessage(trip)) {
                tripViewModel.setLoaderResult(0)
                BackUpManager.getInstance().addListener(this)
                BackUpManager.getInstance().requestBackUp()
            } else {
                tripViewModel.setLoaderResult(4)
            }
        }

        val viewTreeObserver = view!!.findViewById<TripView>(R.id.tripView).getViewTreeObserver()
        // Re-added on each resume, so the title is set again after the next global layout.
        viewTreeObserver.addOnGlobalLayoutListener(this.global)
        authenticationManager.addAuthListener(this)

        VehicleDataHub.instance.addZeroSpeedListener(this)
    }

    /**
     * Cancels address loaders and saves the trip if the TripView reports edits. Dropping the map
     * and resetting isLaidOut and sheetOffset makes the next resume redo map and sheet setup.
     */
    override fun onStop() {
        super.onStop()
        val tripView: TripView? = view?.findViewById<TripView>(R.id.tripView)
        if (tripView != null) {
            tripView.cancelAddressLoaders()
            if (tripView.wasModified) {
                val trip: Trip? = tripViewModel.currentTripLive.value
                if (trip != null) {
                    AvaCarDatabase.getInstance().assetDao.update(trip)
                }
            }
        }
        googleMap = null
        isLaidOut = false
        sheetOffset = 0.0f
    }

    override fun onBackUpTime(tripId: Long) {
        Logger.debug(TAG, "onTripRestoreFinish" + tripId)
        val currentTrip: Trip? = tripViewModel.currentTripLive.value
        // Backups for any trip but the current one are ignored.
        if (currentTrip == null || currentTrip.id != tripId) return
        tripViewModel.setLoaderResult(4)
        // The restore step runs only while the activity exists and is not finishing; runOnUiThread
        // runs it at once on the UI thread and posts it otherwise.
        if (getActivity() != null && !requireActivity().isFinishing()) {
            requireActivity().runOnUiThread(Runnable { onLayoutRestored() })
        }

    }

    private fun onCameraMoveStarted(reason: Int) {
        // Only user gestures collapse the sheet; camera moves made by fitRouteToHeight have other
        // reasons.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            collapseBottomSheet()
        }
    }

    private fun showTripTypeTooltip() {
        // The flag is written before the dialog shows, so the tooltip appears once even if it is
        // dismissed.
        val shown: Boolean = PreferenceStore.getBooleanWithDefault("default_trip_type_tooltip_shown", false)
        if (shown) {
            return
        }

        PreferenceStore.setBoolean("default_trip_type_tooltip_shown", true)

        val dialogBuilder = DialogBuilder(requireActivity(), R.layout.dialog_display_individualize_type_of_trip, R.style.WeConnectDialog_WhiteNinetyFivePercentBackground)
        dialogBuilder.setupBuilder().setTitle(getString(R.string.individual_trip_type_tooltip_title))
                .setMessage(getString(R.string.individual_trip_type_smartcard_text))
                .setPositiveButton(R.string.individual_trip_type_accept) { dialogInterface, i -> onDefaultTripTypeAccepted(dialogInterface, i) }
                .setNegativeButton(R.string.action_no_thanks) { dialogInterface, i -> dismissDialog(dialogInterface, i) }
        dialogBuilder.setDismissable(true)
        dialogBuilder.show()
    }

    private fun dismissDialog(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

    private fun onDefaultTripTypeAccepted(dialogInterface: DialogInterface, i: Int) {
        // Navigation needs this fragment to sit in a NavHost that has this home action; the
        // argument true is passed in the bundle.
        val action = ConfigureDefaultTripTypeFragmentArgs(true)
        androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(R.id.action_main_nav_home_to_more_settings_configure_default_trip_type, action.toBundle())
        dialogInterface.dismiss()
    }

    fun refreshOverview() {
        closeTripDetail()
    }

    /** The trip overlay locks the sheet while a tile is edited and unlocks it afterwards. */
    fun setScrollEnabled(enabled: Boolean) {
        bottomSheetBehavior.setLocked(!enabled)
    }

    /**
     * Calls onPause and onStop directly, so listeners are removed and map state is dropped before
     * the overview fragment navigates.
     */
    fun closeTripDetail() {
        authenticationManager.removeAuthListener(this)
        onPause()
        onStop()
        newTripDetailOverviewFragment.navigateToPersonalizeWidget()
    }

    /**
     * Consumed by the next updateSheetLayout that runs with the keyboard hidden.
     */
    fun setSkipNextLayout(skipNextLayout: Boolean) {
        this.skipNextLayout = skipNextLayout
    }

    /**
     * Unless the view model sorts ascending, also shows the delete action and wires it to
     * onDeleteClicked.
     */
    override fun onTitleChanged(title: String?) {
        setActivityTitle(title)
        if (!tripViewModel.isSortAscending) {
            val item = MainMenuManager.MenuAction.DELETE
            item.show()
            item.setIconRes(R.drawable.date_grid_trash)
            item.setClickListener { menuItem -> onDeleteClicked(menuItem) }
        }
    }

    /**
     * A trip found in tripCheckedMap with value false, under manualDetail, gets the new-trip
     * title. Any other trip gets its start time with a long month name, and a null trip gives a
     * null title.
     */
    private fun updateTitleText() {
        val checkedMap = tripViewModel.tripCheckedMap
        val currentTrip: Trip? = tripViewModel.currentTripLive.value
        var title: String? = null
        if (checkedMap.containsKey(currentTrip)) {
            if (tripViewModel.manualDetail && !tripViewModel.tripCheckedMap[tripViewModel.currentTripLive.value]!!) {
                title = getString(R.string.trips_detail_title_new_trip)
            } else {
                val trip: Trip? = tripViewModel.currentTripLive.value
                title = if (trip != null) DateUtils.formatDateTimeLongMonth(trip.startTime) else null
            }
        } else {
            val trip: Trip? = tripViewModel.currentTripLive.value
            title = if (trip != null) DateUtils.formatDateTimeLongMonth(trip.startTime) else null
        }
        onTitleChanged(title)
    }

    companion object {
        /**
         * Sets newTripDetailOverviewFragment on the new instance before it is returned.
         */
        fun create(newTripDetailOverviewFragment: NewTripDetailOverviewFragment): TripDetailMainFragment {
            val fragment = TripDetailMainFragment()
            fragment.newTripDetailOverviewFragment = newTripDetailOverviewFragment
            return fragment
        }
    }
}
