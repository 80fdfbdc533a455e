/*
 * Shows a trip's smooth-drive score as a pie chart dialog laid over a picture of the trip's route
 * on a map. onCreate loads the trip and its statistic from the database, wires up the views and
 * attaches a shared map fragment, then waits for the fragment's first layout before asking for the
 * map. onMapReady starts MapLoadTask, which gathers the trip's valid locations off the main
 * thread, then fits the camera to them. Once tiles load, onMapLoaded snapshots the map and
 * BlurTask puts the image behind the chart. The mapReady flag links these steps, and the share
 * button's enabled state is refreshed on vehicle events while the activity is resumed.
 */
package de.daldazo.avacar.ui.challenges.piechart;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.parking.ParkingFragment;
import de.daldazo.vwconnect.R;

import java.io.IOException;

import app.core.ActiveVehicleManager;
import app.core.BackgroundTask;
import app.core.BaseActivity;
import app.core.BitmapUtils;
import app.core.CarUpdateListener;
import app.core.VwcLogger;
import app.core.MapFragmentManager;
import app.core.PermissionHelper;
import app.core.PlacesService;
import app.core.RefreshingObserver;
import app.core.SmoothDriveUtil;
import app.core.SmoothDriveMeasurement;
import app.core.SocialMediaUtil;
import app.core.TripRouteMapper;
import app.core.TripStatistic;
import app.core.VehicleDataHub;

public class PieChartActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, CarUpdateListener, ActiveVehicleManager.VehicleListener {

    /**
     * Key under which MapFragmentManager stores the map fragment; every lookup in this class uses
     * it, so they all reach the same fragment instance.
     */
    private static final String MAP_FRAGMENT_TAG = ParkingFragment.class.getSimpleName();

    private Trip trip;
    private TripStatistic tripStatistic;
    private ImageView mapImageView;
    private ScoreView scoreView;
    private View cancelView;
    private TextView subtitleView, titleView;
    private PieChartView pieChartView;
    /**
     * Set true in onMapReady, then overwritten by MapLoadTask with whether the trip has any valid
     * location; onPostExecute and onMapLoaded only use the map while it is true.
     */
    private boolean mapReady = false;
    /**
     * Kept so onDestroy can cancel it; it stays null if the map never became ready.
     */
    private PieChartActivity.MapLoadTask mapLoadTask;

    private void setupCancelListener() {
        cancelView.setOnClickListener(this::onCancelClick);
    }

    /**
     * Sizes the chart as a square filling the screen width less 20 dp per side. For example, 1080
     * px wide at density 2.5 gives 1080 - 100 = 980 px square with a top margin of 55 - 490 = -435
     * px. The negative margin pulls the chart up by half its height, less 22 dp.
     */
    private void adjustChartLayout() {
        // Use display metrics to adjust the layout
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Set layout dimensions of pie chart to screen size within margins (20 dp at each side)
        float margins = 20 * displayMetrics.density;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)pieChartView.getLayoutParams();
        int width = displayMetrics.widthPixels - (int) (margins*2);
        layoutParams.width = width;
        layoutParams.height = width;
        layoutParams.setMargins(0, (int)(22*displayMetrics.density) + width/2 * -1, 0, 0);
        pieChartView.requestLayout();

