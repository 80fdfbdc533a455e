/*
 * Shows a Google map with markers for the parked car, the user's position, a selected POI and
 * service partners, plus swipeable overlay widgets that slide up from the bottom. onViewCreated
 * builds an optional SearchResult from the launching intent and initializes MainMapViewModel with
 * it. It then waits for the map asynchronously; setupMap turns view model LiveData into markers
 * and routes marker taps back to the view model. widgetState is the single switch:
 * onWidgetStateEvent hides the other widgets, shows the one for the current state, animates the
 * map padding and, 250 ms later, centers the camera through selectPlace. Sending a place to the
 * vehicle first runs VinCheckViewModel.checkVin; its callbacks then update the widget labels on
 * the UI thread.
 */
package de.daldazo.weconnect.ui

import app.core.ServicePartner
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Parking
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.custom_views.SlideView
import de.daldazo.weconnect.ui.utils.MainMenuManager.MenuAction
import app.core.AnimatedSwipeWidget
import app.core.ConsumableValue
import app.core.DialogBuilder
import app.core.GuideInformController
import app.core.HomeFragment
import app.core.HomeFragmentDirections
import app.core.VwcLogger
import app.core.MainMapFragmentArgs
import app.core.MainMapViewModel
import app.core.MainMapViewModel.WidgetState
import app.core.MapPlace
import app.core.PlacesService
import app.core.PlaceLookup
import app.core.Resource
import app.core.ScreenMetrics
import app.core.SearchResult
import app.core.SendToVehicleResponse
import app.core.VinCheckViewModel
import app.core.GeoExtensionsKt
import app.core.ViewUtilsKt
import app.core.openNavigation
import app.core.setMargins
import android.widget.ImageButton
import de.daldazo.avacar.ui.views.ReplaceableMapView
import de.daldazo.weconnect.ui.custom_views.map_overlays.MapSearchResultOverlay
import de.daldazo.weconnect.ui.custom_views.map_overlays.POIOverlay
import de.daldazo.weconnect.ui.custom_views.map_overlays.ParkingOverlay
import de.daldazo.weconnect.ui.custom_views.map_overlays.ServicePartnerOverlay

/**
 * The layout id is passed to HomeFragment; the views below are read from that layout.
 */
class MainMapFragment : HomeFragment(R.layout.fragment_main_map) {

    /**
     * Assigned only in onViewCreated; isActive, setupUpButton and every observer read it, so any
     * call made before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: MainMapViewModel
    /**
     * Obtained from the activity's ViewModelProvider, so other fragments of the same activity
     * share this instance and its events.
     */
    private lateinit var guideInformViewModel: VinCheckViewModel

    /**
     * Stays null until the getMapAsync callback runs; animateMapPadding returns early while it is
     * null.
     */
    private var googleMap: GoogleMap? = null

    /**
     * The parked-car marker; the marker click listener compares taps against it by reference.
     */
    private var locationMarker: Marker? = null
    /**
     * Keyed by partner, with the marker's tag also holding that partner; it is rebuilt on each
     * servicePartners emission and stays null until the first one, so every lookup uses a safe
     * call.
     */
    private var partnerMarkers: Map<ServicePartner, Marker>? = null

    // The views of fragment_main_map, looked up by their ids.
    private val mapView: ReplaceableMapView get() = requireView().findViewById(R.id.mapView)
    /**
     * Each getter repeats the lookup, and requireView throws IllegalStateException when the
     * fragment has no view.
     */
    private val parking_widget: ParkingOverlay get() = requireView().findViewById(R.id.parking_widget)
    private val dealer_widget: ServicePartnerOverlay get() = requireView().findViewById(R.id.dealer_widget)
    private val poi_widget: POIOverlay get() = requireView().findViewById(R.id.poi_widget)
    private val search_list_widget: MapSearchResultOverlay get() = requireView().findViewById(R.id.search_list_widget)
    private val buttonLocation: ImageButton get() = requireView().findViewById(R.id.buttonLocation)
    private val buttonRecenter: View get() = requireView().findViewById(R.id.buttonRecenter)
    private val main_map_fab_layout: View get() = requireView().findViewById(R.id.main_map_fab_layout)

