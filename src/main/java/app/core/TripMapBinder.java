/*
 * Fills a trip card's views (header, score badge, route map and address fields) from a Trip, its
 * stored statistic and its location samples. bindTrip is the full entry point: it clears the map
 * cache when no new measurement is given, then binds the header, the map and finally the details,
 * which bind the score. Map work runs in MapLoadTask on the app executor: the background step
 * loads samples and sets flags, and the post step either shows an error bitmap or requests the
 * GoogleMap and draws the route. For an active trip the map and route are kept in static fields,
 * so a later bindLastTripMap call with a fresh measurement appends one point and redraws instead
 * of reloading. That static state is shared by every card bound through this class.
 */
package app.core;

import de.daldazo.avacar.ui.trips.LastTripCardHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.challenges.piechart.PieChartActivity;
import de.daldazo.avacar.ui.challenges.piechart.ScoreView;
import de.daldazo.avacar.ui.trips.TripView;
import de.daldazo.avacar.ui.views.SmoothDrivingMapView;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewCardTripHeader;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSpinner;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

public class TripMapBinder {
    private static final String logTag = "n91";
    /**
     * Route list of the active trip's map; it is the same list object as the last MapLoadTask's
     * measurements, grows through addRoutePoint and is dropped by clearMapCache.
     */
    private static List<SmoothDriveMeasurement> cachedRoute;
    /**
     * GoogleMap of the active trip; only when both this and cachedRoute are non-null can
     * bindLastTripMap take the incremental redraw path.
     */
    private static GoogleMap cachedMap;
    /**
     * Most recently started map task; only this one can be cancelled by clearMapCache, and
     * startMapLoad overwrites it without cancelling the previous one.
     */
    private static MapLoadTask activeMapLoad;