        ((ConstraintLayout.LayoutParams)scoreView.getLayoutParams()).verticalBias = 0.08f * displayMetrics.density;
    }

    /**
     * A camera target at the null location means no route was framed, so the placeholder is shown
     * instead of a snapshot.
     */
    private void checkMapLocation(GoogleMap googleMap) {
        if (TripRouteMapper.isNullLocation(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude)) {
            showMapErrorPlaceholder();
        } else {
            mapImageView.setVisibility(View.VISIBLE);
            snapshotMap(googleMap);
        }
    }

    /**
     * If the fragment has no view yet, nothing is registered and the map is never requested.
     */
    private void waitForMapLayout() {
        if (MapFragmentManager.INSTANCE.getMapFragment(MAP_FRAGMENT_TAG).getView() != null) {
            MapFragmentManager.INSTANCE.getMapFragment(MAP_FRAGMENT_TAG).getView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ((SupportMapFragment) MapFragmentManager.INSTANCE.getMapFragment(MAP_FRAGMENT_TAG))
                                    .getMapAsync(PieChartActivity.this);
                            // Removing the listener after the first callback keeps getMapAsync
                            // from being called again on later layout passes.
                            MapFragmentManager.INSTANCE.getMapFragment(MAP_FRAGMENT_TAG).getView().getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    });

        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        PlacesService.INSTANCE.applyMapStyle(googleMap);

        mapReady = true;
        mapLoadTask = new MapLoadTask(googleMap);
        mapLoadTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
    }

    /**
     * Reads trip samples from the database on the executor, so the main thread is not blocked, and
     * builds the camera bounds from them.
     */
    private class MapLoadTask extends BackgroundTask<Void, Void, Void> {

        GoogleMap googleMap;
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        View mapView;

        MapLoadTask(GoogleMap googleMap) {
            super("MapLoadTask");
            this.googleMap = googleMap;
        }

        /**
         * Samples at the null location are skipped. The return value says whether at least one
         * point went into the builder.
         */
        private boolean includeTripPoints(LatLngBounds.Builder boundsBuilder) {
            boolean containsValues = false;
            for (SmoothDriveMeasurement point : AvaCarDatabase.getInstance().getLocationDao().getAllSamples(trip)) {
                if (!TripRouteMapper.isNullLocation(point.getLatitude(), point.getLongitude())) {
                    boundsBuilder.include(new LatLng(point.getLatitude(), point.getLongitude()));
                    containsValues = true;
                }
            }
            return containsValues;
        }

        @Override
        public void onPreExecute() {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            // The view is captured on the main thread so its size can be read in onPostExecute.
            mapView = MapFragmentManager.INSTANCE.getMapFragment(MAP_FRAGMENT_TAG).getView();
        }

        @Override
        public void onPostExecute(Void v) {

            // Set by onDestroy, so the camera is not touched after the activity is gone.
            if (isCancelled()) {
                return;
            }

            // The flag guards build(), which the Maps library rejects when no point was included.
            // The bounds are fitted to the map view's pixel size with zero padding.
            if (mapReady) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                        mapView.getWidth(),
                        mapView.getHeight(), 0));
            } else {
                showMapErrorPlaceholder();
            }

            // Registered even in the placeholder case, but onMapLoaded then does nothing because
            // mapReady is false.
            googleMap.setOnMapLoadedCallback(PieChartActivity.this);
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Stays true only if the trip has at least one valid location
            mapReady = includeTripPoints(boundsBuilder);
            return null;
        }
    }

    private void snapshotMap(GoogleMap googleMap) {
        // The snapshot bitmap is handed to applyBlur, which processes it on the executor.
        googleMap.snapshot(PieChartActivity.this::applyBlur);
    }

    /**
     * Swaps the live map for a static error image. The fragment removal is wrapped so a failed
     * transaction is only logged and the placeholder still appears.
     */
    private void showMapErrorPlaceholder() {
        mapImageView.setImageDrawable(getResources().getDrawable(R.drawable.map_error_bg, null));

        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(MapFragmentManager.INSTANCE.getMapFragment(MAP_FRAGMENT_TAG));
            fragmentTransaction.commit();
        } catch (Exception e) {
            VwcLogger.logThrowable(e);
        }

        mapImageView.setVisibility(View.VISIBLE);
        findViewById(R.id.whiteOverlay).setVisibility(View.INVISIBLE);

    }

    private void onCancelClick(View v) {
        finish();
    }

    /**
     * Turns a map snapshot into the chart's background. Under the REDESIGN feature the raw
     * snapshot is shown unchanged; otherwise it is blurred with radius 20 and faded in.
     */
    class BlurTask extends BackgroundTask {
        Bitmap sourceBitmap;
        Bitmap blurredBitmap;

        public BlurTask(Bitmap sourceBitmap) {
            super("BlurAsyncTask");
            this.sourceBitmap = sourceBitmap;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] objects) {
            if (!Feature.REDESIGN.checkConditions()) {
                blurredBitmap = BitmapUtils.blur(getApplicationContext(), sourceBitmap, 20);
                // The source is recycled because only the blurred copy is used afterwards in this
                // branch.
                sourceBitmap.recycle();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            View whiteOverlay = findViewById(R.id.whiteOverlay);
            whiteOverlay.setVisibility(View.VISIBLE);
            // The white overlay fades to fully clear under REDESIGN and to 10 % opacity otherwise,
            // over one second.
            float alpha = Feature.REDESIGN.checkConditions() ? 0.0f : 0.1f;
            whiteOverlay.animate().alpha(alpha).setDuration(1000).start();
            ImageView imageView = findViewById(R.id.pieChartTripMapImageView);
            if (Feature.REDESIGN.checkConditions()) {
                imageView.setImageBitmap(sourceBitmap);
                return;
            }
            // The blurred image goes in as the background and fades from invisible to opaque over
            // one second.
            imageView.setBackground(new BitmapDrawable(getResources(), blurredBitmap));
            imageView.setAlpha(0.0f);
            imageView.animate().alpha(1.0f).setDuration(1000).start();
        }
    }

    private void applyBlur(Bitmap bitmap) {
        BlurTask blurTask = new BlurTask(bitmap);
        blurTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registrations are paired with removals in onPause, so vehicle callbacks only arrive
        // while the activity is in the foreground.
        VehicleDataHub.instance.addZeroSpeedListener(this);
        ActiveVehicleManager.instance.addVehicleListener(this);
    }

    @Override
    public void onVehicleStanding(Vehicle vehicle) {
        updateShareButtonOnUiThread();
    }

    @Override
    public void onVehicleChanged(Vehicle vehicle) {
        updateShareButtonOnUiThread();
    }

    @Override
    public void onVehicleRefresh() {
        updateShareButtonOnUiThread();
    }


    @Override
    protected void onPause() {
        super.onPause();
        VehicleDataHub.instance.removeZeroSpeedListener(this);
        ActiveVehicleManager.instance.removeVehicleListener(this);
    }

    private void updateShareButton() {
        View shareButton = findViewById(R.id.pie_chart_share_button);
        // The enabled state is re-read from SocialMediaUtil on every call, so each vehicle event
        // brings it up to date.
        shareButton.setEnabled(SocialMediaUtil.isSharingDisabled());
    }

    @Override
    public void onVehicleMoving(Vehicle vehicle) {
        updateShareButtonOnUiThread();
    }

    public void setTitleAndSubtitle(String title, String subtitle) {
        subtitleView.setText(subtitle);
        titleView.setText(title);
    }

    private void updateShareButtonDelayed() {
        // Runs on the main thread through updateShareButtonOnUiThread, so the Handler posts to the
        // main looper, 100 ms later.
        new Handler().postDelayed(() -> updateShareButton(), 100);
    }

    /**
     * Vehicle callbacks may come from other threads, so the view update is moved onto the UI
     * thread first.
     */
    private void updateShareButtonOnUiThread() {
        PieChartActivity context = this;
        runOnUiThread(() -> context.updateShareButtonDelayed());

    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the exit animation, matching the transition set at the end of onCreate.
        overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);
    }

    private void shareSmoothDriveImage() {
        try {
            // Shares an image built from the aggregated result; an IOException is logged and the
            // share is dropped.
            SocialMediaUtil.shareImage(getApplicationContext(), SocialMediaUtil.ShareType.SMOOTHDRIVE, tripStatistic.getAggregatedResult());
        } catch (IOException e) {
            VwcLogger.logThrowable(e);
        }
    }

    private void onShareClick(View v) {
        // Sharing runs from the observer's refresh callback handed to the permission request, not
        // directly from the click.
        PermissionHelper.requestPermission(this, PermissionHelper.Permission.WRITE_EXTERNAL, new RefreshingObserver() {
            @Override
            public void refresh() {
                shareSmoothDriveImage();
            }
        });
    }

    @Override
    public void onMapLoaded() {
        // Asks for the map again so the camera position set in MapLoadTask can be checked before
        // snapshotting.
        if (mapReady) {
            ((SupportMapFragment) MapFragmentManager.INSTANCE.getMapFragment(MAP_FRAGMENT_TAG)).getMapAsync(this::checkMapLocation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The trip id comes from the "trip" intent extra, with -1 when it is absent.
        long tripId = getIntent().getLongExtra("trip", -1);

        trip = AvaCarDatabase.getInstance().getAssetDao().getTrip(tripId);
        tripStatistic = AvaCarDatabase.getInstance().getDebugDao().getOrCreateStatistic(trip);

        // For a trip still in progress, the score is aggregated now so the views below show
        // current values.
        if (trip.isActive()) {
            SmoothDriveUtil.aggregateScore(tripStatistic);
        }

        // The theme is set before setContentView so the inflated layout uses the transparent
        // style.
        setTheme(R.style.Theme_Transparent);

        setContentView(R.layout.dialog_smooth_drive_parameter_info);

        mapImageView = findViewById(R.id.pieChartTripMapImageView);
        scoreView = findViewById(R.id.pieChartScoreView);
        cancelView = findViewById(R.id.pieChartCancel);
        subtitleView = findViewById(R.id.pieChartText);
        titleView = findViewById(R.id.pieChartTitle);
        pieChartView = findViewById(R.id.pieChartPieChart);

        scoreView.setTextSize(ScoreView.ScoreSize.LARGE);
        scoreView.setResult(tripStatistic.getAggregatedResult());
        scoreView.invalidate();

        // The map image stays hidden until a snapshot or the error placeholder is ready.
        mapImageView.setVisibility(View.INVISIBLE);
        pieChartView.setPieChartActivity(this);
        pieChartView.setTripStatistic(tripStatistic);

        adjustChartLayout();
        // The map fragment is attached before waitForMapLayout, which needs its view to register
        // the layout listener.
        MapFragmentManager.INSTANCE.setActiveMapFragmentById(MAP_FRAGMENT_TAG, getSupportFragmentManager(), R.id.pieChartMapView);

        TextView scoreTextView = findViewById(R.id.pie_chart_added_points);
        scoreTextView.setText("+" + trip.getFuelEstimate() + " " + getString(R.string.score));

        View shareButton = findViewById(R.id.pie_chart_share_button);
        // The button is shown only when the SOCIAL_MEDIA feature applies, but its listener and
        // enabled state are set either way.
        shareButton.setVisibility(Feature.SOCIAL_MEDIA.checkConditions() ? View.VISIBLE : View.GONE);
        shareButton.setOnClickListener(this::onShareClick);
        updateShareButtonOnUiThread();

        setupCancelListener();
        waitForMapLayout();
        pieChartView.invalidate();

        overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapLoadTask != null) {
            // With cancel(false) the background read may finish, but onPostExecute sees the cancel
            // and returns early.
            mapLoadTask.cancel(false);
        }
    }
}