    /**
     * Delegates to the view model flag, so it needs viewModel to be initialized.
     */
    override fun isActive(): Boolean = viewModel.isDismissWidget

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // activity!! throws if the fragment is not attached.
        guideInformViewModel = ViewModelProviders.of(activity!!).get(VinCheckViewModel::class.java)

        super.onViewCreated(view, savedInstanceState)

        // Only a non-empty EXTRA_TEXT is geocoded; for example, a missing extra or "" gives a null
        // searchResult, and the view model starts without a search.
        val searchResult: SearchResult? =
            activity?.intent?.getStringExtra(Intent.EXTRA_TEXT)
            ?.takeIf { it.isNotEmpty() }
            ?.let { query -> SearchResult(PlaceLookup.geocodeAddress(query)) }

        viewModel = ViewModelProviders.of(this).get(MainMapViewModel::class.java)
        // The vehicle id and online flag are null when the fragment has no arguments bundle.
        viewModel.initialize(context!!, arguments?.getVehicleId(), arguments?.getIsVehicleOnline(), searchResult)

        mapView.resumeMap()
        // The callback runs later. widgetState is observed only after setupMap, so widget events
        // arrive once the marker observers and click listener exist.
        mapView.mapView.getMapAsync { map ->
            googleMap = map
            setupMap(map)

            viewModel.widgetState.observe(viewLifecycleOwner, Observer(this::onWidgetStateEvent))
        }

        // Both swipe widgets report swipe directions to the same view model handler.
        parking_widget
            .setOnSwipeListener(viewModel::onSwipeDirection)

        dealer_widget
            .setOnSwipeListener(viewModel::onSwipeDirection)

        buttonLocation
            .setOnClickListener(this::onLocationFabClick)

        buttonRecenter
            .setOnClickListener(this::onRecenterClick)

        guideInformViewModel.navigateToConnect.observe(viewLifecycleOwner, Observer(this::onGuideToggled))
        guideInformViewModel.vinChecked.observe(viewLifecycleOwner, Observer(this::onGuideStateChanged))

        poi_widget.setOnClickListener(this::onPoiClick)