    /**
     * A null trip leaves the card untouched. The score is the aggregated result of the trip's
     * statistic, or 0 when no statistic is found. The card must contain either lastTripScoreView
     * or lastTripScoreView_title, since the view found is used without a null check.
     */
    public static void bindLastTripScore(final View cardView, final FragmentActivity activity, final Trip trip, ScoreView.ScoreSize textSize) {
        VWTypeFaceTextView scoreText;
        if (trip != null) {
            boolean defaultBigTextSize = false;

            TripStatistic tripScore = AvaCarDatabase.getInstance().getDebugDao().findStatistic(trip);


            // Under the redesign feature the card's headline view is hidden, if the layout has
            // one.
            if (Feature.REDESIGN.checkConditions()) {
                View titleHeader = cardView.findViewById(R.id.tv_header_headline);
                if (titleHeader != null) {
                    titleHeader.setVisibility(View.GONE);
                }
            }

            if (trip.isActive()) {
                // Active trips are aggregated before the result is read, so the badge reflects the
                // samples recorded so far.
                SmoothDriveUtil.aggregateScore(tripScore);
            }

            int score = 0;
            if (tripScore != null) {
                score = tripScore.getAggregatedResult();
            }

            ScoreView scoreView = cardView.findViewById(R.id.lastTripScoreView);
            if (scoreView == null) {
                // Title variant of the badge; defaultBigTextSize marks it so that it keeps its
                // white background below.
                scoreView = cardView.findViewById(R.id.lastTripScoreView_title);
                defaultBigTextSize = true;
            }

            scoreView.setResult(score);
            scoreView.setTextSize(textSize);
            if (!defaultBigTextSize) {
                scoreView.setDrawWhiteBackground(false);
            }
            // reset score if no smooth driving data are available
            if (trip.isManual()) {
                // Manual trips always show 0 on a silver badge without a percentage, whatever the
                // stored statistic holds.
                scoreView.setSkipPercentage(true);
                scoreView.setSilverBackground(true);
                scoreView.setResult(0);
            }
            // Redraws once after all setters have changed the badge.
            scoreView.invalidate();
            scoreView.setOnClickListener(new ScoreClickListener(activity, trip));

            // Text
            scoreText = cardView.findViewById(R.id.tv_score);

            if (scoreText != null) {
                if (!trip.isManual()) {
                    // Text is the trip's fuel estimate followed by the localized score label. Its
                    // colour is the score's dirty shade, or its progress shade when background
                    // sync is supported.
                    scoreText.setText(trip.getFuelEstimate() + " " + cardView.getResources().getString(R.string.score));
                    Paint color = ScoreView.colorForScore(score).dirty;
                    if (AvaCarApp.supportsBackgroundSync()) {
                        color = ScoreView.colorForScore(score).progress;
                    }
                    scoreText.setTextColor(color.getColor());
                } else {
                    // Manual trips have no score text at all.
                    scoreText.setVisibility(View.GONE);
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private static void bindTripDetails(TripView cardView, Trip trip, FragmentActivity activity, boolean bindEnergyData) {
        if (trip != null) {

            TripStatistic tripScore = AvaCarDatabase.getInstance().getDebugDao().findStatistic(trip);
            if (trip.isActive()) {

                SmoothDriveUtil.aggregateScore(tripScore);
            }

            LayoutViewEditText startAddressLayout = cardView.findViewById(R.id.trip_start_address_layout);
            LayoutViewEditText endAddressLayout = cardView.findViewById(R.id.trip_end_address_layout);
            LayoutViewTextInfoImage distanceLayout = cardView.findViewById(R.id.trip_distance_layout);
            LayoutViewEditText startOdometerLayout = cardView.findViewById(R.id.trip_start_odometer_layout);
            LayoutViewEditText endOdometerLayout = cardView.findViewById(R.id.trip_end_odometer_layout);
            LayoutViewTextInfoImage durationLayout = cardView.findViewById(R.id.trip_duration_layout);
            LayoutViewTextInfoImage meanSpeedLayout = cardView.findViewById(R.id.trip_mean_speed_layout);
            LayoutViewTextInfoImage maxSpeedLayout = cardView.findViewById(R.id.trip_max_speed_layout);
            LayoutViewTextInfoImage fuelCostLayout = cardView.findViewById(R.id.trip_fuel_cost_layout);

            LayoutViewSpinner businessLayout = cardView.findViewById(R.id.trip_business_layout);

            LayoutViewEditText goalLayout = cardView.findViewById(R.id.trip_goal_layout);

            bindLastTripScoreDefault(cardView, activity, trip);


        }
    }

    /**
     * An active trip whose map and route are already cached, with the map visible, only gets
     * startDriveMeasurement appended. Otherwise the MapView is started, and either a
     * restore-in-progress bitmap with a progress indicator is shown, when BackUpManager has no
     * message for the trip, or a MapLoadTask is started.
     */
    public static void bindLastTripMap(View cardView, final Trip trip, final Activity activity, SmoothDriveMeasurement startDriveMeasurement, boolean showDetailsButton, final ActivityListener activityListener) {
        SmoothDrivingMapView tripmap = cardView.findViewById(R.id.lastTripMap);
        tripmap.showMap();

        if (trip.isActive()) {
            if (cachedMap != null && cachedRoute != null && tripmap.isMapVisible()) {
                addRoutePoint(trip, tripmap, startDriveMeasurement);
                return;
            }
        }
        MapView mapView = tripmap.getMapView();
        if (mapView != null) {
            // Disallow interception of touch events by the parent
            mapView.getParent().requestDisallowInterceptTouchEvent(true);
            // A MapView only renders after its lifecycle calls are forwarded; passing null means
            // no saved map state is restored.
            mapView.onCreate(null);
            mapView.onResume();
        }

        if (!BackUpManager.getInstance().hasMessage(trip)) {
            Bitmap emptyBitmap = TripRouteMapper.createErrorBitmap(activity, activity.getString(R.string.trip_restore_in_progress));
            tripmap.hideMap(emptyBitmap, !trip.isActive());
            tripmap.setProgressVisible(true);
        } else {
            startMapLoad(activity, tripmap, trip, showDetailsButton, activityListener);
        }
    }

    /**
     * A measurement with latitude 0 or longitude 0 is ignored, e.g. (52.4, 0.0) is skipped.
     * Otherwise it is appended to the shared route, the map is cleared and the whole route is
     * drawn again; on LoadException the point stays in the route and the error is only logged.
     */
    private static void addRoutePoint(Trip trip, SmoothDrivingMapView tripmap, SmoothDriveMeasurement startDriveMeasurement) {
        if (startDriveMeasurement.getLatitude() != 0 && startDriveMeasurement.getLongitude() != 0) {
            cachedRoute.add(startDriveMeasurement);
            try {
                cachedMap.clear();
                TripRouteMapper.animateTripRoute(cachedMap, cachedRoute, trip, AvaCarApp.getInstance(), tripmap.getWidth(), tripmap.getHeight(), false, false, true);
            } catch (LoadException ex) {
                VwcLogger.logThrowable(ex);
            }
        }
    }

    /**
     * When the field loses focus while enabled and its text differs from the last known text, the
     * text is geocoded through AddressLookup. lastText starts as the trip's stored start or end
     * address and is updated before the lookup, so leaving the field again without editing does
     * not start a second lookup.
     */
    public static void setAddressFocusListener(final TripView cardView, final Activity activity, final TextView textView, final Trip trip, final boolean isFrom, final AddressChangeListener addressChangeListener) {
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            private String lastText = isFrom ? trip.getStartLocation() : trip.getEndPoint();

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && textView.isEnabled()) {
                    String enteredText = textView.getText().toString();
                    if (!enteredText.equals(lastText)) {
                        String addressType = isFrom ? activity.getString(R.string.start_address_desc) : activity.getString(R.string.end_address_desc);
                        lastText = enteredText;
                        new AddressLookup(activity, enteredText, addressType, address -> {
                            // Each finished lookup clears the trip image, also when no address was
                            // found.
                            trip.setImage(null);
                            if (address != null) {
                                String addressString = AddressLookup.formatAddress(address);
                                // A found address replaces the typed text with its formatted form,
                                // and lastText follows so this change does not count as an edit.
                                textView.setText(addressString);
                                lastText = addressString;
                            }
                            if (isFrom) {
                                // When no address is found the coordinates of that end are set to
                                // 0.
                                trip.setStartLongitude(address != null ? address.getLongitude() : 0);
                                trip.setStartLatitude(address != null ? address.getLatitude() : 0.0);
                            } else {
                                trip.setEndLongitude(address != null ? address.getLongitude() : 0);
                                trip.setEndLatitude(address != null ? address.getLatitude() : 0.0);
                            }
                            // The caller is notified after the trip's coordinates are written.
                            addressChangeListener.refresh();
                        }).startLoading();
                    }
                }
            }
        });
    }

