package app.core

import android.location.Address
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place

/**
 * The place the map's POI widget shows: a Places API place, or the address found for a point
 * picked on the map (isNearby: the widget then says "near" that address).
 */
class MapPlace private constructor(
    private val geoAddress: Address?,
    private val place: Place?,
    val location: Location?,
    val isNearby: Boolean
) {
    constructor(place: Place) : this(null, place, place.location?.let { GeoExtensionsKt.toLocation(it) }, false)

    constructor(address: Address, point: LatLng) : this(address, null, GeoExtensionsKt.toLocation(point), true)

    val name: String?
        get() = place?.displayName ?: geoAddress?.featureName

    val address: String?
        get() = place?.formattedAddress ?: geoAddress?.let { GeoExtensionsKt.getFirstAddressLine(it) }

    val hasOpeningHours: Boolean
        get() = place?.openingHours != null

    /** Open now, and today's closing time text (see GeoExtensionsKt.getOpeningStatus). */
    val openingHours: Pair<Boolean, String>
        get() = place?.let { GeoExtensionsKt.getOpeningStatus(it) } ?: Pair(false, "")

    /** The destination guide & inform sends to the active vehicle. */
    fun toDestination(): GuideDestination {
        geoAddress?.let { return GeoExtensionsKt.addressToPlaceModel(it) }
        fun component(type: String) =
            place?.addressComponents?.asList()?.firstOrNull { type in it.types }?.name.orEmpty()
        return GuideDestination(
            vin = ActiveVehicleManager.ensureCurrentVehicle().vin,
            name = name.orEmpty(),
            latitude = location?.latitude ?: 0.0,
            longitude = location?.longitude ?: 0.0,
            address = GuideDestination.DestinationAddress(
                street = component("route"),
                houseNumber = component("street_number"),
                postalCode = component("postal_code"),
                city = component("locality"),
                country = component("country")
            )
        )
    }
}