        // Finishing the slider reads the partner from the current widget state; if the content is
        // not a ServicePartner, nothing is sent.
        dealer_widget.setOnSlideFinishListener {
            (viewModel.widgetState.value?.content as? ServicePartner)?.let { partner ->
                guideInformViewModel.checkVin(ServicePartnerGuideSetup(partner))
            }
        }

    }

    /**
     * Only calls the superclass.
     */
    override fun onStart() {
        super.onStart()
    }

    /**
     * The cast throws if the activity is not a MainActivity or is null.
     */
    override fun setupUpButton() {
        (activity as MainActivity?)!!.showNavigation()

        super.setupUpButton()

        // Keeps the EXPORT action in step with the widget state, so it appears only while the
        // parking widget is shown.
        viewModel.widgetState.observe(viewLifecycleOwner, Observer(this::applyParkingWidgetState))

        MenuAction.EXPORT.setClickListener { item -> onSearchMenuClick(item) }

        MenuAction.SEARCH.show()
        (MenuAction.SEARCH.getActionView() as? SearchView)?.let {
            setupSearchView(it)
        }
    }

    /**
     * Any state other than PARKING_WIDGET_SHOWN, null included, hides and disables EXPORT.
     */
    private fun applyParkingWidgetState(state: WidgetState?) {
        MenuAction.EXPORT.apply {
            val enabled = state == WidgetState.PARKING_WIDGET_SHOWN

            setVisibility(enabled)
            setEnabled(enabled)
        }
    }

    override fun onStop() {
        super.onStop()
        // View model state is cleared each time the fragment stops.
        viewModel.clear()
    }

    override fun goBack() {
        when {
            // While a guide inform is set, Back opens the destinations overview instead of the
            // default back handling.
            GuideInformController.getInstance().isGuideInformSet() -> findNavController().navigate(HomeFragmentDirections.actionMainNavHomeToDestinationsOverview())
            else -> super.goBack()
        }
    }

    /**
     * Marker fields are reset because a newly delivered GoogleMap holds none of the markers
     * created earlier.
     */
    private fun setupMap(googleMap: GoogleMap) {
        partnerMarkers = null
        locationMarker = null

        PlacesService.INSTANCE.applyMapStyle(googleMap)
        googleMap.setOnMapClickListener { location -> onMapClick(location) }
        googleMap.setOnMapLongClickListener { location -> onMapLongClick(location) }

        // This local, like poiMarker, is captured by the observers and the click listener below,
        // so they all see the same markers.
        var userMarkers: List<Marker>? = null

        viewModel.userPosition.observe(viewLifecycleOwner) { latLng ->
            if (latLng == null) {
                return@observe
            }
            when (userMarkers) {
                null -> {
                    // The first non-null position creates the markers from view model options; if
                    // that returns null, userMarkers stays null and the next position tries again.
                    userMarkers = viewModel.createUserPositionMarkers(context!!)?.map { googleMap.addMarker(it)!! }
                }
                else -> {
                    // Later positions move the existing markers instead of adding new ones.
                    userMarkers?.forEach { it.position = latLng }
                }
            }
        }

        viewModel.carPosition.observe(viewLifecycleOwner) { latLng ->
            if (latLng == null) {
                return@observe
            }

            when (locationMarker) {
                // The first car position adds a marker from view model options; later positions
                // only move it.
                null -> { locationMarker = googleMap.addMarker(viewModel.createParkingMarkerOptions()) }
                else -> { locationMarker?.position = latLng }
            }
        }

        var poiMarker: Marker? = null

        viewModel.poiLatLng.observe(viewLifecycleOwner) { latLng ->
            if (latLng == null) {
                return@observe
            }

            when (poiMarker) {
                // The POI marker follows the same create-once, then-move pattern.
                null -> { poiMarker = googleMap.addMarker(viewModel.createPoiMarkerOptions()) }
                else -> { poiMarker?.position = latLng }
            }
        }

        // Checks run in order: car, user, POI, partner. A marker matching none of them is ignored,
        // but the tap is still consumed.
        googleMap.setOnMarkerClickListener { mapMarker ->
            when {
                mapMarker == locationMarker -> viewModel.showParkingWidget()
                userMarkers?.contains(mapMarker) ?: false -> viewModel.recenterOnUser()
                mapMarker == poiMarker -> viewModel.showPoi()
                partnerMarkers?.containsValue(mapMarker) ?: false ->  {
                    updatePartnerMarkers()
                    viewModel.selectServicePartner(mapMarker.tag as ServicePartner, mapMarker)
                }
            }

            // Returning true tells Google Maps the tap was handled, so its default camera move and
            // info window do not happen.
            true
        }

        viewModel.mapPosition.observe(viewLifecycleOwner) { latLng ->
            when (latLng) {
                null -> {}
                else -> { googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, viewModel.zoomLevel)) }
            }
        }

        // No observer is added when servicePartners is null. Each list reuses markers found by
        // partner equality and creates the missing ones; for example, old {A, B} and new [B, C]
        // keep B, add C and remove A's marker.
        viewModel.servicePartners?.observe(viewLifecycleOwner) { places ->
            val previousMarkers = partnerMarkers
            partnerMarkers = places
                .map { place ->
                    var marker = partnerMarkers?.get(place)
                    if (marker == null) {
                        marker = googleMap.addMarker(viewModel.createPartnerMarkerOptions(place))
                    } else {
                        val widgetState = viewModel.widgetState.value
                        val isSelected = place == widgetState?.content as? ServicePartner
                        // A reused marker gets its icon refreshed by selection; the selected
                        // partner is also rebound into the dealer widget so it shows the new data.
                        marker.setIcon(BitmapDescriptorFactory.fromResource(viewModel.getPartnerIconRes(place, isSelected)))
                        if (isSelected) {
                            dealer_widget.bind(place)
                        }
                    }
                    // addMarker can return null; the !! turns that into an exception here.
                    marker!!
                        .apply {
                            tag = place
                        }
                        .let { place.to(it) }
                }
                .toMap()
            // Markers of partners missing from the new list are removed from the map.
            previousMarkers?.filterKeys { it !in places }?.values?.forEach { it.remove() }
        }

        search_list_widget.presenter.searchResults.observe(viewLifecycleOwner) { result ->
            onSearchResult(result)
        }

        // Passes whatever userMarkers holds right now; markers created later by the observer are
        // not passed by this call.
        viewModel.startPulseAnimations(context!!, userMarkers)
    }

    /**
     * Every partner marker is set back to unselected through the view model.
     */
    private fun updatePartnerMarkers() {
        partnerMarkers?.keys?.forEach { place ->
            val marker = partnerMarkers?.get(place) ?: return@forEach
            viewModel.setPartnerMarkerUnselected(place, marker)
        }
    }

    /**
     * Each branch hides the other widgets and shows the one matching the state. The camera is
     * centered 250 ms later, before the 300 ms padding adjustment posted by showWidgetWithData.
     */
    private fun onWidgetStateEvent(state: WidgetState?) {
        when (state) {
            WidgetState.PARKING_WIDGET_SHOWN -> {
                // The car marker icon switches to its parked variant only while the parking widget
                // is shown.
                updateLocationIcon(true)

                hideDealerWidget()
                hidePoiWidget()

                search_list_widget.hideWidgetWith()

                (state.content as? Parking)?.let { car ->
                    showParkingWidget(car)

                    Handler().postDelayed({ onCarSelected(car) }, 250)
                }
            }
            WidgetState.SERVICE_PARTNER_WIDGET_SHOWN -> {
                updateLocationIcon(false)

                hideParkingWidget()
                hidePoiWidget()

                search_list_widget.hideWidgetWith()

                (state.content as? ServicePartner)?.let { partner ->
                    showDealerWidget(partner)

                    Handler().postDelayed({ onPartnerSelected(partner) }, 250)
                }
            }
            WidgetState.MAP_SEARCH_RESULT_WIDGET_SHOWN -> {
                parking_widget.hideWidgetWith()
                dealer_widget.hideWidgetWith()
                hidePoiWidget()

                @Suppress("UNCHECKED_CAST")
                showSearchResults(state.content as? List<SearchResult>)
            }
            WidgetState.POI_SHOWN -> {
                updateLocationIcon(false)

                parking_widget.hideWidgetWith()
                dealer_widget.hideWidgetWith()
                hideSearchWidget()

                if (state.content is MapPlace) {
                    val place = state.content as MapPlace
                    showPoiWidget(state.content as MapPlace)

                    // A place with no location still shows the widget, but this return leaves the
                    // whole method without centering the camera.
                    val location = place.location ?: return
                    Handler().postDelayed({ onLocationSelected(location) }, 250)
                }
            }
            null, WidgetState.NONE -> {
                resetWidgets()
            }
        }
    }

    fun updateLocationIcon(isParked: Boolean) {
        // Does nothing until the car marker exists.
        locationMarker?.apply {
            setIcon(viewModel.getLastParkingMarkerIcon(isParked))
        }
    }

    private fun showParkingWidget(car: Parking) {
        parking_widget
            .showWidgetWithData(car) {
                // The location button is marked active whenever the parking widget is shown or
                // rebound.
                buttonLocation.isActivated = true
            }
    }

    private fun showDealerWidget(partner: ServicePartner) {

        dealer_widget.showWidgetWithData(partner) {
            // onShown runs right after show or bind. If partner markers are not loaded yet, the
            // selected icon is tried again 250 ms later, and skipped if the marker is still
            // missing.
            if (partnerMarkers == null) {
                Handler().postDelayed({
                    partnerMarkers?.get(partner)?.apply {
                        setIcon(BitmapDescriptorFactory
                            .fromResource(viewModel.getPartnerIconRes(partner, true)))
                    }
                }, 250)
            }
        }
    }

    private fun showSearchResults(results: List<SearchResult>?) {
        search_list_widget.showWidgetWithData(results)
    }

    private fun showPoiWidget(location: MapPlace) {
        poi_widget.showWidgetWithData(location)
    }

    private fun hidePoiWidget() {
        poi_widget.hideWidgetWith()
    }

    private fun hideParkingWidget() {
        parking_widget.hideWidgetWith {
            buttonLocation.isActivated = false
        }
    }

    private fun hideDealerWidget() {
        dealer_widget.hideWidgetWith {
            updatePartnerMarkers()
        }
    }

    private fun hideSearchWidget() {
        search_list_widget.hideWidgetWith()
    }

    private fun resetWidgets() {
        hideDealerWidget()
        hideParkingWidget()
        hideSearchWidget()
        hidePoiWidget()

        updateLocationIcon(false)

        // Moves the map padding back from a widget's height to zero bottom padding, keeping the
        // side inset.
        animateMapPadding(googleMap, 0, resources.getDimension(R.dimen.card_margin_start))
    }

    /**
     * Null data does nothing and skips onShown. A hidden widget is shown and the map padding
     * adjusted after 300 ms; a visible one is only rebound with the new data.
     */
    private fun <T> AnimatedSwipeWidget<T>.showWidgetWithData(data: T?, onShown: () -> Unit = {}) {
        data ?: return
        when {
            !ViewUtilsKt.isVisible(this) -> {
                show(data, context!!)
                Handler().postDelayed({ adjustMapPaddingForWidget(this) }, 300)
            }
            else -> bind(data)
        }
        onShown()
    }

    private fun AnimatedSwipeWidget<*>.hideWidgetWith(onHidden: () -> Unit = {}) {
        // onHidden runs right after hide is called, without waiting for any hide animation.
        hide(context!!)
        onHidden()
    }

    private fun onLocationSelected(location: Location) {
        viewModel.selectPlace(GeoExtensionsKt.locationToLatLng(location))
    }

    private fun onPoiClick(view: View) {
        (viewModel.widgetState.value?.content as? MapPlace)?.apply {
            // The place is sent only when checkVin reports true; otherwise the POI widget's send
            // button label is reset.
            guideInformViewModel.checkVin {
                when {
                    it -> {
                        AvaCarApp.getInstance().serviceManager.sendToVehicle(
                            this.toDestination(),
                            ServicePartnerGuideHandler()
                        )
                    }
                    else -> {
                        poi_widget?.setSendButtonLabel()
                    }
                }
            }
        }
    }

    private fun onPartnerSelected(partner: ServicePartner) {
        viewModel.selectPlace(GeoExtensionsKt.toLatLng(partner))
    }

    private fun onCarSelected(car: Parking) {
        viewModel.selectPlace(GeoExtensionsKt.carToLatLng(car))
    }

    private fun adjustMapPaddingForWidget(widget: AnimatedSwipeWidget<*>) {
        // Waits for layout so widget.height is measured. For example, a height of 600 px, a
        // card_margin_bottom of 48 px and density 3 give 600 + 48 - 45 = 603 px of bottom padding.
        ViewUtilsKt.doOnLayout(widget) {
            val dpHeight = ScreenMetrics.density * 15
            val widgetHeight = widget.height

            val startBottomPadding = widgetHeight + resources.getDimension(R.dimen.card_margin_bottom) - dpHeight

            animateMapPadding(googleMap, startBottomPadding.toInt(), resources.getDimension(R.dimen.card_margin_start))
        }
    }

    // Animates the map's bottom padding together with the FAB layout and fades the FABs when the widget covers most of the map
    private fun animateMapPadding(map: GoogleMap?, bottomPadding: Int, sidePadding: Float) {
        map ?: return
        val inset = ScreenMetrics.density * 5
        // Starts from the FAB layout's current bottom padding and ends at the target, over 500 ms
        // with a slight overshoot.
        val animator = ValueAnimator.ofInt(main_map_fab_layout.paddingBottom, bottomPadding)
        animator.duration = 500
        animator.interpolator = OvershootInterpolator(0.5f)
        animator.addUpdateListener { animation ->
            if (isAdded) {
                val value = animation.animatedValue as Int
                // The side padding is reduced by 5 dp; for example, sidePadding 48 at density 3
                // gives 33 px on each side.
                val horizontalPadding = (sidePadding - inset).toInt()
                map.setPadding(horizontalPadding, 0, horizontalPadding, value)
                main_map_fab_layout.setMargins(bottom = value)
                // Above 80% of the map view's height, each frame lowers the alpha by 0.5, so the
                // FABs are gone after two such frames; lower values restore full opacity.
                if (value.toDouble() >= mapView.height * 0.8) {
                    main_map_fab_layout.alpha = main_map_fab_layout.alpha - 0.5f
                } else {
                    main_map_fab_layout.alpha = 1f
                }
            } else {
                // Once the fragment is no longer added, the animation stops so it no longer
                // touches the map or views.
                animator.cancel()
            }
        }
        animator.start()
    }

    private fun onSearchResult(result: SearchResult?) {
        // The search UI is collapsed for every result, null included.
        resetSearch()

        result ?: return

        hideSearchWidget()

        val isServicePartner = result.isServicePartner
        when {
            isServicePartner -> {
                val servicePartner =  result.source as ServicePartner

                // A partner with no marker, including when no partner markers are loaded yet, is
                // handed to the view model first.
                if (partnerMarkers?.containsKey(servicePartner) != true) {
                    viewModel.addServicePartner(servicePartner)
                }
                // A partner is selected only if its marker exists at this point; otherwise nothing
                // is selected here.
                val marker = partnerMarkers?.get(servicePartner)
                when {
                    marker != null -> viewModel.selectServicePartner(servicePartner, marker)
                }
            }
            // Autocomplete predictions go to the view model, and results of any other kind are
            // ignored.
            result.isAutocompletePrediction -> viewModel.onSearchResultSelected(result)
        }
    }

    private fun setupSearchView(searchView: SearchView) {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false keeps SearchView's default submit handling.
            override fun onQueryTextSubmit(query: String): Boolean {
                viewModel.searchLocation(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                when {
                    // Every non-empty change starts a search; clearing the text starts none.
                    !TextUtils.isEmpty(newText) -> {
                        viewModel.searchLocation(newText)
                    }
                }
                return true
            }
        })

        // Closing resets all widgets; returning false keeps SearchView's default
        // clear-and-collapse behavior.
        searchView.setOnCloseListener { onSearchClose() }
    }

    private fun onSearchClose(): Boolean {
        resetWidgets()
        return false
    }

    private fun onGuideToggled(event: ConsumableValue<Boolean>) {
        // A null from consume() is ignored; any other value reruns setupUpButton.
        when (event.consume()) {
            null -> {
            }
            else -> {
                setupUpButton()
            }
        }
    }

    private fun onGuideStateChanged(event: ConsumableValue<Boolean>) {
        // Uses the same consume-then-setupUpButton handling as onGuideToggled, for the VIN-check
        // event.
        when (event.consume()) {
            null -> {
            }
            else -> {
                setupUpButton()
            }
        }
    }

    private fun Bundle.getIsVehicleOnline(): Boolean {
        // Both extensions parse navigation arguments from the bundle with MainMapFragmentArgs.
        return MainMapFragmentArgs.fromBundle(this).fromOnline
    }

    private fun Bundle.getVehicleId(): Long {
        return MainMapFragmentArgs.fromBundle(this).longArgument
    }

    private fun onDialogOk(dialog: DialogInterface, which: Int) {
        // The dialog's OK button only writes a debug log.
        VwcLogger.debug("Test", "OK")
    }

    private fun onLocationFabClick(view: View) {
        viewModel.centerOnCar()
    }

    private fun onMapClick(mapLocation: LatLng) {
        viewModel.onMapClicked()
    }

    private fun onMapLongClick(mapLocation: LatLng) {
        viewModel.onMapLongClicked(mapLocation)
    }

    private fun onRecenterClick(view: View) {
        viewModel.resetMapToUserPosition()
    }

    private fun onSearchMenuClick(menuItem: MenuItem): Boolean {
        showAddress()
        return true
    }

    private fun resetSearch() {
        MenuAction.SEARCH.apply {
            (getActionView() as? SearchView)?.apply {
                // Clears the query without submitting it, removes focus, iconifies the view and
                // collapses the action.
                setQuery("", false)
                clearFocus()
                isIconified = true
            }
            collapseActionView()
        }
    }

    private fun showAddress() {
        val latLng = viewModel.carPosition.value
        // Only a known car position opens navigation; null or exactly (0.0, 0.0) shows the
        // non-cancelable dialog instead.
        if (latLng != null && (latLng.latitude != 0.0 || latLng.longitude != 0.0)) {
            activity!!.openNavigation(
                latLng.latitude,
                latLng.longitude
            )
            return
        }

        DialogBuilder(requireActivity())
            .setTitle(getString(R.string.no_address))
            .setMessage(getString(R.string.address_not_loaded))
            .setIcon(R.drawable.menu_location)
            .setCancelable(false)
            .setPositiveButton(R.string.OK, this@MainMapFragment::onDialogOk)
            .show()
    }

    /**
     * This is the checkVin callback for the dealer slider: true sends the partner as a place to
     * the vehicle, and false resets the slider if the view still exists.
     */
    private inner class ServicePartnerGuideSetup(private val partner: ServicePartner) : (Boolean) -> Unit {
        override fun invoke(allValid: Boolean) {
            when {
                allValid -> {
                    AvaCarApp.getInstance().serviceManager.sendToVehicle(
                        GeoExtensionsKt.toPlaceModel(partner),
                        SlideViewUpdater()
                    )
                }
                else -> {
                    if (view != null) dealer_widget.setupSlider()
                }
            }
        }
    }

    private inner class SlideViewUpdater : (Resource<SendToVehicleResponse>) -> Unit {
        /**
         * Posts through the activity, so nothing happens once the activity is gone; it also skips
         * the update when the view is destroyed. Each response sets the slider's secondary text.
         */
        override fun invoke(result: Resource<SendToVehicleResponse>) {
            activity?.runOnUiThread {
                if (view != null) {
                    dealer_widget.findViewById<SlideView?>(R.id.locationSlider)?.findViewById<VWTypeFaceTextView?>(R.id.secondaryText)?.setText(R.string.gi_send_to_vehicle_success)
                }
            }
        }
    }

    private inner class ServicePartnerGuideHandler : (Resource<SendToVehicleResponse>) -> Unit {
        /**
         * Posts the send button's label change through the activity to the UI thread; nothing runs
         * if the activity is gone.
         */
        override fun invoke(result: Resource<SendToVehicleResponse>) {
            activity?.runOnUiThread {
                poi_widget.findViewById<VWTypeFaceButton?>(R.id.sendButton)?.setText(R.string.gi_send_to_vehicle_success)
            }
        }
    }
}
