/*
 * Shows one stored trip's route full screen on a Google map. onResume loads the trip from the
 * EXTRA_TRIP_ID extra; for an active trip it subscribes to live measurements, and for an unsynced
 * one it starts RouteSnapperTask. onMapReady starts LoadTripPointsTask, whose points fill the
 * shared trackPoints list, and every draw goes through openLevelChangeDialog, which clears the map
 * and redraws trackPoints. Route loading waits for the map because drawing needs googleMap to be
 * set. mapModified and defaultZoom decide whether a draw frames the route again and whether a back
 * press leaves or resets the view.
 */
package de.daldazo.avacar.ui.trips;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.AvaCarBaseActivity;
import de.daldazo.vwconnect.R;

import java.util.List;

import app.core.AppLog;
import app.core.ProfileResult;
import app.core.NetworkUtils;
import app.core.ScheduleException;
import app.core.SmoothDriveMeasurement;
import de.daldazo.avacar.model.car.Trip;
import app.core.SmoothDriveRecognizer;
import app.core.TripRouteRenderer;
import app.core.TripRouteMapper;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;

public class TripFullScreenMapActivity extends AvaCarBaseActivity implements OnMapReadyCallback,
        SmoothDriveRecognizer.SmoothDriveListener {
    private final static String LOG_TAG = "TripFullScreenMapActivity";

    /**
     * Kept so they can be cancelled in onDestroy and onPause; showPartnerList also checks the
     * loader's status.
     */
    LoadTripPointsTask routeLoaderTask;
    RouteSnapperTask routeSnapperTask;

    /**
     * Stays null until LoadTripPointsTask has run, and onSmoothDriveUpdate drops measurements until
     * then.
     */
    List<SmoothDriveMeasurement> trackPoints = null;
    /**
     * The zoom that automatic framing produced, recorded after a draw with mapModified false.
     */
    private float defaultZoom;
    /**
     * Set by the camera listener when the zoom leaves defaultZoom; drawTripRoute gets
     * !mapModified, so framing happens only while the user has not zoomed.
     */
    private boolean mapModified;
    private Trip trip;
    private MapFragment mapFragment;

    /**
     * Null until onMapReady, and no drawing starts before then.
     */
    GoogleMap googleMap;

    private GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            AppLog.error(LOG_TAG, "onCameraChange:" + cameraPosition.zoom);
            // Uses an exact float compare, so any zoom other than the recorded one, however small
            // the change, counts as a user change.
            if (cameraPosition.zoom != defaultZoom) mapModified = true;
        }
    };

    @Override
    public void onBackPressed() {
        TripRouteRenderer.cancelAnimators();
        // The first back press after a zoom clears the flag and redraws with framing; only a press
        // while the view is unmodified closes the screen. For example, zoom in, press back (route
        // reframed), then press back again (finish).
        if (mapModified) {
            mapModified = false;
            openLevelChangeDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_full_screen_map);

        LinearLayout toolbar = (LinearLayout) findViewById(R.id.tool_bar_layout);
        Toolbar myToolbar = (Toolbar) toolbar.findViewById(R.id.tool_bar);

        setSupportActionBar(myToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.tripMapView);

        // getMapAsync is requested after the map view's first layout, and the listener removes
        // itself so the request happens once.
        mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapFragment.getMapAsync(TripFullScreenMapActivity.this);
                mapFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(false) lets the loading run to its end, but its onPostExecute sees isCancelled
        // and draws nothing.
        if (routeLoaderTask != null) routeLoaderTask.cancel(false);
        TripRouteRenderer.cancelAnimators();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume for active trips, so no updates arrive while
        // paused.
        SmoothDriveRecognizer.INSTANCE.removeSmoothDriveListener(this);

        if (routeSnapperTask != null) {
            routeSnapperTask.cancel(false);
        }

        TripRouteRenderer.cancelAnimators();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without the extra, tripId is -1 and trip keeps its old value, which is null on the first
        // resume, so onMapReady loads nothing.
        long tripId = getIntent().getLongExtra("EXTRA_TRIP_ID", -1);
        if (tripId != -1) {
            trip = AvaCarDatabase.requireInstance().getAssetDao().getTrip(tripId);
            if (trip != null) {
                this.setTitle(LastTripCardHelper.getTripDateText(trip, this));
                // A trip that is neither active nor unsynced gets neither live updates nor
                // snapping.
                if (trip.isActive()) {
                    SmoothDriveRecognizer.INSTANCE.addSmoothDriveListener(this);
                } else if (!trip.isSynced()) {
                    routeSnapperTask = new RouteSnapperTask(this);
                    routeSnapperTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor(), trip);
                }
            } else {
                // An id with no stored trip closes the screen before any tagging.
                finish();
                return;
            }
        }

        EnsightenTaggingUtil.track(new TaggingEvent(getClass(), "TripFullscreenMapScreen"));
    }

    @Override
    public void onConsentResult(ProfileResult httpResponse) {
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        TripFullScreenMapActivity.this.googleMap = googleMap;
        // Points load only when onResume found a trip.
        if (trip != null) {
            routeLoaderTask = new LoadTripPointsTask();
            routeLoaderTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
        }
    }

    @Override
    public void onSmoothDriveUpdate(Trip trip, final SmoothDriveMeasurement smoothDriveMeasurement) {
        // Runs on the UI thread, where trackPoints and the map are also changed by the tasks'
        // onPostExecute. Measurements arriving before the loader has filled trackPoints are
        // dropped.
        runOnUiThread(() -> {
            if (trackPoints == null) return;

            // A zero latitude or longitude is taken as no position, so the end point stays put,
            // while the end time still moves on.
            if (smoothDriveMeasurement.getLatitude() != 0 && smoothDriveMeasurement.getLongitude() != 0) {
                this.trip.setEndLatitude(smoothDriveMeasurement.getLatitude());
                this.trip.setEndLongitude(smoothDriveMeasurement.getLongitude());
            }
            this.trip.setEndTime(System.currentTimeMillis());
            trackPoints.add(smoothDriveMeasurement);
            // Each live measurement triggers a full clear and redraw.
            openLevelChangeDialog();
        });
    }

    private void openLevelChangeDialog() {

        String text = "TripFullScreen: redrawMap";
        AppLog.error(LOG_TAG, text);


        try {
            // Removes the previously drawn route before drawing again.
            this.googleMap.clear();

            boolean playAnimation = getIntent().getBooleanExtra("EXTRA_ANIMATE_TRIP", false);

            // draw the map
            TripRouteRenderer.drawTripRoute(
                    this.googleMap,
                    trackPoints,
                    this.trip,
                    this,
                    mapFragment.getView().getWidth(),
                    mapFragment.getView().getHeight(),
                    true,
                    !mapModified,
                    playAnimation
            );

            // defaultZoom is updated only after a framed draw, so a user zoom does not become the
            // new default.
            if (!mapModified) {
                defaultZoom = googleMap.getCameraPosition().zoom;
                AppLog.error(LOG_TAG, "mDefaultZoom:" + defaultZoom);
            }
            this.googleMap.setOnCameraChangeListener(this.cameraChangeListener);
            this.googleMap.getUiSettings().setAllGesturesEnabled(true);
            // Shows the map and hides the error image and the progress bar that LoadTripPointsTask
            // or an error state left visible.
            this.mapFragment.getView().setVisibility(View.VISIBLE);
            findViewById(R.id.fullScreenTripMapImageView).setVisibility(View.GONE);
            findViewById(R.id.trip_full_screen_map_progress_bar).setVisibility(View.INVISIBLE);
        } catch (ScheduleException e) {
            // On ScheduleException the error is only logged, and the map stays cleared with the
            // view states unchanged.
            AppLog.logException(e);
        }
    }

    /**
     * Called after snapping has replaced trackPoints; it either redraws or shows an error image
     * instead of the map.
     */
    public void showPartnerList() {
        // Until the points loader has drawn, it draws trackPoints itself once it finishes.
        if (routeLoaderTask == null || routeLoaderTask.getStatus() != AsyncTask.Status.FINISHED) return;
        // The camera target is read before clear; a zero coordinate there leads to the no_internet
        // error bitmap instead of a redraw.
        double latitude = googleMap.getCameraPosition().target.latitude;
        double longitude = googleMap.getCameraPosition().target.longitude;
        ImageView errorImageView = (ImageView) findViewById(R.id.fullScreenTripMapImageView);
        googleMap.clear();
        if (!TripRouteRenderer.isZeroCoordinate(latitude, longitude))
            openLevelChangeDialog();
        else {
            String message = getResources().getString(R.string.no_internet);
            mapFragment.getView().setVisibility(View.GONE);
            errorImageView.setVisibility(View.VISIBLE);
            // Showing the error bitmap instead of the map
            Bitmap bitmap = TripRouteRenderer.createErrorBitmap(this, message);
            errorImageView.setImageBitmap(bitmap);
        }
        findViewById(R.id.trip_full_screen_map_progress_bar).setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the trip's points off the UI thread, hiding the map and showing the progress bar while
     * it runs.
     */
    private class LoadTripPointsTask extends AsyncTask<Void, Void, Void> {

        private List<SmoothDriveMeasurement> loadedPoints;

        @Override
        protected void onPreExecute() {
            mapFragment.getView().setVisibility(View.INVISIBLE);
            findViewById(R.id.trip_full_screen_map_progress_bar).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Closed trips get their list from LastTripCardHelper.buildTripList; others read all
            // stored location samples.
            if (trip.getClosed()) {
                loadedPoints = LastTripCardHelper.buildTripList(trip);
            } else {
                loadedPoints = AvaCarDatabase.requireInstance().getLocationDao().getAllSamples(trip);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isCancelled()) {
                return;
            }

            // Snapped points that were already set on the UI thread are kept.
            if (trackPoints == null) trackPoints = loadedPoints;

            // For an active trip, the last stored point with a position becomes the end position,
            // so the drawn end matches before live updates arrive; an empty list skips this.
            if (trip.isActive() && trackPoints.size() > 0) {
                SmoothDriveMeasurement lastTrackpoint = trackPoints.get(trackPoints.size() - 1);
                if (lastTrackpoint.getLatitude() != 0 && lastTrackpoint.getLongitude() != 0) {
                    trip.setEndLatitude(lastTrackpoint.getLatitude());
                    trip.setEndLongitude(lastTrackpoint.getLongitude());
                }
            }

            openLevelChangeDialog();
        }
    }

    /**
     * Replaces an unsynced trip's stored points with road-snapped ones and shows them if the
     * screen is still running.
     */
    private class RouteSnapperTask extends AsyncTask<Trip, Void, Void> {

        private final String TAG = RouteSnapperTask.class.getSimpleName();

        List<SmoothDriveMeasurement> snappedPoints = null;

        TripFullScreenMapActivity activity;

        RouteSnapperTask(TripFullScreenMapActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Trip... params) {
            // params[0] is the trip handed over in onResume.
            List<SmoothDriveMeasurement> routePoints = AvaCarDatabase.requireInstance().getLocationDao().getAllSamples(params[0]);

            if (!params[0].isSynced()) {
                try {
                    // Offline, no snapping is tried and snappedPoints stays null, so nothing is
                    // stored or redrawn.
                    if (NetworkUtils.isOnline(AvaCarApp.getInstance())) {
                        long millis = System.currentTimeMillis();
                        snappedPoints = TripRouteMapper.snapToRoads(routePoints);
                        long diff = System.currentTimeMillis() - millis;
                        AppLog.error(TAG, "SnappingDuration: " + diff + "ms.");
                    }
                } catch (Exception e) {
                    AppLog.warnWithException(TAG, "Exception while snapping to roads.", e);
                }
            }
            // Only a non-empty snapped list replaces the unsnapped samples; the trip's image is
            // then set to null and the trip is saved.
            if (snappedPoints != null && !snappedPoints.isEmpty()) {
                AvaCarDatabase.requireInstance().getLocationDao().deleteUnsnapped(params[0]);
                AvaCarDatabase.requireInstance().getLocationDao().insertAllOrIgnore(snappedPoints);
                params[0].setImage(null);
                AvaCarDatabase.requireInstance().getAssetDao().update(params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isCancelled())
                return;

            // If the loader has not finished, showPartnerList returns at once, and the loader
            // keeps these snapped points instead of its own because trackPoints is already set.
            if (snappedPoints != null && !snappedPoints.isEmpty()) {
                trackPoints = snappedPoints;
                activity.showPartnerList();
            }
        }
    }
}
