/*
 * Displays one trip, either loaded by id or newly created, as a route map under an anchored bottom
 * sheet that holds the score and a grid of tiles from TripDetailFragment. The sheet's slide
 * callback, the trip view's layout listeners and the asynchronously obtained GoogleMap all feed
 * sheet offsets from SheetOffsetCalculator into the map's bottom padding, the camera bounds and
 * the add-tiles button, sharing the sheetOffset field. The map is requested only when the map view
 * reports itself visible. Editing is toggled from the menu, and back navigation either saves the
 * tile order, asks whether to keep changes, or finishes with a result code telling the caller
 * whether the trip changed. Backup, zero-speed and vehicle listeners are registered in onResume
 * and removed in onPause.
 */
package de.daldazo.avacar.ui.trips;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.daldazo.avacar.AvaCarApp;
import app.core.BackUpManager;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.CarDocument;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.challenges.piechart.ScoreView;
import de.daldazo.avacar.ui.service_partners.helper.AnchorBottomSheetBehavior;
import de.daldazo.avacar.ui.trips.newdetail.TripDetailFragment;
import de.daldazo.avacar.ui.trips.newdetail.TripTilesAdapter;
import de.daldazo.avacar.ui.trips.provalues.TripParametersActivity;
import de.daldazo.avacar.ui.views.SmoothDrivingMapView;
import de.daldazo.vwconnect.R;

import app.core.AccessibilityHelper;
import app.core.ActivityListener;
import app.core.ActiveVehicleManager;
import app.core.AdditionalUrlDao;
import app.core.CarUpdateListener;
import app.core.DialogBuilder;
import app.core.FancyDialogBuilder;
import app.core.VwcLogger;
import app.core.SmoothDriveMeasurementDao;
import app.core.NetworkUtils;
import app.core.PermissionHelper;
import app.core.ProValueDao;
import app.core.ProValuesEyecatcher;
import app.core.ProfileNavigation;
import app.core.AddressChangeListener;
import app.core.RefreshingObserver;
import app.core.PlacesService;
import app.core.ScreenMetrics;
import app.core.SheetOffsetCalculator;
import app.core.SmoothDriveMeasurement;
import app.core.SocialMediaUtil;
import app.core.TripDao;
import app.core.TripMapBinder;
import app.core.TripRouteMapper;
import app.core.TripTracker;
import app.core.VehicleDataHub;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.List;

/**
 * Shows a single trip with its map, score and tiles in a bottom sheet.
 */
