/*
 * Shows the most recent trip on the home screen, taking the trip reported by the car when there is
 * one and the locally recorded current trip otherwise. Four LiveData observers on
 * LastTripViewModel drive the content: trip changes go to updateContent for header text or a
 * placeholder message, and measurement changes go to showMapFragment, which draws the route into a
 * map fragment that MapFragmentManager tracks under tagName. The widget switches between a
 * tutorial layout, a no-trip message layout and the map holder. Clicks are routed by trip state,
 * and onDestroyView releases the map fragment.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.connectivity.ConnectionState
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.language.Language
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.MainActivity

class LastTripWidget : WidgetFragment(WidgetType.LAST_TRIP) {

    /**
     * Assigned in onViewCreated, so it must not be read from code that runs before the view is
     * created.
     */
    lateinit var viewModel: LastTripViewModel
    /**
     * Scoped to the activity, so other fragments of the same activity get this instance; assigned
     * only when activity is non-null in onCreateView.
     */
    lateinit var tripViewModel: SharedTripViewModel
    /**
     * Key under which MapFragmentManager tracks this widget's map fragment; it is used to place,
     * look up, pause and remove the map.
     */
    private val tagName = LastTripWidget::class.java.simpleName

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the map fragment registered under tagName; showMapFragment registers it again
        // when a new view draws a route.
        MapFragmentManager.removeMapFragment(tagName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates the widget frame; the !! assumes it always returns a view.
        val v = super.onCreateView(inflater, container, savedInstanceState)!!
        this.container = v.findViewById(R.id.widget_content_container)

        activity?.let {
            tripViewModel = ViewModelProviders.of(it).get(SharedTripViewModel::class.java)
        }

        // attachToRoot is true, so the trip layout is added straight into the content container.
        inflater.inflate(R.layout.layout_widget_content_last_trip, this.container, true)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, unlike tripViewModel, which is shared through the activity.
        viewModel = ViewModelProviders.of(this).get(LastTripViewModel::class.java)

        setHeaderIconRes(R.drawable.trips_duration)

        listener = AnalyticsEvent.Listener.WIDGET_LAST_TRIP

        viewModel.currentTrip?.observe(viewLifecycleOwner, Observer {
            // A trip from the car takes precedence, so changes to the local trip are ignored while
            // one exists; the tripFromCar observer refreshes the content instead.
            if (viewModel.tripFromCar?.value != null) return@Observer
            updateContent()
        })

        // Draws the map for a finished local trip only; while the local trip is active,
        // measurement updates change nothing here.
        viewModel.currentTripMeasurements?.observe(viewLifecycleOwner, Observer { currentTripMeasurements ->

            if (viewModel.tripFromCar?.value != null) return@Observer
            viewModel.currentTrip?.value?.let { trip ->

                if (!trip.isActive) {
                    setHeaderVisibility(View.VISIBLE)
                    // Without usable route points the tutorial replaces the map, so the widget
                    // never shows an empty map.
                    if (TripRouteMapper.hasUsablePoints(currentTripMeasurements)) {

                        currentTripMeasurements?.let {
                            showMapFragment(viewModel.currentTrip?.value!!, it)

                            view.findViewById<ConstraintLayout>(R.id.widget_tripstart_Layout).visibility = View.GONE
                            view.findViewById<ConstraintLayout>(R.id.widget_no_car_trip_Layout).visibility = View.GONE
                            setActionVisibility(View.VISIBLE)
                            view.findViewById<FrameLayout>(R.id.last_trip_widget_map_fragment_holder).visibility = View.VISIBLE
                            setActionVisibility(View.GONE)
                        }
                    } else {
                        showTutorial()
                    }
                }
            }
        })

        viewModel.tripFromCar?.observe(viewLifecycleOwner, Observer {
            updateContent()
        })

        // Draws the car's trip only while it is active; measurements of a finished car trip are
        // not drawn by this observer.
        viewModel.lastTripMeasurements?.observe(viewLifecycleOwner, Observer { measurements ->
            viewModel.tripFromCar?.value?.let { trip ->
                if (trip.isActive) {
                    setTitleRes(R.string.active_trip)
                    setSubtitleRes(R.string.finish_trip)

                    measurements?.let {
                        // An end time of -1 is replaced by the first measurement's timestamp, so
                        // the subheader has an end. This mutates the Trip object held in the
                        // LiveData.
                        if (trip.endTime == -1L && !measurements.isEmpty()) {
                            trip.endTime = measurements.first().timestamp
                        }
                        val headerLine = TripTextFormatter.createTripSubHeaderLine(trip, context)
                        // The formatter's text is split at the newline: the first line becomes the
                        // value and the second becomes the subline. A single-line result leaves
                        // both unchanged.
                        val lines = headerLine.split("\n")
                        if (lines.size > 1) {
                            setValue(lines[0])
                            setHeaderSubline(lines[1])
                        }
                        setLabelVisibility(View.VISIBLE)
                        showMapFragment(trip, measurements)

                        view.findViewById<ConstraintLayout>(R.id.widget_tripstart_Layout).visibility = View.GONE
                        view.findViewById<ConstraintLayout>(R.id.widget_no_car_trip_Layout).visibility = View.GONE
                        setActionVisibility(View.VISIBLE)
                        view.findViewById<FrameLayout>(R.id.last_trip_widget_map_fragment_holder).visibility = View.VISIBLE
                        setActionVisibility(View.GONE)
                    }

                }
            }
        })
    }

    override fun onActionClicked(v: View) {
        // Same precedence as updateContent: the car's trip first, then the local one.
        val displayTrip = viewModel.tripFromCar?.value ?: viewModel.currentTrip?.value
        if (displayTrip == null) {
            // With dongle and Bluetooth both connected, the user is taken to the new-trip screen;
            // any other state starts the connection flow.
            if (CarConnectionManager.getConnectionState() == ConnectionState.BLUETOOTH_OK_DONGLE_OK) {
                NavHostFragment.findNavController(this).navigate(R.id.services_trips_new)
            } else {
                ConnectLauncher.launch(requireContext())
            }

        } else if (displayTrip.isActive) {
            // When automaticTripFinishMinutes is 0, a click on an active trip does nothing. The
            // cast and !! assume the widget is hosted in MainActivity with an intentHandler set.
            if (PreferenceStore.automaticTripFinishMinutes != 0) {
                val mainActivity = activity as MainActivity
                val connectionController = mainActivity.intentHandler!!.connectionController
                connectionController.askAboutPausedTrip(displayTrip, true)
            }
        } else {
            // The trip is published before navigating so the details screen can read it from the
            // shared model; isInitial drives both the loading indicator and manualDetail.
            tripViewModel.publishTrip(displayTrip)
            tripViewModel.setLoadingVisible(displayTrip.isInitial)
            tripViewModel.manualDetail = displayTrip.isInitial
            val navigateForward = MainNavHomeDirections.tripDetailsNew()
            NavHostFragment.findNavController(this).navigate(navigateForward)
        }
    }

    /**
     * Sets only texts and layout visibility; the route itself is drawn by the measurement
     * observers through showMapFragment.
     */
    private fun updateContent() {
        setTitle(WidgetType.LAST_TRIP.getTitle(context!!))

        val trip = viewModel.tripFromCar?.value ?: viewModel.currentTrip?.value

        setActionVisibility(View.VISIBLE)

        // Without a trip, the message depends on the connection. The not-connected branch returns
        // before setEnabledState, while the connected-but-no-trip branch falls through and enables
        // the widget.
        if (trip == null) {
            val connectionState = CarConnectionManager.getConnectionState()
            if (connectionState != ConnectionState.BLUETOOTH_OK_DONGLE_OK) {
                // no connected dataplug
                val labelText = getString(R.string.widget_last_trip_no_dataplug)
                val headerText = getString(R.string.dataplug_missing_header)
                showMessage(labelText, headerText)
                return
            } else {
                // connected, but no trip yet
                val labelText = getString(R.string.widget_last_trip_no_trip)
                val headerText = getString(R.string.title_section_Fahrten)
                showMessage(labelText, headerText)
            }
        } else {
            val active: Boolean = trip.isActive

            setHeaderVisibility(View.VISIBLE)

            // An active trip only sets the active header and the finish prompt, then returns, so
            // layout visibility and the enabled state stay as they were.
            if (active) {
                setTitleRes(R.string.active_trip)
                setSubtitleRes(R.string.finish_trip)
                return
            } else {
                view!!.findViewById<ConstraintLayout>(R.id.widget_tripstart_Layout).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.widget_no_car_trip_Layout).visibility = View.GONE
                setActionVisibility(View.VISIBLE)
                view!!.findViewById<FrameLayout>(R.id.last_trip_widget_map_fragment_holder).visibility = View.VISIBLE

                setSubtitleRes(R.string.triptutorial_support_start)

                // For German, the time unit string is appended after the headline; other languages
                // use the headline alone.
                val headerLine = if (AvaCarApp.getChosenLanguage() == Language.German) {
                    TripTextFormatter.createTripHeadline(trip) + " " + getString(R.string.pdf_trip_time_unit)
                } else {
                    TripTextFormatter.createTripHeadline(trip)
                }

                setValue(headerLine)
                // The subline shows the trip's formatted end time.
                setHeaderSubline(DateFormatter.formatEndTime(trip.endTime))
                setLabelVisibility(View.VISIBLE)
            }
        }
        setEnabledState(true)
    }

    /**
     * Hides the header and the map, shows the no-trip layout with labelText at its bottom, and
     * puts headerText into the subtitle.
     */
    private fun showMessage(labelText: String, headerText: String) {
        view!!.findViewById<ConstraintLayout>(R.id.widget_no_car_trip_Layout).visibility = View.VISIBLE

        setActionVisibility(View.VISIBLE)
        view!!.findViewById<ConstraintLayout>(R.id.widget_tripstart_Layout).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.last_trip_widget_map_fragment_holder).visibility = View.GONE

        setHeaderVisibility(View.GONE)

        val vwTypeface: VWTypeFaceTextView = view!!.findViewById(R.id.widget_no_car_trip_bottom_Text)
        vwTypeface.text = labelText

        setSubtitle(headerText)
    }

    private fun showMapFragment(trip: Trip, measurements: List<SmoothDriveMeasurement>) {
        // Asks the manager to place the map fragment tracked under tagName into this widget's
        // holder; drawing continues only if the fragment really ended up there.
        MapFragmentManager.setActiveMapFragmentById(tagName, childFragmentManager, R.id.last_trip_widget_map_fragment_holder)
        view!!.findViewById<FrameLayout>(R.id.last_trip_widget_map_fragment_holder).visibility = View.VISIBLE
        val fragment = MapFragmentManager.getMapFragment(tagName)

        // only draw when the map fragment sits in this widget's holder
        if (fragment?.id == R.id.last_trip_widget_map_fragment_holder) {
            // The cast fails if the fragment registered under tagName is not a SupportMapFragment.
            val mapFragment = MapFragmentManager.getMapFragment(tagName) as SupportMapFragment
            // The callback runs once the map is ready, possibly after the view is gone, which is
            // why the lookups inside use view?.
            mapFragment.getMapAsync { map ->
                try {
                    map.isMyLocationEnabled = false

                    PlacesService.INSTANCE.applyMapStyle(map)

                    // Sets the height of the map fragment's view from the widget_height_last_trip
                    // dimension.
                    MapFragmentManager.getMapFragment(tagName)?.view?.let {
                        applyWidgetHeight(it)
                    }

                    // Removes the route and marker from any earlier drawing before redrawing.
                    map.clear()

                    val mapView = view?.findViewById<RelativeLayout>(R.id.map_view)
                    mapView?.let {

                        // An active trip gets an animated route. A finished trip gets a flagged
                        // route plus a marker near the halfway distance.
                        if (trip.isActive) {
                            TripRouteMapper.animateTripRoute(map, measurements, trip, context, it.width, it.height, false, false, true)
                        } else {
                            TripRouteMapper.drawTripRouteFlagged(map, measurements, trip, context, it.width, it.height, true, true)
                            // the marker goes where half of the route distance is reached
                            var distances = doubleArrayOf()
                            // Segments run from point i to point i+1 for i below size - 2, so the
                            // last measurement is never a segment end. For example, 5 measurements
                            // give 3 segments: 0-1, 1-2 and 2-3. With fewer than 3 measurements no
                            // marker is placed.
                            if (measurements.size - 2 > 0) {
                                distances = DoubleArray(measurements.size - 2)
                            }
                            var traveledDistanceSum = 0.0
                            var currentPoint: LatLng? = null
                            val previousLocation = Location("custom")
                            val currentLocation = Location("custom")
                            var startOfLongestPause: SmoothDriveMeasurement? = null
                            if (measurements.size - 2 > 0) {
                                for (i in 0 until measurements.size - 2) {
                                    previousLocation.latitude = measurements[i].latitude
                                    previousLocation.longitude = measurements[i].longitude
                                    previousLocation.altitude = 0.0
                                    previousLocation.accuracy = 1f
                                    currentLocation.latitude = measurements[i + 1].latitude
                                    currentLocation.longitude = measurements[i + 1].longitude
                                    currentLocation.altitude = 0.0
                                    currentLocation.accuracy = 1f

                                    // A segment touching a null location keeps a distance of 0 and
                                    // adds nothing to the sum.
                                    if (!TripRouteMapper.isNullLocation(previousLocation.latitude, previousLocation.longitude)
                                        && !TripRouteMapper.isNullLocation(currentLocation.latitude, currentLocation.longitude)) {
                                        distances[i] = previousLocation.distanceTo(currentLocation).toDouble()
                                        traveledDistanceSum += distances[i]

                                        // The midpoint search runs only when the last segment is
                                        // valid. If that segment touches a null location,
                                        // startOfLongestPause stays null and no marker is added.
                                        if (i == measurements.size - 3) {
                                            val halfOfTravelledDistance = traveledDistanceSum / 2
                                            var microSum = 0.0
                                            // The marker keeps the end of the last segment whose
                                            // running sum is still below half. For example,
                                            // distances [100, 50, 150] sum to 300 with a half of
                                            // 150: j=0 gives 100 < 150, so measurements[1] is
                                            // chosen, and j=1 reaches 150, which is not below. If
                                            // the first segment alone reaches half, no marker is
                                            // set.
                                            for (j in distances.indices) {
                                                microSum += distances[j]
                                                if (microSum < halfOfTravelledDistance) {
                                                    startOfLongestPause = measurements[j + 1]
                                                }
                                            }
                                        }
                                    }
                                    // Reassigned on every pass, but only the value after the last
                                    // pass is used.
                                    currentPoint = startOfLongestPause?.let { point -> LatLng(point.latitude, point.longitude) }

                                }
                                if (currentPoint != null) {
                                    addTripMarker(map, currentPoint)
                                }
                            }
                        }
                    }

                    // With gestures off and no padding, the widget shows a static map.
                    map.uiSettings.setAllGesturesEnabled(false)
                    map.setPadding(0, 0, 0, 0)

                    // Once the map tiles have loaded, the manager may pause the map fragment.
                    map.setOnMapLoadedCallback { MapFragmentManager.pauseMapReadyIfAdded(tagName) }
                } catch (e: NullPointerException) {
                    VwcLog.trace(tagName, Log.getStackTraceString(e))
                }

            }
        }
    }

    /**
     * Shows the trip-start tutorial, hides the action and the other two layouts, and keeps the
     * header with the tutorial subtitle.
     */
    private fun showTutorial() {
        view!!.findViewById<ConstraintLayout>(R.id.widget_tripstart_Layout).visibility = View.VISIBLE

        setActionVisibility(View.GONE)
        view!!.findViewById<ConstraintLayout>(R.id.widget_no_car_trip_Layout).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.last_trip_widget_map_fragment_holder).visibility = View.GONE
        setHeaderVisibility(View.VISIBLE)

        setSubtitleRes(R.string.triptutorial_support_start)
    }

    private fun applyWidgetHeight(mapView: View) {
        val resources = mapView.resources
        val params = mapView.layoutParams
        params.height = resources.getDimension(R.dimen.widget_height_last_trip).toInt()
    }

    /**
     * The marker icon is a 1x1 scaled transparent bitmap with alpha 0, so only its info window
     * shows on the map. With the anchor at (0.5, 1), the window sits centred above the point.
     */
    private fun addTripMarker(googleMap: GoogleMap, tripMarker: LatLng) {
        val invisibleMarker = MarkerOptions()
                .position(tripMarker)
                .icon(BitmapDescriptorFactory.fromBitmap(
                        Bitmap.createScaledBitmap(
                                BitmapFactory.decodeResource(resources, R.drawable.transparent_marker)
                                , 1, 1, false)))
        val marker = googleMap.addMarker(invisibleMarker)!!
        // The adapter is set on the whole map, so it applies to every marker on it.
        googleMap.setInfoWindowAdapter(createInfoWindowAdapter())
        marker.isVisible = true
        marker.alpha = 0f
        marker.setInfoWindowAnchor(.5f, 1f)
        marker.showInfoWindow()
        // Returning true consumes the marker click, so only the code here runs; a click on the
        // marker or the map reopens a closed info window.
        googleMap.setOnMarkerClickListener {
            if (!marker.isInfoWindowShown) {
                marker.showInfoWindow()
            }
            true
        }
        googleMap.setOnMapClickListener {
            if (!marker.isInfoWindowShown) {
                marker.showInfoWindow()
            }
        }
    }

    /**
     * getInfoWindow returns the whole window view; getInfoContents returns null.
     */
    private fun createInfoWindowAdapter(): GoogleMap.InfoWindowAdapter {
        return object : GoogleMap.InfoWindowAdapter {

            @SuppressLint("SetTextI18n")
            override fun getInfoContents(marker: Marker): View? {
                return null
            }

            override fun getInfoWindow(marker: Marker): View {
                if (context == null) {
                    // When the fragment is detached, a bare view is returned instead of the trip
                    // layout.
                    return View(context)
                }
                val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val v = inflater.inflate(R.layout.info_window_map_trip_widget, null)

                // The distance label comes from viewModel.currentTrip. If that is null, the
                // layout's own text stays.
                viewModel.currentTrip?.value?.let {
                    // tripLength in kilometres is converted to the display unit and rounded
                    // half-even to one decimal. For example, 12.34 km shows as "12.3 km"; the unit
                    // string is miles when isUnitedKingdom is true.
                    val size = UnitFormatter.formatHalfEven(UnitFormatter.kilometersToDisplayUnit(it.tripLength), 1)
                    val distance = "$size ${getString(if (UnitFormatter.isUnitedKingdom()) R.string.miles else R.string.km)}"
                    v.findViewById<TextView>(R.id.tv_info_window_name).text = distance
                }
                return v
            }
        }
    }

}
