/*
 * Shows the current vehicle's last parking place as a dashboard widget, switching between three
 * states each time the view model's currentVehicle value changes. A null value shows the empty
 * layout with an action that calls ConnectLauncher. A value without location shows the no-parking
 * layout with an action that opens system location settings. A located value shows a static map
 * with a marker plus an address subtitle. Each state shows exactly one of two ConstraintLayouts
 * and one FrameLayout, and replaces clickListener, which onActionClicked forwards to.
 */
package app.core

import de.daldazo.vwconnect.R.id as ResourceIds
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Parking
import de.daldazo.vwconnect.R

class LastParkingWidgetFragment : WidgetFragment(WidgetType.PARKING) {

    private lateinit var parkingViewModel: CurrentVehicleViewModel
    /**
     * Null until the first state is shown, so a click on the action before then does nothing.
     */
    private var clickListener: View.OnClickListener? = null
    /**
     * Key under which MapFragmentManager tracks this widget's map fragment.
     */
    private val tagName: String = LastParkingWidgetFragment::class.java.simpleName

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        inflateView(R.layout.layout_widget_last_parking)
        // The header is hidden and the subtitle cleared here, and each of the three states then
        // sets its own subtitle.
        setHeaderVisible(false)
        setTitleRes(R.string.last_parking)
        setSubtitle("")
        listener = AnalyticsEvent.Listener.WIDGET_PARKING

        parkingViewModel = ViewModelProviders.of(this).get(CurrentVehicleViewModel::class.java).apply {
            // Observed with viewLifecycleOwner, so state changes arrive only while the fragment's
            // view exists, which the !! lookups below rely on.
            currentVehicle.observe(viewLifecycleOwner) { parking ->
                onParkingChanged(parking)
            }
        }
    }

    override fun onActionClicked(v: View) {
        clickListener?.onClick(v)
    }

    private fun showEmptyState() {
        // Each lookup throws if the view is gone or the id is not in the inflated layout.
        view?.findViewById<ConstraintLayout>(ResourceIds.resourceId2131363066)!!.visibility = View.VISIBLE
        setActionVisibility(View.VISIBLE)
        view?.findViewById<ConstraintLayout>(ResourceIds.resourceId2131363067)!!.visibility = View.GONE
        view?.findViewById<FrameLayout>(ResourceIds.resourceId2131363065)!!.visibility = View.GONE
    }

    private fun showNoParkingState() {
        view?.findViewById<ConstraintLayout>(ResourceIds.resourceId2131363067)!!.visibility = View.VISIBLE
        setActionVisibility(View.GONE)
        view?.findViewById<ConstraintLayout>(ResourceIds.resourceId2131363066)!!.visibility = View.GONE
        view?.findViewById<FrameLayout>(ResourceIds.resourceId2131363065)!!.visibility = View.GONE
    }

    private fun showMissingDataState() {
        setActionVisibility(View.VISIBLE)
        clickListener = View.OnClickListener { openGpsSettingsFromCta(it) }
        setSubtitleRes(R.string.dataplug_missing_header)
        showEmptyState()
    }

    private fun showCheckGpsState() {
        clickListener = View.OnClickListener { openLocationSettings(it) }
        setSubtitleRes(R.string.widget_cta_check_gps)
        showNoParkingState()
        // This must come after showNoParkingState, which hides the action; this order leaves it
        // visible.
        setActionVisibility(View.VISIBLE)
    }

    private fun navigateToMainMap(view: View) {
        findNavController().navigate(NavActions.mainMap().apply {
            setShowParking(true)
        })
    }

    private fun showParkingMap(parking: Parking) {
        view?.findViewById<ConstraintLayout>(ResourceIds.resourceId2131363067)!!.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(ResourceIds.resourceId2131363066)!!.visibility = View.GONE
        setActionVisibility(View.GONE)
        view?.findViewById<FrameLayout>(ResourceIds.resourceId2131363065)!!.visibility = View.VISIBLE

        // Places the map fragment in the holder; the check below configures the map only if the
        // fragment registered under tagName sits in that holder.
        MapFragmentManager.setActiveMapFragmentById(tagName, childFragmentManager, R.id.last_parking_widget_map_fragment_holder)

        if (MapFragmentManager.getMapFragment(tagName)?.id == R.id.last_parking_widget_map_fragment_holder) {
            (MapFragmentManager.getMapFragment(tagName) as SupportMapFragment).getMapAsync { map ->
                configureMap(parking, map)
            }
        }
        // Runs right away, without waiting for the asynchronous map callback, and sets the click
        // action to open the main map.
        updateAddress(parking)
    }

    private fun configureMap(parking: Parking, map: GoogleMap) {
        MapFragmentManager.getMapFragment(tagName)?.view?.let { setMapHeight(it) }
        // The location dot and all gestures are turned off, so the map is a fixed preview.
        map.isMyLocationEnabled = false
        map.uiSettings.setAllGesturesEnabled(false)
        PlacesService.INSTANCE.applyMapStyle(map)
        val parkingLatLng = LatLng(parking.latitude, parking.longitude)
        TripRouteMapper.showMapWithFallback(
            map,
            context,
            parkingLatLng,
            view?.findViewById(ResourceIds.resourceId2131363067),
            ::removeMapFragment
        )

        val markerOptions: MarkerOptions = MarkerOptions()
            .anchor(0.5f, 0.5f)
            .position(parkingLatLng)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.lastparkingplace_unselected))
        map.addMarker(markerOptions)
    }

    private fun setMapHeight(view: View) {
        // getDimension returns pixels as a float, and toInt truncates it, so 180.75 becomes 180.
        val height = (view.resources.getDimension(R.dimen.widget_height_m)).toInt()
        view.layoutParams.height = height
    }

    private fun removeMapFragment() {
        MapFragmentManager.pauseMapReadyIfAdded(tagName)
    }

    private fun updateAddress(parking: Parking) {
        val address = parking.formatAddress(false)

        // Checked first, so a null location shows the no-GPS text even when a formatted address
        // exists.
        if (TripRouteMapper.isNullLocation(parking.longitude, parking.latitude)) {
            setSubtitle(context!!.getString(R.string.address_loading_no_gps))
        } else if (address.isNotEmpty()) {
            setSubtitle(ParkingAddressLoader.formatAddress(address, true, parking, context!!))
        } else if (NetworkUtils.isNetworkAvailable(context)) {
            // The loader runs on the app executor and receives the TextView, and the same TextView
            // is given the loading text right away.
            ParkingAddressLoader(parking, view?.findViewById(ResourceIds.resourceId2131364696), context!!, true).executeOnExecutor(AvaCarApp.getInstance().executor)
            view?.findViewById<TextView>(ResourceIds.resourceId2131364696)!!.setText(context!!.getString(R.string.address_is_loading))
        } else {
            setSubtitle(context!!.getString(R.string.address_not_loaded))
        }
        // Set after every branch, so the action opens the main map with showParking on.
        clickListener = View.OnClickListener { navigateToMainMap(it) }
    }

    private fun onParkingChanged(parking: Parking?) {
        if (parking == null) {
            showMissingDataState()
        } else if (parking.hasLocation) {
            showParkingMap(parking)
        } else {
            showCheckGpsState()
        }
    }

    private fun openLocationSettings(view: View) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivity(intent)
    }

    private fun openGpsSettingsFromCta(view: View) {
        // Builds no intent itself; it launches ConnectLauncher with the fragment's context, which
        // the !! requires to be attached.
        ConnectLauncher.Companion.launch(context!!)
    }
}
