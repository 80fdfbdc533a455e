/*
 * Shows the details of one map place in a swipeable overlay driven by its own place view model. It
 * observes only the view model's visibility. When the state becomes PLACE_SHOWN, it reads the
 * current place from the view model, fills in distance, name, address, opening hours and the send
 * button, and then becomes visible. The send-to-car button appears only while the guide-inform
 * controller reports that a guide inform is set. Click listeners set on the overlay go to that
 * button instead of to the overlay itself.
 */
package de.daldazo.weconnect.ui.custom_views.map_overlays

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.core.AnimatedSwipeWidget
import app.core.GuideInformController
import app.core.LocationHelper
import app.core.MapPlace
import app.core.PlaceViewModel
import app.core.PlaceViewModel.PlaceVisibility
import app.core.UnitFormatter
import app.core.GeoExtensionsKt
import app.core.observe
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

class POIOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AnimatedSwipeWidget<MapPlace>(R.layout.widget_poi, context, attrs, defStyleAttr) {

    private val viewModel = PlaceViewModel()

    init {
        viewModel.visibility.observe { onViewStateChanged(this, it) }
    }

    /**
     * Called again for every shown place, so each field is overwritten or cleared and no text from
     * the previous place remains. The one exception is the availability text, which is only hidden
     * when the place has no opening hours.
     */
    private fun bindPlace(place: MapPlace) {
        setSendButtonLabel()
        // The distance is measured from the current location, and the unit comes from the
        // formatter's unit resource. A place without a location gets both fields blanked.
        if (place.location != null) {
            findViewById<VWTypeFaceTextView>(R.id.remainingDistance).text = LocationHelper.formatDistanceToCurrent(AvaCarApp.getInstance(),  GeoExtensionsKt.locationToLatLng(place.location!!))
            findViewById<VWTypeFaceTextView>(R.id.remainingDistanceUnit).setText(UnitFormatter.distanceUnitRes())
        } else {
            findViewById<VWTypeFaceTextView>(R.id.remainingDistance).text = ""
            findViewById<VWTypeFaceTextView>(R.id.remainingDistanceUnit).text = ""
        }

        // A nearby place gets a fixed headline in place of its name, and its address is prefixed
        // with the nearby string and a space.
        if (place.isNearby) {
            findViewById<VWTypeFaceTextView>(R.id.placeName).setText(R.string.gi_address_marker_headline)
            findViewById<VWTypeFaceTextView>(R.id.placeAddress).text =
                context.getString(R.string.gi_address_marker_nearby) + " " + place.address
        } else {
            findViewById<VWTypeFaceTextView>(R.id.placeName).text = place.name
            findViewById<VWTypeFaceTextView>(R.id.placeAddress).text = place.address
        }

        // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift between
        // places with and without hours.
        findViewById<VWTypeFaceTextView>(R.id.placeAvailability).visibility =
            if (place.hasOpeningHours) View.VISIBLE else View.INVISIBLE

        if (place.hasOpeningHours) {
            val openingHours = place.openingHours
            // The pair's first value marks the place as open, and its second is optional hours
            // text. Empty or null text just shows "open".
            if (openingHours.first) {
                if (openingHours.second.isNullOrEmpty()) {
                    findViewById<VWTypeFaceTextView>(R.id.placeAvailability).setText(R.string.gi_address_marker_storeopen)
                } else {
                    // The two parts around ':' are the format arguments; anything unparsable falls back to "open"
                    val availabilityText = try {
                        // Text without ':' gives one part, so parts[1] throws and the fallback
                        // applies. With "a:b:c" only "a" and "b" are used.
                        val parts = openingHours.second.split(":", ignoreCase = false)
                        resources.getString(R.string.gi_address_marker_openinghours, parts[0], parts[1])
                    } catch (e: Exception) {
                        resources.getString(R.string.gi_address_marker_storeopen)
                    }
                    findViewById<VWTypeFaceTextView>(R.id.placeAvailability).text = availabilityText
                }
            } else {
                findViewById<VWTypeFaceTextView>(R.id.placeAvailability).setText(R.string.gi_address_marker_storeclosed)
            }
        }

        // The controller is read only at bind time, so the button keeps this visibility until the
        // next place is shown.
        if (GuideInformController.getInstance().isGuideInformSet()){
            findViewById<VWTypeFaceButton>(R.id.sendToCar).visibility = View.VISIBLE
        } else {
            findViewById<VWTypeFaceButton>(R.id.sendToCar).visibility = View.GONE
        }
    }

    /**
     * Also runs at the start of every bind, so the button label is reset to the send-to-vehicle
     * string each time.
     */
    fun setSendButtonLabel() {
        findViewById<VWTypeFaceButton>(R.id.sendToCar).setText(R.string.gi_send_to_vehicle)
    }

    companion object {
        @JvmStatic
        private fun onViewStateChanged(overlay: POIOverlay, state: PlaceVisibility?) {
            when (state) {
                // PLACE_SHOWN needs placeDataLive to hold a value, or the non-null assertion throws.
                // Showing a place makes the overlay visible again. Other states leave the overlay as it is.
                PlaceVisibility.PLACE_SHOWN -> {
                    overlay.bindPlace(overlay.viewModel.placeDataLive.value!!)
                    overlay.visibility = View.VISIBLE
                }
                PlaceVisibility.NOT_SHOWN -> overlay.visibility = View.GONE
                else -> Unit
            }
        }
    }

    override val presenter get() = viewModel

    /**
     * Clicks on the overlay body trigger nothing; only the send button gets the listener, and
     * passing null clears it.
     */
    override fun setOnClickListener(onClickListener: OnClickListener?) {
        findViewById<VWTypeFaceButton>(R.id.sendToCar).setOnClickListener(onClickListener)
    }
}
