/*
 * Holds the main map's state as LiveData for the map screen to observe: the positions of the user,
 * the parked car and a picked place, the camera target, the listed service partners and which
 * widget is open. initialize fills in the car and user positions and the favourite partner, and
 * the marker builders then read those values. User actions such as taps, swipes, long presses and
 * searches change the widget state through show. Places lookups answer through callbacks or a
 * background thread and post their results, while the other setters write values directly.
 */
package app.core

import android.animation.ValueAnimator
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import de.daldazo.avacar.model.car.Parking
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R

/**
 * State of the main map: the user's, the car's (last parking) and a picked place's positions, the
 * service partners shown, where the camera goes, and which widget (parking, partner, search
 * results, place) is open with what content.
 */
class MainMapViewModel : ViewModel() {

    /** The open widget; content is what it shows (Parking, ServicePartner, List<SearchResult>, MapPlace). */
    enum class WidgetState {
        NONE, PARKING_WIDGET_SHOWN, SERVICE_PARTNER_WIDGET_SHOWN, MAP_SEARCH_RESULT_WIDGET_SHOWN, POI_SHOWN;

        /**
         * content lives on the enum constant itself, so every instance of this view model shares
         * it, and it holds whatever show last stored for that state.
         */
        var content: Any? = null
    }

    val widgetState = MutableLiveData(WidgetState.NONE)
    val userPosition = MutableLiveData<LatLng?>()
    val carPosition = MutableLiveData<LatLng?>()
    val poiLatLng = MutableLiveData<LatLng?>()
    val mapPosition = MutableLiveData<LatLng?>()
    private val partners = MutableLiveData<List<ServicePartner>>(emptyList())
    val servicePartners: LiveData<List<ServicePartner>>? = partners
    val zoomLevel = 15f

    private var parking: Parking? = null
    private var poi: MapPlace? = null
    private var pulse: ValueAnimator? = null

    /**
     * Closes the open widget; true when there was one (the back key is then used up).
     */
    val isDismissWidget: Boolean
        get() {
            val open = widgetState.value != null && widgetState.value != WidgetState.NONE
            if (open) show(WidgetState.NONE, null)
            return open
        }

    private fun show(state: WidgetState, content: Any?) {
        // The content is set before posting, so an observer reacting to the state already finds
        // it. postValue lets this run from any thread, and when several posts come before
        // delivery, observers get only the last.
        state.content = content
        widgetState.postValue(state)
    }

    /**
     * Loads the vehicle's last parking and favourite partner and the user's last position; a
     * shared text's search result is shown as a place.
     */
    fun initialize(context: Context, vehicleId: Long?, isVehicleOnline: Boolean?, searchResult: SearchResult?) {
        val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
        parking = AvaCarDatabase.getInstance().chargingDao.getParking(vehicle)
        // Setting .value must happen on the main thread; a vehicle with no parking row leaves
        // carPosition null.
        carPosition.value = parking?.let { GeoExtensionsKt.carToLatLng(it) }
        userPosition.value = ServiceController.currentLocation?.let { GeoExtensionsKt.locationToLatLng(it) }
        (ServicePartnerDao.getInstance().findServicePartner(vehicle.favouriteServicePartnerId) as? ServicePartner)?.let { addServicePartner(it) }
        // A search result passed in from a shared text opens at once, handled as
        // onSearchResultSelected decides.
        searchResult?.let { onSearchResultSelected(it) }
    }

    fun addServicePartner(partner: ServicePartner) {
        val list = partners.value.orEmpty()
        // A new list is assigned instead of changing the old one, so observers are notified; a
        // partner already in the list (by equals) is skipped.
        if (!list.contains(partner)) partners.value = list + partner
    }