    /**
     * Both address fields get their text through loadAddress; only manual trips get focus
     * listeners that geocode edits. Each field's description is the compactly formatted start or
     * end time, or empty when that time is 0 or negative; startTime is reused for the end time.
     */
    public static void bindAddressFields(Activity activity, TripView cardView, Trip trip, final AddressChangeListener addressChangeListener) {
        final LayoutViewEditText fromLayout = cardView.findViewById(R.id.trip_start_address_layout);
        LayoutViewEditText toLayout = cardView.findViewById(R.id.trip_end_address_layout);


        loadAddress(activity, cardView, trip, fromLayout.getEditText(), trip.getStartLocation(), true);
        loadAddress(activity, cardView, trip, toLayout.getEditText(), trip.getEndPoint(), false);

        if (trip.isManual()) {
            setAddressFocusListener(cardView, activity, fromLayout.getEditText(), trip, true, addressChangeListener);
            setAddressFocusListener(cardView, activity, toLayout.getEditText(), trip, false, addressChangeListener);
        }

        long startTime = trip.getStartTime();
        fromLayout.setDescription((startTime > 0) ? DateUtils.formatDateTimeCompactLocalized(trip.getStartTime()) : "");
        startTime = trip.getEndTime();
        toLayout.setDescription((startTime > 0) ? DateUtils.formatDateTimeCompactLocalized(trip.getEndTime()) : "");
    }