public class TripDetailActivity extends BaseHomeActivity implements BackUpManager.BackUpListener,
        CarUpdateListener, AddressChangeListener, TripTilesAdapter.TripTilesAdapterListener, ActivityListener {

    private static final String TAG = "TripDetailActivity";
    /**
     * Intent extra carrying the trip's database id; also written back into the result intent when
     * the trip is kept.
     */
    private static final String EXTRA_TRIP_ID = "EXTRA_TRIP_ID";
    /**
     * Intent extra set by createIntent when no positive id is given, telling onCreate to build a
     * new trip instead of loading one.
     */
    private static final String TRIP_CREATE_MANUALLY = "TRIP_CREATE_MANUALLY";
    private static final int NOTES_REQUEST_CODE = 7612;
    private static final int ADD_TRIP_REQUEST_CODE = 3332;

    private TripView tripView;

    private Trip trip;
    /**
     * Set once the fragment has saved the trip, so onBackPressed reports RESULT_OK instead of
     * RESULT_CANCELED.
     */
    boolean tripChanged = false;

    private AnchorBottomSheetBehavior bottomSheetBehavior;
    private View bottomSheetView;
    private MenuItem editMenuItem;
    private MenuItem socialMediaMenuItem;

    private TripDetailFragment tripDetailFragment;
    private View scoreContainer;
    private TextView missingDataText;

    private View eyeCatchingPopup;

    /**
     * Set by the global layout listener after the first layout pass and never cleared; until then
     * onCameraIdle sets the anchor point itself instead of replaying the sheet offset.
     */
    boolean layoutReady = false;
    boolean mapInitialized = false;

    private int mapPadding;
    /**
     * True when the trip was still unsynced on open and was marked synced here, so both leaving
     * and discarding report RESULT_OK.
     */
    private boolean newlyCreatedTrip = false;
    private GoogleMap googleMap;
    private MapView mapView;
    /**
     * Last slide offset handled by onSlide; reapplySheetOffset stores NaN here so the next onSlide
     * never matches it and always recomputes.
     */
    float sheetOffset;

    private FloatingActionButton addTilesButton;

    /**
     * True when the trip view is more than 150 times the screen density shorter than the root
     * view; computeSheetHeight then lets the sheet use the full view height.
     */
    boolean sheetOverMap = false;
    boolean editing;
    /**
     * Route cached for stored trips and rebuilt on every padding change for initial trips; it
     * feeds the camera bounds.
     */
    List<SmoothDriveMeasurement> routePoints;
    LatLngBounds.Builder boundsBuilder;
    /**
     * Copied from the intent; decides whether onBackPressed returns the trip id with RESULT_OK.
     */
    private boolean createManually = false;

    /**
     * Shows or hides the floating add-tiles button; safe to call before the button is bound, since
     * it returns early on null.
     */
    private void updateAddTilesVisibility() {
        if (addTilesButton == null) {
            return;
        }

        if (isAddTilesVisible()) {
            addTilesButton.show();
        } else {
            addTilesButton.hide();
        }
    }

    /**
     * Hidden for a missing or initial trip, always shown when the grid is empty, and otherwise
     * shown only in reorder mode while the sheet is raised far enough for the button to fit above
     * the peek area.
     */
    private boolean isAddTilesVisible() {
        if (trip == null || trip.isInitial()) return false;

        // show the button while there are no tiles
        if (tripDetailFragment.getTileCount() == 0) return true;
        // Example: with a peek height of 200 and a button plus separator of 80, the button appears
        // only once the computed sheet offset exceeds 280.
        if (tripDetailFragment.canReorder()) {
            int offset = SheetOffsetCalculator.calculateOffset(sheetOffset, bottomSheetView, bottomSheetBehavior);
            int ps = bottomSheetBehavior.getPeekHeight();
            int of = getAddTilesOffset();
            return offset > ps + of;
        }
        return false;
    }

    /**
     * Space the button needs: its own height plus one bottom-sheet separator, truncated to whole
     * pixels.
     */
    private int getAddTilesOffset() {
        return (int)(addTilesButton.getHeight() + getResources().getDimension(R.dimen.bottomSheetSeparatorHeight) * 1.0F);
    }

    private void markLayoutReady() {
        layoutReady = true;
    }

    /**
     * Registers for the backup callback only if BackUpManager holds no message for this trip yet;
     * onPause removes the listener again.
     */
    private void requestTripRestore(Trip trip) {
        if (trip != null && !BackUpManager.getInstance().hasMessage(trip)) {
            BackUpManager.getInstance().addListener(this);
        }
    }

    /*
     * User chose to register from the notes dialog
     */
    private void onExitConfirmed(DialogInterface dialog, @SuppressWarnings("UnusedParameters") int id) {
        ProfileNavigation.openOnboardingTokenScreen(this);
        dialog.dismiss();
        // Finishing here closes the trip detail after the onboarding screen has been opened, so
        // back navigation does not return to it.
        finish();
    }

    /**
     * A positive id opens that stored trip; zero or a negative id adds the create-manually flag
     * instead, and onCreate then builds a new trip. CLEAR_TOP reuses an existing instance in the
     * task.
     */
    public static Intent createIntent(Context context, long id) {
        Intent intent = new Intent(context, TripDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (id > 0) {
            intent.putExtra(EXTRA_TRIP_ID, id);
        } else {
            intent.putExtra(TRIP_CREATE_MANUALLY, true);
        }
        return intent;
    }

    /**
     * Counts openings in default preferences and returns true until the counter reaches four.
     * Example: stored 0 becomes 1 and returns true; the fourth call writes 4, and every later call
     * returns false without writing.
     */
    private boolean shouldShowIntro() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int counter = preferences.getInt("pref_tripdetails_seen", 0);
        if (counter == 4) return false;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("pref_tripdetails_seen", ++counter);
        editor.commit();
        return true;
    }

    // =========================================================================================
    // WIRE VIEWS
    // =========================================================================================

    private void bindViews() {
        tripView = (TripView) findViewById(R.id.viewLastTrip);
        scoreContainer = findViewById(R.id.scoreContainer);
        missingDataText = (TextView) findViewById(R.id.tv_missing_data);
        View bottomSheet = tripView.findViewById(R.id.bottomSheet);
        bottomSheetView = bottomSheet;
        // The behavior must come from the sheet inside tripView; every height, peek and anchor
        // calculation below goes through it.
        bottomSheetBehavior = AnchorBottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.addBottomSheetCallback(sheetCallback);
    }

    /**
     * Export runs only after the external-write permission is granted; the refresh callback
     * performs the share.
     */
    private boolean onExportClicked(@SuppressWarnings("UnusedParameters") MenuItem menuItem) {

        PermissionHelper.requestPermission(this, PermissionHelper.Permission.WRITE_EXTERNAL, new RefreshingObserver() {
            @Override
            public void refresh() {
                doExport(TripDetailActivity.this);
            }
        });
        return true;
    }

    /**
     * Shares an image of the trip by id through SocialMediaUtil; an I/O failure is only logged, so
     * the user sees no error.
     */
    private void exportTrip() {
        try {
            SocialMediaUtil.shareImage(this, SocialMediaUtil.ShareType.TRIP, trip.getId());
        } catch (IOException e) {
            VwcLogger.debug(TAG, "Error: " + e.getMessage());
            VwcLogger.logThrowable(e);
        }
    }

    // =========================================================================================
    // GOOGLE MAP
    // =========================================================================================

    private void onCameraIdle(GoogleMap map, CameraPosition position) {
        // position the sheet once the map camera has moved
        if (layoutReady) {
            reapplySheetOffset();
        } else {
            // Before the first layout the anchor is placed for a slide offset of 0.3, measured
            // from the bottom of the trip view.
            int offset = SheetOffsetCalculator.calculateOffset(0.3f, bottomSheetView, bottomSheetBehavior);
            int anchorPoint = tripView.getHeight() - offset;
            bottomSheetBehavior.setAnchorPoint(anchorPoint);
        }

        // Removing the listener makes this a one-shot reaction to the first camera change after
        // onMapReady.
        map.setOnCameraChangeListener(null);
    }

    /**
     * One-shot camera listener installed by refresh after the map is cleared; it detaches itself
     * and replays the stored sheet offset once the camera moves.
     */
    private GoogleMap.OnCameraChangeListener listener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            googleMap.setOnCameraChangeListener(null);
            reapplySheetOffset();
        }
    };

    /**
     * Replays the last slide offset through onSlide so map padding and the add-tiles button match
     * the current sheet position.
     */
    private void reapplySheetOffset() {
        float offset = sheetOffset;
        // NaN never equals any float, so onSlide cannot take its unchanged-offset early return;
        // onSlide itself maps NaN back to 0 if no offset was stored.
        sheetOffset = Float.NaN;
        sheetCallback.onSlide(bottomSheetView, offset);
    }

    int mapBottomPadding = 0;
    boolean hasRouteBounds = false;

    /**
     * Fits the camera to the route inside the area left visible above the sheet; the offset
     * becomes the map's bottom padding.
     */
    private void applyMapPadding(int offset) {
        if (googleMap == null) return;
        mapBottomPadding = offset;

        // The top padding is a fixed 50 pixels while the left padding comes from a dimension
        // resource; the bottom subtracts one separator height from the sheet offset.
        int mapsLogoPadding = 50;
        googleMap.setPadding(
                (int)getResources().getDimension(R.dimen.trip_detail_google_map_logo_padding_left),
                mapsLogoPadding,
                0,
                (int)(mapBottomPadding - getResources().getDimension(R.dimen.bottomSheetSeparatorHeight))
        );

        // rebuild route to ensure new points
        if (trip.isInitial()) {
            // Initial trips rebuild their route and drop cached bounds on every call, so newly
            // added points move the camera; stored trips load measurements from the DAO only once.
            routePoints = TripMapBinder.buildRoute(trip);
            boundsBuilder = null;
            hasRouteBounds = false;
        } else {
            if (routePoints == null) {
                routePoints = SmoothDriveMeasurementDao.getInstance().getMeasurementsForTrip(trip);
            }
        }

        // rebuild bound route if needed
        if (boundsBuilder == null) {
            boundsBuilder = new LatLngBounds.Builder();
            for (SmoothDriveMeasurement point : routePoints) {
                // Points with both coordinates exactly zero are skipped, and the bounds count as
                // usable only after at least one other point is included.
                if (point.getLongitude() != 0 || point.getLatitude() != 0) {
                    boundsBuilder.include(new LatLng(point.getLatitude(), point.getLongitude()));
                    hasRouteBounds = true;
                }
            }
        }

        if (hasRouteBounds) {
            // Without any usable point the camera stays where it is, since building empty bounds
            // is not attempted.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), mapPadding);
            googleMap.moveCamera(update);
        }
    }

    // =========================================================================================
    // DYNAMIC LAYOUT
    // =========================================================================================

    AnchorBottomSheetBehavior.BottomSheetCallback sheetCallback = new AnchorBottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            System.out.println("STATE : " + newState);
            // On this state the anchor is moved to the trip view height minus the computed sheet
            // height.
            if (newState == 4) {
                int offset = TripDetailActivity.this.tripView.getHeight() - getSheetPeekOffset(TripDetailActivity.this);
                bottomSheetBehavior.setAnchorPoint(offset);
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // NaN arrives from reapplySheetOffset when no offset had been stored; treating it as 0
            // keeps the calculator input valid.
            if (Float.isNaN(slideOffset)) slideOffset = 0f;
            if (sheetOffset == slideOffset) return;
            sheetOffset = slideOffset;

            // measure against the trip view when the sheet is taller than it
            View effectiveSheet = bottomSheet.getHeight() > tripView.getHeight() ? tripView : bottomSheet;
            // The pixel offset drives both the map's bottom padding and the add-tiles visibility
            // check below.
            int offset = SheetOffsetCalculator.calculateOffset(slideOffset, effectiveSheet, bottomSheetBehavior);

            if (googleMap != null) {
                applyMapPaddingStatic(TripDetailActivity.this, offset);
            }
            refreshAddTiles(TripDetailActivity.this);
        }
    };

    /**
     * Reports the missing connection in the text overlaid on the map; onMapLoaded hides it again.
     */
    @Override
    public void onNoInternet() {
        if (missingDataText != null) {
            missingDataText.setText(getString(R.string.no_internet));
            missingDataText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTileRemoved(int index, Object object) {
    }

    /**
     * With a live map, clears it and reloads the route through the one-shot camera listener so the
     * sheet offset is replayed once the camera moves; without one, binds the map through the trip
     * view instead.
     */
    @Override
    public void refresh() {
        if (googleMap != null && mapView != null) {
            googleMap.clear();
            googleMap.setOnCameraChangeListener(listener);
            TripMapBinder.startMapLoad(this, (SmoothDrivingMapView) findViewById(R.id.lastTripMap), trip, false, this);
        } else {
            TripMapBinder.bindLastTripMap(tripView, trip, this, null, false, this);
        }

    }

    /**
     * The GPS hint is only shown for stored trips; initial trips have no recorded route to miss.
     */
    @Override
    public void onNoGps() {
        if (missingDataText != null && !trip.isInitial()) {
            missingDataText.setText(getString(R.string.dialog_not_enough_gps_message));
            missingDataText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTilesCleared() {
        // The tiles fragment of the layout attaches (and reports) while setContentView runs,
        // before the sheet's views are bound; onCreate sizes the sheet itself once they are.
        if (bottomSheetView == null) {
            return;
        }
        // Before the first layout the height is set directly so the animation that follows starts
        // from a sized sheet.
        if (!layoutReady) {
            updateSheetHeight();
        }
        animateSheetHeight();
        updateAddTilesVisibility();
    }

    // =========================================================================================
    // MENU
    // =========================================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The notes screen returns an updated serialized trip, which replaces the field and is
        // handed to the fragment so the tiles show the new notes.
        if (requestCode == NOTES_REQUEST_CODE && resultCode == RESULT_OK && intent != null) {
            trip = (Trip)intent.getSerializableExtra("XTRA_TRIP_NOTES");
            tripDetailFragment.setTrip(trip);
        }
    }

    /**
     * Logged-in users edit notes in TripNotesActivity; others get a dialog whose positive button
     * leads to onboarding and closes this screen.
     */
    private boolean onNotesClicked(MenuItem item) {
        if (AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(this, TripNotesActivity.class);
            intent.putExtra("XTRA_TRIP_NOTES", trip);
            startActivityForResult(intent, NOTES_REQUEST_CODE);
        } else {
            FancyDialogBuilder builder = new FancyDialogBuilder(this);
            builder.setTitle(R.string.provalues_remarks_popup_user_logout_title);
            builder.setImage(R.drawable.expertvalues_dialogue_personal);
            builder.setMessage(R.string.provalues_remarks_popup_user_logout_descr);
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.vw_id_register), (dialog, id) -> onExitConfirmed(dialog, id));
            builder.show();
        }
        return true;
    }


    /**
     * Load trip details
     */
    private void loadTripDetails() {
        // Missing or initial trips get no score section; the map is bound in every case.
        if (trip == null || trip.isInitial()) {
            scoreContainer.setVisibility(View.GONE);
        } else {
            // A stored trip with both start coordinates at zero takes them from its first recorded
            // measurement and is saved, so later screens see a start position.
            if (trip.getStartLatitude() == 0 && trip.getStartLongitude() == 0) {
                SmoothDriveMeasurement m = SmoothDriveMeasurementDao.getInstance().getFirstMeasurement(trip);
                if (m != null) {
                    trip.setStartLatitude(m.getLatitude());
                    trip.setStartLongitude(m.getLongitude());
                    TripDao.getInstance().updateAndNotify(trip);
                }
            }
            TripMapBinder.bindLastTripScore(tripView, this, trip, ScoreView.ScoreSize.LARGE);
        }
        // Binding through the whole detail view lets TripMapBinder report back through the
        // listener callbacks implemented here.
        TripMapBinder.bindLastTripMap(findViewById(R.id.tripDetailView), trip, this, null, false, this);
        trackScreen("LastTripDetailScreen");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail2);

        setSupportActionBar((Toolbar)((LinearLayout) findViewById(R.id.tool_bar_layout)).findViewById(R.id.tool_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Trip selection: a given id loads the stored trip in view mode; otherwise, only when the
        // create flag is set, a new trip is created in edit mode.
        createManually = getIntent().getBooleanExtra(TRIP_CREATE_MANUALLY, false);
        long tripId = getIntent().getLongExtra(EXTRA_TRIP_ID, -1);


        if (tripId != -1) {
            trip = AvaCarDatabase.getInstance().getAssetDao().getTrip(tripId);
            editing = false;
        } else {
            if (createManually) {
                // Notes stored under key 0 are removed before editing starts, so leftovers from an
                // earlier unsaved trip do not show up.
                trip = Trip.Companion.createNow();
                editing = true;

                // delete leftover trip notes
                deleteTripNotes();
            }

        }

        // With no pro values stored for the active vehicle, ProValuesEyecatcher is asked to
        // refresh that vehicle.
        if (ProValueDao.getInstance().loadProValues(ActiveVehicleManager.INSTANCE.ensureCurrentVehicle().getId()).isEmpty()) {
            // no pro values stored for the current vehicle yet
            ProValuesEyecatcher.refreshVehicle(ActiveVehicleManager.INSTANCE.ensureCurrentVehicle());
        }

        // Views must be bound before loadTripDetails, which uses the score container and the trip
        // view.
        bindViews();
        loadTripDetails();

        if (shouldShowIntro()) {
            eyeCatchingPopup = findViewById(R.id.eye_catching_popup);
            eyeCatchingPopup.setVisibility(View.VISIBLE);
            if (!AccessibilityHelper.isEmptyText(trip.getEndLocation())) {
                TextView tv = (TextView) eyeCatchingPopup.findViewById(R.id.eye_catching_popup_tv);
                tv.setText(trip.getEndLocation());
            }
            // The intro popup, filled with the trip's end location when one exists, hides itself
            // after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideEyeCatching();
                }
            }, 2000);
        }

        trip.getStartTime();
        trip.getEndTime();
        // An unsynced trip is marked synced and saved right away; the newlyCreatedTrip flag keeps
        // that decision for the result code.
        if (!trip.isSynced()) {
            newlyCreatedTrip = true;
            trip.setSynced(true);
            TripDao.getInstance().updateAndNotify(trip);
        }

        // This listener is never removed; it only ever sets layoutReady to true, so repeated
        // layouts do no harm.
        tripView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                markLayoutReady();
            }
        });

        // Reacts to height changes of the trip view by recomputing the sheet height and anchor
        // point.
        tripView.addOnLayoutChangeListener(layoutChangeListener);

        // anything to do with the map, go here
        final SmoothDrivingMapView map = (SmoothDrivingMapView) findViewById(R.id.lastTripMap);

        // The map is requested lazily when the map view reports it has become visible.
        map.addMapVisibilityListener(evt -> onMapViewChanged(map, evt));

        addTilesButton = (FloatingActionButton)findViewById(R.id.btn_addTiles);
        if (addTilesButton != null) {
            addTilesButton.setVisibility(trip.isInitial() ? View.GONE : View.VISIBLE);
            addTilesButton.setOnClickListener(v -> openTripParameters(v));
        }

        // The fragment is looked up after setContentView, so sheet height and button state are
        // computed only if it exists.
        tripDetailFragment = (TripDetailFragment)getSupportFragmentManager().findFragmentById(R.id.detailFragmentContainer);
        if (tripDetailFragment != null) {
            tripDetailFragment.setTripAndView(trip, tripView);
            tripDetailFragment.setEditable(editing);
            updateSheetHeight();
            updateAddTilesVisibility();
        }

        updatePeekHeight();

        // Route padding for camera fits; it is only read once the map is ready, which happens
        // after onCreate.
        mapPadding = (int) getResources().getDimension(R.dimen.inner_map_route_padding);
    }

    /**
     * Reuses the base activity's items: the score is hidden, notes are always shown, share depends
     * on the social media feature, and edit appears only for initial trips.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean created = super.onCreateOptionsMenu(menu);

        // hide score in top bar
        getScoreMenuItem().setVisible(false);

        getNotesMenuItem().setVisible(true);
        getNotesMenuItem().setOnMenuItemClickListener(item -> onNotesClicked(item));

        // share icon
        socialMediaMenuItem = getShareMenuItem();
        socialMediaMenuItem.setVisible(Feature.SOCIAL_MEDIA.checkConditions());
        refreshUi();

        socialMediaMenuItem.setOnMenuItemClickListener(item -> onExportClicked(item));

        editMenuItem = getEditMenuItem();
        // A null trip also hides the edit item, so onEditClicked is only reachable for initial
        // trips.
        editMenuItem.setVisible(trip != null && trip.isInitial());
        if (editMenuItem.isVisible()) {
            updateEditIcon();
            editMenuItem.setOnMenuItemClickListener(item -> onEditClicked(item));
        }

        return created;
    }

    /**
     * Leaving edit mode saves the fragment before toggling, so the trip is stored at the moment
     * the icon switches back.
     */
    private boolean onEditClicked(@SuppressWarnings("UnusedParameters") MenuItem menuItem) {
        if (editing) {
            resetFragmentEdits(true);
        }
        toggleEditing();
        updateEditIcon();
        refreshUi();
        return true;
    }



    /**
     * Notes stored under key 0 are removed when the screen is destroyed, as in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteTripNotes();
    }

    @Override
    public void onMapLoaded() {
        if (missingDataText != null) {
            missingDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard for whatever view has focus, then removes the listeners that onResume
     * added.
     */
    @Override
    protected void onPause() {
        TripMapBinder.clearMapCache();

        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        VehicleDataHub.instance.removeZeroSpeedListener(this);
        BackUpManager.getInstance().removeListener(this);
        super.onPause();
    }



    @Override
    protected void onResume() {
        super.onResume();
        requestTripRestore(trip);
        VehicleDataHub.instance.addZeroSpeedListener(this);
    }

    /**
     * Pending address lookups are cancelled; if the trip view reports a modification, the trip is
     * paused through TripTracker.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (tripView != null) {
            tripView.cancelAddressLoaders();
            boolean wasModified = tripView.getWasModified();
            if (wasModified) {
                TripTracker.INSTANCE.pauseTrip(trip);
            }
        }
    }

    /**
     * Animates from the sheet's current height to the computed one over 500 ms, applying map
     * padding on every frame so the camera follows the sheet; nothing runs when the layout height
     * already matches.
     */
    public void animateSheetHeight() {
         int newHeight = computeSheetHeight();
         if (bottomSheetView.getLayoutParams().height != newHeight) {
             ValueAnimator animator = ValueAnimator.ofInt(bottomSheetView.getHeight(), newHeight);
             animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                 @Override
                 public void onAnimationUpdate(ValueAnimator animation) {
                     int value = (int)animation.getAnimatedValue();
                     bottomSheetView.getLayoutParams().height = value;
                     bottomSheetView.requestLayout();
                     applyMapPaddingStatic(TripDetailActivity.this, value);
                 }
             });
             animator.setDuration(500);
             animator.start();
         }
    }

    /**
     * Target height is the grid height plus the peek height, capped by the space not reserved
     * above the sheet; the peek height is refreshed first because it depends on the tile count.
     */
    private int computeSheetHeight() {
        updatePeekHeight();

        float viewHeight = tripView.getHeight();
        float containerHeight = scoreContainer.getMeasuredHeight();
        View lastTripScoreView = tripView.findViewById(R.id.lastTripScoreView);
        float scoreHeight = lastTripScoreView.getMeasuredHeight();
        // Example: view 1000, container 200, score 150, not over the map and not initial: subtract
        // 200 + (200 − 150) × 2 = 300, so the cap is 700; a grid of 600 plus a peek of 200 gives
        // 800, which is capped to 700.
        float heightToSubtract = sheetOverMap ? 0 : (trip.isInitial() ? getResources().getDimension(R.dimen.parameter_cell_height) : containerHeight + (containerHeight - scoreHeight) * 2);
        float maximumHeight = viewHeight - heightToSubtract;
        int newHeightScore = tripDetailFragment.getGridHeight() + bottomSheetBehavior.getPeekHeight();
        // A non-positive cap, for example before the first layout, disables capping and returns
        // the uncapped height.
        return newHeightScore > maximumHeight && maximumHeight > 0 ? (int) maximumHeight : newHeightScore;

    }


    private void updateEditIcon() {
        if (editMenuItem != null) {
            int icon = editing ? R.drawable.miniicons_suceed : R.drawable.miniicons_edit;
            editMenuItem.setIcon(icon);
        }
    }


    /**
     * The share icon is updated 10 ms later on the main thread's handler rather than immediately.
     */
    private void refreshViewsDelayed() {
        // update the share icon shortly after the current UI work
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSocialMediaIcon();
            }
        }, 10);
    }

    private void updateSocialMediaIcon() {
        // check if social icon needs to be enabled
        boolean visible = SocialMediaUtil.isSharingDisabled() && NetworkUtils.isConnected(AvaCarApp.getInstance().getApplicationContext()) && hasSharableData() && trip.getId() > 0 && !editing;

        // The item is enabled only when the whole condition above holds; otherwise its icon is
        // desaturated to grey with a zero-saturation color matrix.
        socialMediaMenuItem.setEnabled(visible);
        if (!visible) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            socialMediaMenuItem.getIcon().setColorFilter(filter);
        } else {
            socialMediaMenuItem.getIcon().clearColorFilter();
        }
    }

    /**
     * Initial trips are checked against their built route, stored trips against all location
     * samples, using TripRouteMapper's point check.
     */
    private boolean hasSharableData() {
        return TripRouteMapper.hasUsablePoints(trip.isInitial() ? TripMapBinder.buildRoute(trip)
                : AvaCarDatabase.getInstance().getLocationDao().getAllSamples(trip));
    }

    /**
     * Removes every TRIP_NOTES document registered under key 0L.
     */
    private void deleteTripNotes() {
        List<CarDocument> documents = AdditionalUrlDao.getInstance().getDocuments(CarDocument.DocumentCategory.TRIP_NOTES, 0L);
        for (CarDocument doc : documents) {
            AdditionalUrlDao.getInstance().delete(doc);
        }
    }


    // =========================================================================================
    // TRIP EDITING
    // =========================================================================================

    private void toggleEditing() {
        // XOR with true flips the flag; the fragment and share icon follow the new state.
        editing ^= true;
        VwcLogger.debug(TAG, "toggleEditing -> " + editing);
        tripDetailFragment.setEditable(editing);
        refreshUi();
    }

    /*
     * User choose to keep trip with modifications in fragments
     */
    private void onKeepTripClicked(DialogInterface dialog, @SuppressWarnings("UnusedParameters") int id) {
        VwcLogger.debug(TAG, "User decided to keep trip");
        // Saves the fragment's changes, then returns the trip id on the launching intent with
        // RESULT_OK.
        resetFragmentEdits(false);
        Intent intent = getIntent();
        intent.putExtra(EXTRA_TRIP_ID, trip.getId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /*
     * User choose to discard trip
     */
    private void onDiscardClicked(DialogInterface dialog, @SuppressWarnings("UnusedParameters") int id) {
        VwcLogger.debug(TAG, "User decided to discard changes of trip");
        // Changes are not saved; a trip that was newly marked synced on open still reports
        // RESULT_OK.
        if (newlyCreatedTrip) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /*
     * Saves the trip in the fragment and marks it as changed
     */
    private void resetFragmentEdits(boolean reset) {
        // Always saves the fragment and marks the trip changed; the parameter has no effect on
        // this.
        tripDetailFragment.saveTrip();
        tripChanged = true;
    }

    /**
     * Order of checks: reorder mode with tiles saves the order and stays open; otherwise edit mode
     * with changes asks keep or discard; only when neither applies does the screen finish.
     */
    @Override
    public void onBackPressed() {
        boolean processed = false;
        if (tripDetailFragment != null && tripDetailFragment.getTileCount() > 0 && tripDetailFragment.canReorder()) {
            tripDetailFragment.saveTileOrder();
            processed = true;
        } else {
            if (tripDetailFragment != null && editing && tripDetailFragment.hasChanges()) {
                processed = true;
                DialogBuilder b = new DialogBuilder(this);
                b.setTitle(getString(R.string.refuel_save_changes_title));
                b.setMessage(getString(R.string.refuel_save_changes_msg));
                b.setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i) -> onKeepTripClicked(dialogInterface, i));
                b.setNegativeButton(getResources().getString(R.string.no), (dialogInterface, i) -> onDiscardClicked(dialogInterface, i));
                b.show();
            }
        }

        // Example: a manually created trip that was saved returns its id with RESULT_OK; an
        // untouched stored trip that was already synced returns RESULT_CANCELED.
        if (!processed) {
            if (tripChanged) {
                if (createManually) {
                    Intent intent = getIntent();
                    intent.putExtra(EXTRA_TRIP_ID, trip.getId());
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    setResult(Activity.RESULT_OK);
                }
            } else {
                setResult(newlyCreatedTrip ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            }

            finish();
        }
    }

    /**
     * Runs 2000 ms after onCreate when the intro is shown; the popup field is only set in that
     * case.
     */
    private void hideEyeCatching() {
        eyeCatchingPopup.setVisibility(View.GONE);
    }

    /**
     * Visible: keeps the current map view and requests a GoogleMap once. Hidden without a map
     * view: drops the GoogleMap so the next visible event requests a new one.
     */
    private void onMapViewChanged(SmoothDrivingMapView map, PropertyChangeEvent evt) {
        boolean visible = (boolean) evt.getNewValue();

        MapView currentMapView = map.getMapView();
        if (visible) {
            mapView = currentMapView;
            if (googleMap == null) {
                mapView.getMapAsync(googleMap -> TripDetailActivity.this.onMapReady(googleMap));
            }
        } else {
            if (currentMapView == null) {
                this.googleMap = null;
            }
        }
    }

    /**
     * Styles the map; before any trip restore it waits for the first camera change to place the
     * sheet, afterwards it replays the stored offset immediately.
     */
    private void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        PlacesService.INSTANCE.applyMapStyle(googleMap);
        if (!mapInitialized) {
            googleMap.setOnCameraChangeListener(position -> onCameraIdle(googleMap, position));
        } else {
            reapplySheetOffset();
        }
    }

    /**
     * The parameters screen is started for a result under ADD_TRIP_REQUEST_CODE.
     */
    private void openTripParameters(@SuppressWarnings("UnusedParameters") View view) {
        Intent intent = TripParametersActivity.Launcher.createIntent(this);
        startActivityForResult(intent, ADD_TRIP_REQUEST_CODE);
    }

    /**
     * Initial trips and stored trips with tiles use the static sheet height as peek; stored trips
     * without tiles use the smaller trip-detail peek height.
     */
    private void updatePeekHeight() {
        float peekHeight;
        if (!trip.isInitial() && tripDetailFragment != null && tripDetailFragment.getTileCount() > 0) {
            peekHeight = getResources().getDimension(R.dimen.bottomSheetTripDetailStaticHeight);
        } else {
            peekHeight = trip.isInitial() ? getResources().getDimension(R.dimen.bottomSheetTripDetailStaticHeight) :
                    getResources().getDimension(R.dimen.bottomSheetPeekHeightTripDetail);
        }
        bottomSheetBehavior.setPeekHeight((int)peekHeight);
    }

    /**
     * Sets the sheet height without animation; it needs the fragment because the height includes
     * its grid.
     */
    private void updateSheetHeight() {
        if (tripDetailFragment != null) {
            bottomSheetView.getLayoutParams().height = computeSheetHeight();
            bottomSheetView.requestLayout();
        }
    }

    // =========================================================================================
    // LAYOUT HELPER
    // =========================================================================================

    View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only real height changes after the first layout count, since oldBottom is 0 on the
            // first pass.
            if (oldBottom != 0 && bottom != oldBottom) {

                int offset = TripDetailActivity.this.tripView.getRootView().getHeight() - TripDetailActivity.this.tripView.getHeight();
                // For initial trips the missing-data text scales to 0 while the sheet covers the
                // map and back to 1 otherwise, over 300 ms.
                sheetOverMap = offset > 150 * ScreenMetrics.getDensity();
                if (trip.isInitial()) {
                    float scale = sheetOverMap ? 0 : 1;
                    missingDataText.animate().scaleX(scale).scaleY(scale).setDuration(300).start();
                }
                resizeSheet(TripDetailActivity.this);
                // Anchor is the trip view height minus the sheet height, clamped at 0 when the
                // sheet is taller than the view.
                int sheetOffset = bottom - top - getSheetPeekOffset(TripDetailActivity.this);
                if (sheetOffset < 0) sheetOffset = 0;
                int anchorPoint = sheetOffset;
                bottomSheetBehavior.setAnchorPoint(anchorPoint);
            }
        }
    };

    /**
     * Static forwarders let the anonymous callbacks above reach private instance methods through
     * an explicit activity reference.
     */
    static int getSheetPeekOffset(TripDetailActivity activity) {
        return activity.computeSheetHeight();
    }

    static void applyMapPaddingStatic(TripDetailActivity activity, int sheetOffset) {
        activity.applyMapPadding(sheetOffset);
    }

    static void resizeSheet(TripDetailActivity activity) {
        activity.updateSheetHeight();
    }

    static void refreshAddTiles(TripDetailActivity activity) {
        activity.updateAddTilesVisibility();
    }

    static void doExport(TripDetailActivity activity) {
        activity.exportTrip();
    }

    ////////////////////////////////////////////////////
    // Interface listeners implementation
    ////////////////////////////////////////////////////

    @Override
    public void onVehicleMoving(Vehicle vehicle) {
        refreshUi();
    }

    @Override
    public void onVehicleChanged(Vehicle vehicle) {
        refreshUi();
    }

    @Override
    public void onEditModeChanged(boolean active) {
        updateAddTilesVisibility();
    }

    /**
     * Safe to call from listener threads: the work is posted to the UI thread, then delayed again
     * before the share icon updates.
     */
    public void refreshUi() {
        runOnUiThread(() -> refreshViewsDelayed());
    }

    /**
     * Ignores backups for other trips and callbacks arriving while the screen is finishing; the
     * reload then runs on the UI thread.
     */
    @Override
    public void onBackUpTime(long tripId) {
        VwcLogger.debug(TAG, "onTripRestoreFinish" + tripId);
        if (trip != null && trip.getId() == tripId) {

            if (isFinishing()) return;

            runOnUiThread(() -> onTripRestored());
        }
    }

    /**
     * Setting mapInitialized makes a later onMapReady replay the sheet offset at once instead of
     * waiting for a camera change.
     */
    private void onTripRestored() {
        loadTripDetails();

        mapInitialized = true;

        refreshUi();
    }

    /**
     * Each vehicle callback only refreshes the share icon state through refreshUi.
     */
    @Override
    public void onVehicleRefresh() {
        refreshUi();
    }

    @Override
    public void onVehicleStanding(Vehicle vehicle) {
        refreshUi();
    }
}