    fun createUserPositionMarkers(context: Context): List<MarkerOptions>? =
        userPosition.value?.let { listOf(MarkerOptions().position(it).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.menu_location))) }

    /**
     * carPosition must be set before this call, since !! throws when the car has no position;
     * createPoiMarkerOptions needs poiLatLng in the same way.
     */
    fun createParkingMarkerOptions(): MarkerOptions =
        MarkerOptions().position(carPosition.value!!).icon(getLastParkingMarkerIcon(false))

    fun createPoiMarkerOptions(): MarkerOptions = MarkerOptions().position(poiLatLng.value!!)

    fun createPartnerMarkerOptions(partner: ServicePartner): MarkerOptions =
        MarkerOptions().position(GeoExtensionsKt.toLatLng(partner)).icon(BitmapDescriptorFactory.fromResource(getPartnerIconRes(partner, false)))

    /** The partner's pin, with a heart when it is the vehicle's partner, big when selected. */
    fun getPartnerIconRes(partner: ServicePartner, selected: Boolean): Int {
        val carPartner = GeoExtensionsKt.isSameAsCar(partner)
        // Example: the vehicle's own partner gives vw_location_heart_cyan when not selected and
        // vw_location_heart_big when selected.
        return if (selected) {
            if (carPartner) R.drawable.vw_location_heart_big else R.drawable.vw_location_big
        } else {
            if (carPartner) R.drawable.vw_location_heart_cyan else R.drawable.vw_location_cyan
        }
    }

    fun getLastParkingMarkerIcon(isParked: Boolean): BitmapDescriptor =
        BitmapDescriptorFactory.fromResource(if (isParked) R.drawable.trips_end else R.drawable.menu_location)

    fun showParkingWidget() = show(WidgetState.PARKING_WIDGET_SHOWN, parking)

    fun showPoi() = show(WidgetState.POI_SHOWN, poi)

    fun selectServicePartner(partner: ServicePartner, marker: Marker) {
        marker.setIcon(BitmapDescriptorFactory.fromResource(getPartnerIconRes(partner, true)))
        show(WidgetState.SERVICE_PARTNER_WIDGET_SHOWN, partner)
    }

    fun setPartnerMarkerUnselected(partner: ServicePartner, marker: Marker) {
        marker.setIcon(BitmapDescriptorFactory.fromResource(getPartnerIconRes(partner, false)))
    }

    fun selectPlace(latLng: LatLng) {
        mapPosition.value = latLng
    }

    fun centerOnCar() {
        // The parking widget opens even without a car position; only the camera move is skipped.
        carPosition.value?.let { mapPosition.value = it }
        showParkingWidget()
    }

    fun recenterOnUser() {
        userPosition.value?.let { mapPosition.value = it }
    }

    fun resetMapToUserPosition() {
        show(WidgetState.NONE, null)
        recenterOnUser()
    }

    fun onMapClicked() = show(WidgetState.NONE, null)

    /** Swiping a widget down closes it. */
    fun onSwipeDirection(direction: de.daldazo.weconnect.ui.utils.SwipeTouchListener.SwipeDirection) {
        if (direction == de.daldazo.weconnect.ui.utils.SwipeTouchListener.SwipeDirection.DOWN) show(WidgetState.NONE, null)
    }

    /** A long press picks the point: its address becomes the shown place. */
    fun onMapLongClicked(latLng: LatLng) {
        // This runs on a new thread, which is why showPlace only posts values. When no address is
        // found, the place uses PlaceLookup.defaultAddress.
        Thread {
            val address = PlacesService.INSTANCE.reverseGeocode(latLng) ?: PlaceLookup.defaultAddress()
            showPlace(MapPlace(address, latLng), latLng)
        }.start()
    }

    private fun showPlace(place: MapPlace, latLng: LatLng?) {
        poi = place
        poiLatLng.postValue(latLng)
        show(WidgetState.POI_SHOWN, place)
    }

    /** Place search: the predictions are listed in the search result widget. */
    fun searchLocation(query: String) {
        // An error is only logged, and the widget stays as it was.
        PlacesService.INSTANCE.autocomplete(query, { predictions ->
            show(WidgetState.MAP_SEARCH_RESULT_WIDGET_SHOWN, predictions.map { SearchResult(it) })
        }, { e -> VwcLogger.logThrowable(e) })
    }

    fun onSearchResultSelected(result: SearchResult) {
        // Three source types are handled. A prediction is resolved to a full place by its id
        // before it is shown, and an Address is shown directly. A ServicePartner is only added to
        // the partner list, with no widget opened. Any other type does nothing.
        when (val source = result.source) {
            is com.google.android.libraries.places.api.model.AutocompletePrediction ->
                PlacesService.INSTANCE.fetchPlace(source.placeId, { place ->
                    showPlace(MapPlace(place), place.location)
                }, { e -> VwcLogger.logThrowable(e) })
            is android.location.Address -> {
                val latLng = LatLng(source.latitude, source.longitude)
                showPlace(MapPlace(source, latLng), latLng)
            }
            is ServicePartner -> addServicePartner(source)
        }
    }

    /** The user's position markers pulse while the map is shown. */
    fun startPulseAnimations(context: Context, markers: List<Marker>?) {
        // Any running pulse is stopped first, so two animators never drive the same markers; a
        // null or empty list leaves none running.
        pulse?.cancel()
        if (markers.isNullOrEmpty()) return
        // Alpha runs from 1 to 0.4 in 1000 ms and back, one full pulse every 2 s, until clear or
        // the next call cancels it.
        pulse = ValueAnimator.ofFloat(1f, 0.4f).apply {
            duration = 1000L
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { a -> markers.forEach { it.alpha = a.animatedValue as Float } }
            start()
        }
    }

    fun clear() {
        pulse?.cancel()
        pulse = null
    }
}