    /**
     * The loading placeholder is shown first. A non-manual trip with an empty address gets a
     * TripAddressLoader when the network is available, or the not-loaded message otherwise; in
     * every other case, including a manual trip with an empty address, the given address is shown
     * as is. The flag selects the start loader (index 0, registered via setStartAddressLoaderTask)
     * or the end loader (index 1, via setEndAddressLoaderTask).
     */
    private static void loadAddress(Activity activity, TripView cardView, Trip trip, EditText editText, String address, boolean cancelStartAddressTask) {
        if (editText != null) {
            editText.setText(activity.getString(R.string.address_is_loading) + "\n");


            if ((TextUtils.isEmpty(address) && !trip.isManual())) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    if (cancelStartAddressTask) {
                        TripAddressLoader tripAddressLoader = new TripAddressLoader(trip, editText, activity, 0);
                        cardView.setStartAddressLoaderTask(tripAddressLoader);
                        tripAddressLoader.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
                    } else {
                        TripAddressLoader tripAddressLoader = new TripAddressLoader(trip, editText, activity, 1);
                        cardView.setEndAddressLoaderTask(tripAddressLoader);
                        tripAddressLoader.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
                    }
                } else {
                    editText.setText(activity.getString(R.string.address_not_loaded));
                }
            } else {
                editText.setText(address);
            }
        }
    }

    /**
     * Builds a two-point route from the trip's start and end coordinates; a null trip gives an
     * empty list. MapLoadTask uses it for manual trips, which have no stored samples.
     */
    public static List<SmoothDriveMeasurement> buildRoute(Trip trip) {
        if (trip == null) {
            return new ArrayList<>();
        }
        SmoothDriveMeasurement start = new SmoothDriveMeasurement();
        start.setLatitude(trip.getStartLatitude());
        start.setLongitude(trip.getStartLongitude());

        SmoothDriveMeasurement end = new SmoothDriveMeasurement();
        end.setLatitude(trip.getEndLatitude());
        end.setLongitude(trip.getEndLongitude());

        List<SmoothDriveMeasurement> measurements = new ArrayList<>();
        measurements.add(start);
        measurements.add(end);
        return measurements;
    }

    /**
     * A null startDriveMeasurement marks a full rebind, so any cached map is dropped and a pending
     * load cancelled; with a measurement, an active trip's cached map can be reused. The map is
     * bound with the details button flag set and without a listener.
     */
    public static void bindTrip(TripView cardView, FragmentActivity activity, Trip trip, boolean bindEnergyData, SmoothDriveMeasurement startDriveMeasurement) {
        if (startDriveMeasurement == null) {
            clearMapCache();
        }

        LastTripCardHelper.updateTripStats(trip);

        bindTripHeader(cardView, trip, activity);

        bindLastTripMap(cardView, trip, activity, startDriveMeasurement, true, null);

        bindTripDetails(cardView, trip, activity, bindEnergyData);
    }

    public static void bindLastTripScoreDefault(View cardView, FragmentActivity activity, Trip trip) {
        // SMALL badge under the redesign feature, MEDIUM otherwise.
        bindLastTripScore(cardView, activity, trip, Feature.REDESIGN.checkConditions() ? ScoreView.ScoreSize.SMALL : ScoreView.ScoreSize.MEDIUM);
    }

    /**
     * Cards without the header view are skipped. The headline is "active trip" or "last trip" when
     * this trip equals the current vehicle's last trip, and the generic trip title otherwise; the
     * database lookup runs on the calling thread. The subtitle is shown only when both start time
     * and id are positive.
     */
    private static void bindTripHeader(View layoutView, Trip trip, Context context) {
        LayoutViewCardTripHeader tripHeader = layoutView.findViewById(R.id.lastTripHeader);
        if (tripHeader != null) {
            TripDao tripDao = AvaCarDatabase.getInstance().getAssetDao();
            String headline;
            if (trip.equals(tripDao.findLastTrip(ActiveVehicleManager.instance.ensureCurrentVehicle()))) {
                if (trip.isActive()) {
                    headline = context.getResources().getString(R.string.active_trip);
                } else {
                    headline = context.getResources().getString(R.string.last_trip);
                }
            } else {
                headline = context.getResources().getString(R.string.trip_title);
            }
            tripHeader.setTitleText(headline);

            int v2HeadlineVisibility = View.GONE;
            if (trip.getStartTime() > 0 && trip.getId() > 0) {
                tripHeader.setSubText(LastTripCardHelper.formatSubtitle(trip, context));
                v2HeadlineVisibility = View.VISIBLE;
            }
            tripHeader.setSubHeadlineVisible(v2HeadlineVisibility);

        }
    }

    /**
     * The activity is the task's parameter; doInBackground returns it so onPostExecute receives
     * it.
     */
    public static void startMapLoad(Activity activity, SmoothDrivingMapView tripmap, Trip trip, boolean showDetailsButton, ActivityListener activityListener) {
        activeMapLoad = new MapLoadTask(tripmap, trip, showDetailsButton, activityListener);
        activeMapLoad.executeOnExecutor(AvaCarApp.getInstance().getExecutor(), activity);
    }

    /**
     * Opens the pie chart for the trip's id, or shows a no-values message for manual trips, which
     * have no driving data behind their score.
     */
    public static class ScoreClickListener implements View.OnClickListener {

        private FragmentActivity activity;
        private Trip trip;

        public ScoreClickListener(FragmentActivity activity, Trip trip) {
            this.activity = activity;
            this.trip = trip;
        }

        @Override
        public void onClick(View view) {
            if (!trip.isManual()) {
                // show piechart
                Intent newActivity = new Intent(activity, PieChartActivity.class);
                // Clears any activities above an existing pie chart instance so only one stays on
                // the stack.
                newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newActivity.putExtra("trip", trip.getId());
                activity.startActivity(newActivity);
            } else {
                AlertHelper.showErrorMessage(activity, R.string.no_values_available_for_trip, R.string.no_values_available);
            }
        }
    }

    /**
     * One load of a trip's route map. The constructor registers a one-shot layout listener;
     * doInBackground fills measurements and the three flags; onPostExecute reads them to choose
     * between the error bitmap and the asynchronous map request.
     */
    private static class MapLoadTask extends BackgroundTask<Activity, Void, Activity> {
        Trip trip;
        SmoothDrivingMapView smoothMapView;
        List<SmoothDriveMeasurement> measurements;
        ActivityListener loadCallback;
        /**
         * True for every active trip; a finished trip needs valid endpoints.
         */
        boolean shouldLoadMap;
        boolean measurementsValid;
        boolean networkAvailable;
        /**
         * Set on the MapView's first global layout, and forced true in onPostExecute before the
         * map is requested.
         */
        boolean layoutFinished = false;

        MapLoadTask(SmoothDrivingMapView tripmap, Trip trip, boolean showDetailsButton, ActivityListener activityListener) {
            super("MapLoadTask");
            this.smoothMapView = tripmap;
            this.trip = trip;
            this.loadCallback = activityListener;

            final MapView mapView = tripmap.getMapView();
            if (mapView == null) {
                // Without a MapView no layout listener is registered.
                return;
            }
            final ViewTreeObserver viewTreeObserver = mapView.getViewTreeObserver();

            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver viewTreeObserver = mapView.getViewTreeObserver();
                    // The listener removes itself so it fires only once.
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                    layoutFinished = true;
                }
            });
        }

        private void loadMapAsync(MapView mapView, Activity activity, ActivityListener activityListener) {
            if (mapView == null) {
                return;
            }
            mapView.getMapAsync(googleMap -> onMapAsyncReady(mapView, activityListener, googleMap));
        }

        /**
         * Applies the map style, and for an active trip stores the map and the measurement list in
         * the static cache; a last sample with non-zero coordinates becomes the trip's end point.
         * After drawing, active trips return early, so only finished trips wait for the map-loaded
         * callback. A LoadException while drawing replaces the map with a no-GPS bitmap.
         */
        private void onMapAsyncReady(MapView mapView, ActivityListener activityListener, GoogleMap googleMap) {
            if (mapView == null || googleMap == null) {
                return;
            }
            // Apply the map style
            PlacesService.INSTANCE.applyMapStyle(googleMap);

            VwcLogger.debug(logTag, "mapView.getMapAsync ready");
            if (trip.isActive()) {
                cachedMap = googleMap;
                // Shares the list rather than copying it, so points added by addRoutePoint extend
                // this task's measurements.
                cachedRoute = measurements;
                if (measurements.size() > 0) {
                    // update position if last location is valid
                    SmoothDriveMeasurement lastMeasurement = measurements.get(measurements.size() - 1);
                    if (lastMeasurement.getLatitude() != 0 && lastMeasurement.getLongitude() != 0) {
                        trip.setEndLatitude(lastMeasurement.getLatitude());
                        trip.setEndLongitude(lastMeasurement.getLongitude());
                    }
                }
            }

            try {
                TripRouteMapper.drawTripRouteAnimated(googleMap, measurements, trip, AvaCarApp.getInstance(), mapView.getWidth(), mapView.getHeight(), false);
                this.smoothMapView.showMap();
                if (trip.isActive()) {
                    return;
                }
                // The camera target is only checked once tiles have loaded.
                googleMap.setOnMapLoadedCallback(() -> onMapLoaded(googleMap, activityListener));

            } catch (LoadException ex) {

                VwcLogger.debug(logTag, "onMapLoaded failure, camera not updated");
                String mpLabelGpsSignals = AvaCarApp.getInstance().getResources().getString(R.string.no_gps_signals);
                Bitmap emptyBitmap = TripRouteMapper.drawErrorBitmap(AvaCarApp.getInstance(), mpLabelGpsSignals, 2.5);
                this.smoothMapView.hideMap(emptyBitmap, !trip.isActive());
            }
        }

        /**
         * A camera target that TripRouteMapper considers a null location means the camera was
         * never moved, which is shown as a no-internet bitmap. The listener is notified in both
         * cases.
         */
        private void onMapLoaded(GoogleMap googleMap, ActivityListener activityListener) {
            VwcLogger.debug(logTag, "onMapLoaded");
            if (!TripRouteMapper.isNullLocation(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude)) {
                // Camera is successfully updated. TripView done.
                VwcLogger.debug(logTag, "onMapLoaded success");
            } else {
                VwcLogger.debug(logTag, "onMapLoaded failure, camera not updated");
                String mpLabelNoInternet = AvaCarApp.getInstance().getResources().getString(R.string.no_internet);
                Bitmap emptyBitmap = TripRouteMapper.drawErrorBitmap(AvaCarApp.getInstance(), mpLabelNoInternet, 2.5);
                this.smoothMapView.hideMap(emptyBitmap, !trip.isActive());
            }
            if (activityListener != null) {
                activityListener.onMapLoaded();
            }
        }

        @Override
        public void onPreExecute() {
            // The map is not yet there. Show progressbar.
            this.smoothMapView.showWaitingForRoads(AvaCarApp.getInstance());
        }

        @Override
        public Activity doInBackground(Activity... activity) {
            measurements = this.trip.isManual() ? TripMapBinder.buildRoute(trip) : AvaCarDatabase.getInstance().getLocationDao().getAllSamples(this.trip);
            measurementsValid = TripRouteMapper.hasUsablePoints(measurements);
            networkAvailable = NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance().getApplicationContext());
            if (loadCallback != null) {
                if (!measurementsValid) {
                    loadCallback.onNoGps();
                }
                if (!networkAvailable) {
                    loadCallback.onNoInternet();
                }
            }


            shouldLoadMap = (!trip.isActive() ? TripRouteMapper.hasValidEndpoints(trip) : true);
            return activity[0];
        }

        @Override
        public void onPostExecute(Activity activity) {
            // A task cancelled through clearMapCache makes no UI changes.
            if (isCancelled()) {
                return;
            }

            // The error bitmap is used only when there are no usable points and the map should not
            // load, e.g. a finished trip without samples and without valid endpoints. A finished
            // trip with valid endpoints but no usable samples still requests the map.
            if (!measurementsValid && !shouldLoadMap) {
                Bitmap emptyBitmap;
                if (loadCallback == null) {
                    String mpLabelGpsSignals = AvaCarApp.getInstance().getResources().getString(R.string.no_gps_signals);
                    // With no listener to report it, the bitmap itself carries the no-GPS label.
                    emptyBitmap = TripRouteMapper.drawErrorBitmap(AvaCarApp.getInstance(), mpLabelGpsSignals, 2.0);
                } else {
                    // if listener is set no gps icon should be created
                    emptyBitmap = TripRouteMapper.createEmptyErrorBitmap(AvaCarApp.getInstance(), 2.0);
                }
                this.smoothMapView.hideMap(emptyBitmap, !trip.isActive());

            } else {
                final MapView mapView = this.smoothMapView.getMapView();
                if (mapView == null) {
                    return;
                }
                layoutFinished = true;
                loadMapAsync(mapView, activity, loadCallback);
            }
        }

    }

    /**
     * Cancels the last started task, with interruption, and drops the cached map and route, so the
     * next bind of an active trip loads a fresh map.
     */
    public static void clearMapCache() {
        if (activeMapLoad != null) {
            activeMapLoad.cancel(true);
        }
        cachedMap = null;
        cachedRoute = null;
    }

}
