/*
 * Binds one trip to a trip card: the header title and subtitle, a map preview of the route, the
 * score view and, in editable mode, the detail rows (times, addresses, odometer, distance,
 * duration, speeds, fuel cost, trip type and goal). bindTrip is the entry point and runs
 * updateTripStats, bindHeader, setupMapPreview and bindTripDetails in that order. Route points are
 * loaded off the UI thread by AsyncTasks, while several database reads and writes run on the
 * calling thread. For an active trip, the static googleMap and trips fields cache the drawn map
 * and its route. Later calls that pass a tracking point then only append that point and redraw,
 * and reset() clears the cache so the next bind builds the map again.
 */
package de.daldazo.avacar.ui.trips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import androidx.fragment.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.challenges.piechart.PieChartActivity;
import de.daldazo.avacar.ui.challenges.piechart.ScoreView;
import de.daldazo.avacar.ui.views.SmoothDrivingMapView;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewCardTripHeader;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSpinner;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.core.TripCostCalculator;
import app.core.NetworkUtils;
import app.core.TripStatistic;
import app.core.TripAddressLoader;
import app.core.DialogBuilder;
import app.core.EnumSpinnerAdapter;
import app.core.BackUpManager;
import app.core.UnitFormatter;
import app.core.TripCalculator;
import app.core.CarProfileManager;
import app.core.AppLog;
import app.core.SmoothDriveUtil;
import app.core.TripRouteRenderer;
import app.core.TripRouteMapper;
import app.core.DialogHelper;
import app.core.DateUtils;
import app.core.RefuelAddressPicker;
import app.core.ScheduleException;
import app.core.SmoothDriveMeasurement;
import de.daldazo.avacar.model.car.Trip;

public class LastTripCardHelper {

    /**
     * Log tag passed to AppLog and Log; it is assigned once in the static initializer.
     */
    private static final String TAG;
    /**
     * The most recent preview task started by setupMapPreview; reset() cancels it. Starting a new
     * task replaces the reference without cancelling the previous task.
     */
    private static MapPreviewTask mapPreviewTask;
    /**
     * Set only in MapPreviewTask.showMap, and only for active trips. When both this and trips are
     * non-null, setupMapPreview takes the incremental update path.
     */
    private static GoogleMap googleMap;
    /**
     * The route list of the active trip. It is the same list object the preview task drew, so
     * addTripToMap appends to it in place before each redraw.
     */
    private static List<SmoothDriveMeasurement> trips;

    static {
        TAG = "yE82lrWwMB";
    }

    /**
     * Builds a two-line subtitle: the medium start date, then the start and end times joined by "
     * - ", a line break, the elapsed span between the two dates, " | ", and the distance with one
     * decimal digit.
     */
    public static String formatSubtitle(Trip trip, Context context) {
        Date startDate = new Date(trip.getStartTime()), endDate = new Date(trip.getEndTime());

        String day = DateUtils.formatDateMedium(startDate, context),
               start = DateUtils.formatTime(startDate),
               end = DateUtils.formatTime(endDate),
               distance = UnitFormatter.distanceWithDigitsText(trip.getDistance(), 1);

        return day + ' ' + start + " - " + end + '\n'
                + DateUtils.formatTimeSpan(startDate, endDate, context)
                + " | " + distance;
    }

    /**
     * A null trip gives an empty list. Closed trips use this two-point list in place of stored
     * measurements. The start point takes the trip's start coordinates, and the end point takes
     * the trip's end coordinates.
     */
    public static List<SmoothDriveMeasurement> buildTripList(Trip trip) {
        if (trip == null) {
            return new ArrayList<>();
        }

        SmoothDriveMeasurement startPoint = new SmoothDriveMeasurement();
        startPoint.setLatitude(trip.getStartLatitude());
        startPoint.setLongitude(trip.getStartLongitude());
        SmoothDriveMeasurement endPoint = new SmoothDriveMeasurement();
        endPoint.setLatitude(trip.getEndLatitude());
        endPoint.setLongitude(trip.getEndLongitude());

        List<SmoothDriveMeasurement> fakeSmoothDrivePoints = new ArrayList<>();
        fakeSmoothDrivePoints.add(startPoint);
        fakeSmoothDrivePoints.add(endPoint);
        return fakeSmoothDrivePoints;
    }

    /**
     * Opens the full-screen map for this trip, passing the trip timestamp as EXTRA_TRIP_ID with
     * animation turned off. FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance
     * of that activity in the task. The first parameter is a Context despite its name.
     */
    private static void openFullScreenMap(Context view, Trip trip) {
        Intent viewTripIntent = new Intent(view, TripFullScreenMapActivity.class);
        viewTripIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        viewTripIntent.putExtra("EXTRA_TRIP_ID", trip.getTimestamp());
        viewTripIntent.putExtra("EXTRA_ANIMATE_TRIP", false);
        view.startActivity(viewTripIntent);
    }

    /**
     * Takes one of two paths. If the trip is active, the map and route are cached, and the map is
     * visible, it appends trackingPoint and returns. Otherwise it prepares the MapView and picks
     * one of three outcomes: offline, backup still missing, or loading the route. addTripToMap
     * dereferences trackingPoint, so the incremental path needs a non-null point. Callers that
     * pass null call reset() first, which clears googleMap so this path is skipped.
     */
    private static void setupMapPreview(final View lastTripCardRoot, final Trip trip, final Activity activity, SmoothDriveMeasurement trackingPoint) {
        final SmoothDrivingMapView smoothDrivingMap = (SmoothDrivingMapView) lastTripCardRoot.findViewById(R.id.lastTripMap);
        // The map is shown first. The error branches below hide it again and replace it with a
        // bitmap.
        smoothDrivingMap.showMap();
        if (trip.isActive() && googleMap != null && trips != null) {
            if (smoothDrivingMap.isMapVisible()) {
                addTripToMap(trip, smoothDrivingMap, trackingPoint);
                return;
            }
        }

        // setup the initial MapView
        MapView mapView = smoothDrivingMap.getMapView();
        // Sizing and lifecycle calls run only when the view holds a MapView. A MapView draws
        // nothing until onCreate and onResume are forwarded to it. Disallowing intercept stops the
        // parent from taking over map drag gestures.
        if (mapView != null) {
            smoothDrivingMap.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.trip_map_preview_size);
            mapView.getParent().requestDisallowInterceptTouchEvent(true);
            mapView.onCreate(null);
            mapView.onResume();
        }

        // Offline shows the no_internet bitmap scaled by 2.5. A trip without a backup message
        // shows the restore-in-progress bitmap with a progress indicator. Only the final branch
        // loads the route. The second hideMap argument is true for every trip that is not active.
        if (!NetworkUtils.isOnline(activity)) {
            String errorMsg = activity.getString(R.string.no_internet);
            Bitmap bitmap = TripRouteRenderer.createErrorBitmapScaled(activity, errorMsg, 2.5);
            smoothDrivingMap.hideMap(bitmap, !trip.isActive());
        } else if (!BackUpManager.getInstance().hasMessage(trip)) {
            String errorMsg = activity.getString(R.string.trip_restore_in_progress);
            Bitmap bitmap = TripRouteRenderer.createErrorBitmap(activity, errorMsg);
            smoothDrivingMap.hideMap(bitmap, !trip.isActive());
            smoothDrivingMap.setProgressVisible(true);
        } else {
            mapPreviewTask = new MapPreviewTask(smoothDrivingMap, trip);
            // The activity is the task's only parameter. doInBackground returns it unchanged so
            // that onPostExecute can use it to open the full-screen map.
            mapPreviewTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor(), activity);
            setupMapClickAndLoad(smoothDrivingMap, trip);
        }
    }

    /**
     * Installs click handling in two stages. For an active trip with a cached GoogleMap, map taps
     * open the full-screen map at once. A background task then checks whether the trip has usable
     * points and sets the card's click listener. This method also runs a second time from
     * MapPreviewTask.showMap after googleMap has been stored. That second call is what attaches
     * the map tap listener after a reset, when googleMap was still null on the first call.
     */
    private static void setupMapClickAndLoad(final SmoothDrivingMapView smoothDrivingMap, final Trip trip) {
        if (trip.isActive()) {
            if (smoothDrivingMap.getMapView() != null && googleMap != null) {
                googleMap.setOnMapClickListener(latLng -> {
                    AppLog.warn(TAG, "onMapClick");
                    openFullScreenMap(smoothDrivingMap.getContext(), trip);
                });
            }
        }

        // Unlike the other tasks in this class, this one uses plain execute(), so it runs on
        // AsyncTask's default executor and not on the app executor.
        new AsyncTask<Void, Void, Void>() {

            // Written in doInBackground and read on the UI thread by the click listener, which
            // exists only after onPostExecute.
            private boolean hasTrack = false;

            @Override
            protected Void doInBackground(Void... voids) {
                // A closed trip uses the two-point start/end list in place of stored samples, the
                // same choice MapPreviewTask makes.
                List<SmoothDriveMeasurement> points = trip.getClosed() ? buildTripList(trip) : AvaCarDatabase.requireInstance().getLocationDao().getAllSamples(trip);
                hasTrack = TripRouteMapper.hasUsablePoints(points);
                return null;
            }

            // A plain helper, not an AsyncTask callback; onPostExecute calls it.
            protected void showRoute(Void aVoid) {
                // without a usable track a click only explains the missing GPS data
                smoothDrivingMap.setOnClickListener(view -> {
                    if (hasTrack) {
                        openFullScreenMap(view.getContext(), trip);
                    } else {
                        DialogBuilder builder = new DialogBuilder(view.getContext());
                        // Line breaks are removed from the string resource so the dialog message
                        // reads as one line.
                        builder.setMessage(view.getContext().getString(R.string.no_gps_signals).replace("\n", ""));
                        builder.setTitle(R.string.settings_record_gps_during_trip_title);
                        builder.setPositiveButton(R.string.OK, null);
                        builder.show();
                    }
                });
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                showRoute(aVoid);
            }
        }.execute();
    }

    /**
     * Scans the adapter from position 0 and returns the first item that equals val. For example,
     * if val sits at position 2, it returns 2. No match, a null val or an empty spinner all give
     * 0.
     */
    private static int indexOfSpinnerValue(Spinner spinner, Trip.TripType val) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(val))
                return i;
        }
        // In case that something is wrong, still return the first value selected
        return 0;
    }

    /**
     * Only the start date in medium format; the time of day is not included.
     */
    public static String getTripDateText(Trip trip, Context context) {
        return DateUtils.formatDateMedium(new Date(trip.getStartTime()), context);
    }

    /**
     * cancel(true) lets a running doInBackground be interrupted. Clearing googleMap and trips
     * forces the next setupMapPreview to rebuild the map instead of appending to a stale route.
     */
    public static void reset() {
        if (mapPreviewTask != null) {
            mapPreviewTask.cancel(true);
        }
        googleMap = null;
        trips = null;
    }

    /**
     * Chooses the title by comparing the trip with the newest trip of the current car profile. The
     * newest trip shows active_trip if it is active and last_trip if not. Any other trip shows
     * trip_title. The sub-headline stays GONE unless both the start time and the timestamp are
     * positive. The database lookup runs on the calling thread.
     */
    private static void bindHeader(View lastTripCardRoot, Trip trip, Context context) {

        LayoutViewCardTripHeader tripHeaderView = (LayoutViewCardTripHeader) lastTripCardRoot.findViewById(R.id.lastTripHeader);
        Trip mostRecentTrip = AvaCarDatabase.requireInstance().getAssetDao().findLastTrip(
            CarProfileManager.getInstance().getCurrentProfile());
        int visibility = View.GONE;

        // Under the equals contract a null result from findLastTrip compares unequal, which gives
        // the generic title.
        boolean isMostRecentTrip = trip.equals(mostRecentTrip);

        String title;
        if (isMostRecentTrip) {

            if (trip.isActive())
                title = context.getResources().getString(R.string.active_trip);
            else
                title = context.getResources().getString(R.string.last_trip);
        } else {
            title = context.getResources().getString(R.string.trip_title);
        }

        tripHeaderView.setTitleText(title);
        if (trip.getStartTime() > 0L && trip.getTimestamp() > 0L) {
            tripHeaderView.setSubText(formatSubtitle(trip, context));
            visibility = View.VISIBLE;
        }

        tripHeaderView.setSubHeadlineVisible(visibility);
    }

    /**
     * A null trackingPoint means a full rebind, so the cached map is dropped first.
     * updateTripStats runs before any binding so that the header and details show the recomputed
     * distance and times. A non-null point keeps the cache so the preview can append that point.
     */
    public static void bindTrip(final TripView lastTripCardRoot, final FragmentActivity activity, final Trip trip, boolean editable, SmoothDriveMeasurement trackingPoint) {

        if (trackingPoint == null) {
            reset();
        }
        updateTripStats(trip);
        bindHeader(lastTripCardRoot, trip, activity);
        setupMapPreview(lastTripCardRoot, trip, activity, trackingPoint);
        bindTripDetails(lastTripCardRoot, trip, activity, editable);
    }

    /**
     * When an enabled address field loses focus and its text differs from the last accepted
     * address, the typed text is passed to a RefuelAddressPicker. On a result, the trip image is
     * cleared, the formatted address is written back, and the start or end coordinates are
     * updated. A null result sets them to 0.0. The map preview is then rebuilt. The coordinate
     * changes are applied to the Trip object here; this method does not write them to the
     * database.
     */
    private static void bindAddressFocus(final TripView lastTripCardRoot, final Activity activity, final TextView addressEditText, final Trip trip, final boolean isStartAddress) {

        addressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            private String lastAddress = isStartAddress ? trip.getStartLocation() : trip.getEndPoint();

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // setFieldsEditable(false) disables the field, and a disabled field never
                    // triggers a lookup.
                    if (!addressEditText.isEnabled()) {
                        return;
                    }
                    String address = addressEditText.getText().toString();
                    if (!address.equals(lastAddress)) {
                        String titleText = isStartAddress ?
                                activity.getString(R.string.start_address_desc) : activity.getString(R.string.end_address_desc);
                        // Recorded before the picker runs, so losing focus again with the same
                        // text does not start a second lookup, even if the picker returns nothing.
                        lastAddress = address;
                        RefuelAddressPicker refuelAddressPicker = new RefuelAddressPicker(activity, address, titleText, address1 -> {
                            // Runs for every picker result, null included.
                            trip.setImage(null);

                            // refresh the view address text
                            if (address1 != null) {
                                String newAddress = RefuelAddressPicker.formatAddress(address1);
                                addressEditText.setText(newAddress);
                                lastAddress = newAddress;
                            }

                            if (isStartAddress) {
                                trip.setStartLongitude(address1 != null ? address1.getLongitude() : 0.0);
                                trip.setStartLatitude(address1 != null ? address1.getLatitude() : 0.0);
                            } else {
                                trip.setEndLongitude(address1 != null ? address1.getLongitude() : 0.0);
                                trip.setEndLatitude(address1 != null ? address1.getLatitude() : 0.0);
                            }
                            // reset() clears googleMap before the rebuild, so setupMapPreview
                            // skips the incremental path and passing a null trackingPoint is
                            // allowed.
                            reset();
                            setupMapPreview(lastTripCardRoot, trip, activity, null);
                        });

                        refuelAddressPicker.startLoading(AvaCarApp.getInstance().getExecutor());
                    }
                }
            }
        });
    }

    /**
     * Binds the score in every layout, then binds the detail rows only when the layout contains
     * them. The score comes from the stored statistic: an active trip's score is aggregated first,
     * and a missing statistic gives 0. In editable mode the extra-info block is shown and each row
     * is filled and wired to listeners; otherwise the block is hidden.
     */
    @SuppressLint("SetTextI18n")
    private static void bindTripDetails(final TripView lastTripCardRoot, final Trip trip, final FragmentActivity activity, boolean editable) {
        if (trip == null) {
            return;
        }

        TripStatistic tripStatistic = AvaCarDatabase.requireInstance().getDebugDao().findStatistic(trip);
        if (trip.isActive()) {
            SmoothDriveUtil.aggregateScore(tripStatistic);
        }
        int scoreValue = (tripStatistic != null) ? tripStatistic.getAggregatedResult() : 0;
        LayoutViewTextInfoImage layoutInfoStartTime = (LayoutViewTextInfoImage) lastTripCardRoot.findViewById(R.id.trip_start_time);
        LayoutViewTextInfoImage layoutInfoEndTime = (LayoutViewTextInfoImage) lastTripCardRoot.findViewById(R.id.trip_end_time);
        LayoutViewEditText layoutEdtStartAddress = (LayoutViewEditText) lastTripCardRoot.findViewById(R.id.trip_start_address_layout);
        LayoutViewEditText layoutEdtEndAddress = (LayoutViewEditText) lastTripCardRoot.findViewById(R.id.trip_end_address_layout);
        LayoutViewTextInfoImage layoutInfoTripDistance = (LayoutViewTextInfoImage) lastTripCardRoot.findViewById(R.id.trip_distance_layout);
        LayoutViewEditText layoutEdtStartOdometer = (LayoutViewEditText) lastTripCardRoot.findViewById(R.id.trip_start_odometer_layout);
        LayoutViewEditText layoutEdtEndOdometer = (LayoutViewEditText) lastTripCardRoot.findViewById(R.id.trip_end_odometer_layout);
        LayoutViewTextInfoImage layoutInfoTripDuration = (LayoutViewTextInfoImage) lastTripCardRoot.findViewById(R.id.trip_duration_layout);
        LayoutViewTextInfoImage layoutInfoTripMeanSpeed = (LayoutViewTextInfoImage) lastTripCardRoot.findViewById(R.id.trip_mean_speed_layout);
        LayoutViewTextInfoImage layoutInfoTripMaxSpeed = (LayoutViewTextInfoImage) lastTripCardRoot.findViewById(R.id.trip_max_speed_layout);
        LayoutViewTextInfoImage layoutInfoTripFuelCost = (LayoutViewTextInfoImage) lastTripCardRoot.findViewById(R.id.trip_fuel_cost_layout);
        LayoutViewSpinner spnBusinessPrivate = (LayoutViewSpinner) lastTripCardRoot.findViewById(R.id.trip_business_layout);
        LayoutViewEditText layoutEdtTripGoal = (LayoutViewEditText) lastTripCardRoot.findViewById(R.id.trip_goal_layout);

        ScoreView scoreView = ((ScoreView) lastTripCardRoot.findViewById(R.id.lastTripScoreView));
        boolean smallText = false;
        // Layouts without the large score view use the title variant, which gets small text and no
        // white background.
        if (scoreView == null) {
            scoreView = ((ScoreView) lastTripCardRoot.findViewById(R.id.lastTripScoreView_title));
            smallText = true;
        }
        scoreView.setResult(scoreValue);
        if (smallText) {
            scoreView.setTextSize(ScoreView.ScoreSize.SMALL);
        } else {
            scoreView.setDrawWhiteBackground(true);
        }
        // For a closed trip the score shown above is replaced by 0, with a silver background and
        // no percentage. This matches TripChartClickListener, which shows no chart for closed
        // trips.
        if (trip.getClosed()) {
            scoreView.setSkipPercentage(true);
            scoreView.setSilverBackground(true);
            scoreView.setResult(0);
        }
        scoreView.invalidate();
        scoreView.setOnClickListener(new TripChartClickListener(activity, trip));
        // the following code binds the extra trip data
        if (layoutEdtStartAddress == null) {
            return;
        }

        View lastTripExtraInfo = lastTripCardRoot.findViewById(R.id.lastTripExtraInfo);

        // Inside this branch shouldHide is always true, so a closed trip hides the duration,
        // mean-speed and max-speed rows and shows both time rows. An open trip hides the time rows
        // instead.
        if (editable) {
            if (trip.getClosed()) {
                boolean shouldHide = trip.getClosed();
                int visibility = shouldHide ? View.GONE : View.VISIBLE;
                layoutInfoTripDuration.setVisibility(visibility);
                layoutInfoTripMeanSpeed.setVisibility(visibility);
                layoutInfoTripMaxSpeed.setVisibility(visibility);

                layoutInfoStartTime.setVisibility(View.VISIBLE);
                layoutInfoEndTime.setVisibility(View.VISIBLE);
            } else {
                // hide the start and end time
                layoutInfoStartTime.setVisibility(View.GONE);
                layoutInfoEndTime.setVisibility(View.GONE);
            }

            lastTripExtraInfo.setVisibility(View.VISIBLE);
            // A start or end time of 0 or less shows an empty text instead of a formatted date.
            String startTimeText = trip.getStartTime() > 0L ? DateUtils.formatDateTimeWithComma(trip.getStartTime()) : "";
            layoutInfoStartTime.setText(startTimeText);
            String endTimeText = trip.getEndTime() > 0L ? DateUtils.formatDateTimeWithComma(trip.getEndTime()) : "";
            layoutInfoEndTime.setText(endTimeText);

            // bind the start address
            TextView edtStartAddress = layoutEdtStartAddress.getEditText();
            String startAddress = trip.getStartLocation();
            // This placeholder stays only while an address loader is running; every other branch
            // overwrites it.
            edtStartAddress.setText(activity.getString(R.string.address_is_loading) + '\n');
            // The address is looked up asynchronously only when it is empty, the trip is not
            // closed and the device is online. Loader index 0 is the start address and 1 the end.
            // The task is handed to the card view. A closed trip with an empty address shows an
            // empty text.
            if (TextUtils.isEmpty(startAddress) && !trip.getClosed()) {
                if (NetworkUtils.isOnline(activity)) {
                    TripAddressLoader startAddressLoaderTask = new TripAddressLoader(trip, edtStartAddress, activity, 0);
                    lastTripCardRoot.setStartAddressLoaderTask(startAddressLoaderTask);
                    startAddressLoaderTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
                } else {
                    startAddress = activity.getString(R.string.address_not_loaded);
                    edtStartAddress.setText(startAddress);
                }
            } else {
                edtStartAddress.setText(startAddress);
            }
            bindAddressFocus(lastTripCardRoot, activity, edtStartAddress, trip, true);

            // bind the destination address
            TextView edtEndAddress = (TextView) layoutEdtEndAddress.findViewById(R.id.layoutAdditionalDataEditText);
            String endAddress = trip.getEndPoint();
            edtEndAddress.setText(activity.getString(R.string.address_is_loading) + '\n');
            if (TextUtils.isEmpty(endAddress) && !trip.getClosed()) {
                if (NetworkUtils.isOnline(activity)) {
                    TripAddressLoader endAddressLoaderTask = new TripAddressLoader(trip, edtEndAddress, activity, 1);
                    lastTripCardRoot.setEndAddressLoaderTask(endAddressLoaderTask);
                    endAddressLoaderTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
                } else {
                    endAddress = activity.getString(R.string.address_not_loaded);
                    edtEndAddress.setText(endAddress);
                }
            } else {
                edtEndAddress.setText(endAddress);
            }
            bindAddressFocus(lastTripCardRoot, activity, edtEndAddress, trip, false);

            // bind the start odometer reading
            TextView edtStartOdometer = layoutEdtStartOdometer.getEditText();
            // The start reading comes from getAdjustedStart, is converted from kilometres to the
            // display unit and is shown as a whole number.
            edtStartOdometer.setText(UnitFormatter.formatWholeNumber(UnitFormatter.kilometersToDisplayUnit(trip.getAdjustedStart())));
            edtStartOdometer.setHint(UnitFormatter.odometerLabelRes());

            // bind the end odometer reading
            TextView edtEndOdometer = layoutEdtEndOdometer.getEditText();
            edtEndOdometer.setText(UnitFormatter.formatWholeNumber(UnitFormatter.kilometersToDisplayUnit(trip.getEndOdometer())));
            edtEndOdometer.setHint(UnitFormatter.odometerLabelRes());

            // bind the trip distance
            layoutInfoTripDistance.setTitleText(UnitFormatter.distanceWithDigitsText(trip.getDistance(), 1));

            // bind the trip duration
            long tripDuration = trip.getEndTime() - trip.getStartTime();
            long staySeconds = TripCalculator.calculateStandstillDuration(trip);
            long driveSeconds = trip.getDuration();
            if (tripDuration < 0) {
                tripDuration = 0;
            }
            if (driveSeconds < 0) {
                driveSeconds = tripDuration;
            }
            if (driveSeconds == 0) {
                driveSeconds = 5000;
            }
            // bind the trip mean speed
            double durationHours = driveSeconds / (1000.0 * 60.0 * 60.0);
            int meanSpeed = (int) (trip.getTripLength() / durationHours);

            // bind the trip max speed
            double tripMaxSpeed = AvaCarDatabase.requireInstance().getLocationDao().getMaxSpeed(trip);

            // Each value is cut down to whole minutes before the comparisons below. For example,
            // 3,725,000 ms becomes 3,720,000 ms, which is 62 minutes.
            tripDuration -= tripDuration % 60000;
            driveSeconds -= driveSeconds % 60000;
            staySeconds -= staySeconds % 60000;

            // The total is formatted from the raw start and end dates. The drive time is appended
            // only when it is shorter than the total, and the stay time only when it is at least
            // one minute. The labels are joined with " / " in the same order.
            String durationText = DateUtils.formatTimeSpan(new Date(trip.getStartTime()), new Date(trip.getEndTime()), activity);
            String durationLabel = activity.getString(R.string.duration_complete);
            if (driveSeconds < tripDuration) {
                durationText += " / " + DateUtils.formatTimeSpan(new Date(0L), new Date(driveSeconds), activity);
                durationLabel += " / " + activity.getString(R.string.duration_drive_time);
            }
            if (staySeconds >= 60000) {
                durationText += " / " + DateUtils.formatTimeSpan(new Date(0L), new Date(staySeconds), activity);
                durationLabel += " / " + activity.getString(R.string.duration_stay_time);
            }
            layoutInfoTripDuration.setTitleText(durationText);
            layoutInfoTripDuration.setDescriptionText(durationLabel);

            AppLog.error(TAG, "Trip duration: " + (double) tripDuration);

            // A mean speed above the recorded maximum falls back to the trip's stored average
            // speed. For example, a computed 140 against a maximum of 120 shows getAverageSpeed()
            // instead.
            layoutInfoTripMeanSpeed.setTitleText(
                UnitFormatter.speedText((meanSpeed > tripMaxSpeed) ? (int) trip.getAverageSpeed() : meanSpeed)
            );
            layoutInfoTripMaxSpeed.setTitleText(UnitFormatter.speedText(tripMaxSpeed));

            ImageView edtFuelCostIcon = layoutInfoTripFuelCost.getImageViewRight();
            // bind the fuel cost
            edtFuelCostIcon.setVisibility(View.GONE);
            // A positive cost shows "circa", the cost with two decimals and the currency symbol.
            // Zero or less shows "-" with an info icon, and tapping the row explains why. The
            // message depends on whether a valid refuel exists.
            double fuelCost = TripCostCalculator.calculateTripCost(trip);
            if (fuelCost > 0) {
                String label = activity.getString(R.string.circa) + ' ' + UnitFormatter.formatTwoDecimals(fuelCost) + ' ' + AvaCarApp.getInstance().getCurrency().getSymbol();
                layoutInfoTripFuelCost.setTitleText(label);
            } else {
                layoutInfoTripFuelCost.setTitleText("-");
                edtFuelCostIcon.setVisibility(View.VISIBLE);
                // build a dialog with an explanation for this
                layoutInfoTripFuelCost.setOnClickListener(view -> activity.runOnUiThread(() -> {
                    AlertDialog.Builder builder = new DialogBuilder(activity);
                    builder.setTitle(R.string.trip_fuel_cost);
                    builder.setMessage((TripCostCalculator.hasValidRefuel(trip)) ? R.string.fuel_cost_info_1 : R.string.fuel_cost_info_2);
                    builder.setPositiveButton(R.string.OK, (dialog, which) -> dialog.dismiss());
                    builder.show();
                }));
            }

            // bind the business / private trip button
            final Trip currentTrip = trip;
            final Spinner typeSpinner = spnBusinessPrivate.getSpinnerView();
            // The selection is set before the listener is attached. The listener writes to the
            // database only when the type really changes, so a callback that reports the current
            // type stores nothing, although it still marks the card modified.
            EnumSpinnerAdapter adapter = new EnumSpinnerAdapter(activity);
            typeSpinner.setAdapter(adapter);
            // Set the selection
            typeSpinner.setSelection(indexOfSpinnerValue(typeSpinner, currentTrip.getTripType()));
            typeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        Trip.TripType oldTripType = currentTrip.getTripType();
                        currentTrip.setTripType((Trip.TripType) typeSpinner.getItemAtPosition(pos));
                        if (!oldTripType.equals(currentTrip.getTripType())) {
                            // The database update runs on the UI thread, unlike the title update
                            // below.
                            AvaCarDatabase.requireInstance().getAssetDao().update(currentTrip);
                        }
                        lastTripCardRoot.setWasModified(true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

            final EditText edtTripNotice = layoutEdtTripGoal.getEditText();
            // bind the trip goal
            final String goal = currentTrip.getTitle();
            // The stored goal is set before the watcher is attached, so filling the field during
            // binding does not trigger a save.
            if (goal != null) {
                edtTripNotice.setText(goal);
            }
            // The toast shows when the text is already 50 characters long and the coming edit does
            // not shrink it. For example, typing one character into 50 gives after 1 and count 0,
            // so 1 ≥ 0 and the toast appears. A deletion gives -1, so no toast.
            edtTripNotice.addTextChangedListener(new TextWatcher() {

                // Holds the most recent length toast.
                Toast lengthToast;

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (s.length() == 50 && after - count >= 0) {
                        lengthToast = Toast.makeText(activity,
                            String.format(activity.getResources().getString(R.string.text_length_limited), 50),
                            Toast.LENGTH_SHORT);
                        lengthToast.show();
                    }

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    final String text = s.toString();
                    // Each text change schedules its own update on the app executor, and each
                    // update writes the whole trip with the latest title.
                    AvaCarApp.getInstance().getExecutor().execute(() -> {
                        currentTrip.setTitle(text);
                        AvaCarDatabase.requireInstance().getAssetDao().update(currentTrip);
                    });
                    lastTripCardRoot.setWasModified(true);
                }

            });

        } else {
            lastTripExtraInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Odometer fields toggle focusability and the enabled state. Address fields toggle only the
     * enabled state, which also stops bindAddressFocus from starting lookups. The time rows toggle
     * clickability, and their mini icon becomes INVISIBLE, not GONE, so the row keeps its space.
     * The trip parameter is not read.
     */
    public static void setFieldsEditable(TripView lastTripCardRoot, Trip trip, boolean isEditable) {
        LayoutViewTextInfoImage layoutInfoStartTime = (LayoutViewTextInfoImage) lastTripCardRoot.findViewById(R.id.trip_start_time);
        LayoutViewTextInfoImage layoutInfoEndTime = (LayoutViewTextInfoImage) lastTripCardRoot.findViewById(R.id.trip_end_time);

        LayoutViewEditText layoutEdtStartAddress = (LayoutViewEditText) lastTripCardRoot.findViewById(R.id.trip_start_address_layout);
        LayoutViewEditText layoutEdtEndAddress = (LayoutViewEditText) lastTripCardRoot.findViewById(R.id.trip_end_address_layout);
        LayoutViewEditText layoutEdtStartOdometer = (LayoutViewEditText) lastTripCardRoot.findViewById(R.id.trip_start_odometer_layout);
        LayoutViewEditText layoutEdtEndOdometer = (LayoutViewEditText) lastTripCardRoot.findViewById(R.id.trip_end_odometer_layout);

        TextView edtStartOdometer = (TextView) layoutEdtStartOdometer.findViewById(R.id.layoutAdditionalDataEditText);
        TextView edtEndOdometer = (TextView) layoutEdtEndOdometer.findViewById(R.id.layoutAdditionalDataEditText);
        TextView edtStartAddress = (TextView) layoutEdtStartAddress.findViewById(R.id.layoutAdditionalDataEditText);
        TextView edtEndAddress = (TextView) layoutEdtEndAddress.findViewById(R.id.layoutAdditionalDataEditText);

        edtStartOdometer.setFocusable(isEditable);
        edtEndOdometer.setFocusable(isEditable);
        edtStartOdometer.setFocusableInTouchMode(isEditable);
        edtEndOdometer.setFocusableInTouchMode(isEditable);
        edtStartOdometer.setEnabled(isEditable);
        edtEndOdometer.setEnabled(isEditable);
        edtStartAddress.setEnabled(isEditable);
        edtEndAddress.setEnabled(isEditable);

        layoutInfoStartTime.setClickable(isEditable);
        layoutInfoEndTime.setClickable(isEditable);

        layoutInfoStartTime.setMiniiconVisibility(isEditable ? View.VISIBLE : View.INVISIBLE);
        layoutInfoEndTime.setMiniiconVisibility(isEditable ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Runs only for inactive trips in state 0, so each trip is checked at most once. Afterwards
     * the state is 1 (kept) or 2 (recomputed) and the trip is saved either way. The stats are
     * recomputed when the samples exist and either the average speed times the duration, divided
     * by 3,600,000, is below the trip length, or the track has a large jump. For example, 40 ×
     * 1,800,000 / 3,600,000 = 20; against a length of 25 this triggers a recompute.
     */
    public static void updateTripStats(Trip trip) {
        if (!trip.isActive()) {
            if (trip.getState() == 0) {
                List<SmoothDriveMeasurement> trackPoints = AvaCarDatabase.requireInstance().getLocationDao().getAllSamples(trip);
                double avgSpeed = AvaCarDatabase.requireInstance().getLocationDao().getAverageSpeed(trip);

                // recompute the trip stats from the recorded points when they disagree with the stored values
                if (trackPoints != null && !trackPoints.isEmpty()
                    && (avgSpeed * trip.getDuration() / (1000 * 3600) < trip.getTripLength() || TripCalculator.hasLargeJump(trackPoints))) {
                    trip.setDistance(TripCalculator.calculateDistance(trackPoints, trip));
                    trip.setPrivateId(TripCalculator.calculateSegmentDuration(trackPoints));
                    // After a recompute, the start and end times come from the first and last
                    // sample. An empty or null sample list never reaches this point and gives
                    // state 1.
                    trip.setStartTime(trackPoints.get(0).getTimestamp());
                    trip.setEndTime(trackPoints.get(trackPoints.size() - 1).getTimestamp());
                    trip.setState(2);
                } else {
                    trip.setState(1);
                }
                AvaCarDatabase.requireInstance().getAssetDao().update(trip);
            }
        }
    }

    /**
     * Ignores a point with a latitude or longitude of exactly 0.0. Any other point is appended to
     * the shared route list, and the map is cleared and the whole route redrawn. A
     * ScheduleException from drawing is only logged.
     */
    private static void addTripToMap(Trip trip, SmoothDrivingMapView smoothDrivingMap, SmoothDriveMeasurement trackingPoint) {
        if (trackingPoint.getLatitude() != 0.0) {
            if (trackingPoint.getLongitude() == 0.0) {
                return;
            }
            // append the new point to the cached route and redraw it
            trips.add(trackingPoint);
            try {
                googleMap.clear();
                TripRouteRenderer.drawTripRoute(googleMap, trips, trip, AvaCarApp.getInstance(),
                        smoothDrivingMap.getWidth(), smoothDrivingMap.getHeight(), false, false, true);
            } catch (ScheduleException e) {
                AppLog.logException(e);
            }
        }
    }

    /**
     * Loads and shows the map preview. onPreExecute shows a waiting state. doInBackground loads
     * the points and sets hasTrack and hasGps. onPostExecute either shows the no_gps_signals
     * bitmap or opens the map, waiting for layout first if it has not happened yet. showMap then
     * fetches the GoogleMap, caches it for active trips and draws the route. For inactive trips it
     * also checks the camera once the map has loaded.
     */
    private static class MapPreviewTask extends AsyncTask<Activity, Void, Activity> {

        SmoothDrivingMapView mapView;

        Trip trip;

        /**
         * layoutReady is set by the global layout listener and read in showResult, both on the UI
         * thread. hasGps and hasTrack are written in doInBackground before onPostExecute reads
         * them.
         */
        boolean hasGps, hasTrack, layoutReady = false;

        /**
         * Shadows the static field of the same name. showMap copies it to the static field
         * explicitly through the class name.
         */
        List<SmoothDriveMeasurement> trips;

        MapPreviewTask(SmoothDrivingMapView smoothDrivingMap, Trip trip) {
            this.mapView = smoothDrivingMap;
            this.trip = trip;
            final MapView mv = smoothDrivingMap.getMapView();
            if (mv == null) {
                return;
            }
            // flag when onGlobalLayout() is executed for the first time
            mv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    layoutReady = true;
                }
            });
        }

        // show the actual google map view
        private void showMap(MapView mv, final Activity activity) {

            if (mv == null) {
                return;
            }

            mv.getMapAsync(googleMap1 -> {

                if (mv == null)
                    return;

                if (googleMap1 == null) {
                    return;
                }

                Log.d(TAG, "mapView.getMapAsync ready");

                if (trip.isActive()) {
                    // store the GoogleMap instance and the route to be reused when this trip is updated
                    googleMap = googleMap1;
                    LastTripCardHelper.trips = trips;
                    // setup the map click listener
                    setupMapClickAndLoad(mapView, trip);

                    // For an active trip, the last sample with non-zero coordinates becomes the
                    // trip's end position on the in-memory Trip object.
                    if (trips.size() > 0) {
                        SmoothDriveMeasurement lastPoint = trips.get(trips.size() - 1);
                        if (lastPoint.getLatitude() != 0.0 && lastPoint.getLongitude() != 0.0) {
                            trip.setEndLatitude(lastPoint.getLatitude());
                            trip.setEndLongitude(lastPoint.getLongitude());
                        }
                    }
                }

                // The route is drawn using the measured MapView size, which is why showResult
                // waits for layout before calling this method.
                try {
                    TripRouteRenderer.drawRoute(googleMap1, trips, trip, AvaCarApp.getInstance(),
                            mv.getWidth(), mv.getHeight(), false);

                    mapView.showMap();

                    // An active trip stops here. Its map tap handling comes from the
                    // setupMapClickAndLoad call above.
                    if (trip.isActive()) {
                        return;
                    }


                    // After the tiles load, a camera target at the zero coordinate is treated as a
                    // failure and the no_internet bitmap is shown. Otherwise a map tap opens the
                    // full-screen map.
                    googleMap1.setOnMapLoadedCallback(() -> {
                        AppLog.error(TAG, "onMapLoaded");
                        if (!TripRouteRenderer.isZeroCoordinate(
                                googleMap1.getCameraPosition().target.latitude,
                                googleMap1.getCameraPosition().target.longitude)) {
                            AppLog.error(TAG, "onMapLoaded success, will replace the snapshot");
                            googleMap1.setOnMapClickListener(latLng -> {
                                openFullScreenMap(activity, trip);
                            });
                        } else {
                            AppLog.error(TAG, "onMapLoaded failure, camera not updated");
                            String noInetText = AvaCarApp.getInstance().getResources().getString(R.string.no_internet);
                            Bitmap bitmap = TripRouteRenderer.createErrorBitmapScaled(AvaCarApp.getInstance(), noInetText, 2.5);
                            mapView.hideMap(bitmap, !trip.isActive());
                        }
                    });

                } catch (ScheduleException e) {
                    // When drawRoute throws a ScheduleException, the no_gps_signals text is shown,
                    // even though the variable is named noInetText.
                    AppLog.error(TAG, "onMapLoaded failure, camera not updated");
                    String noInetText = AvaCarApp.getInstance().getResources().getString(R.string.no_gps_signals);
                    Bitmap bitmap = TripRouteRenderer.createErrorBitmapScaled(AvaCarApp.getInstance(), noInetText, 2.5);
                    mapView.hideMap(bitmap, !trip.isActive());
                }
            });
        }

        @Override
        protected void onPreExecute() {
            mapView.showWaitingForRoads(AvaCarApp.getInstance());
        }

        @Override
        protected Activity doInBackground(Activity... params) {
            if (trip.getClosed()) {
                trips = LastTripCardHelper.buildTripList(trip);
            } else {
                trips = AvaCarDatabase.requireInstance().getLocationDao().getAllSamples(trip);
            }
            hasTrack = TripRouteMapper.hasUsablePoints(trips);
            // An active trip always counts as having GPS, so it reaches the map even before it has
            // usable points.
            hasGps = trip.isActive() ? true : TripRouteRenderer.hasNonZeroCoordinates(trip);
            return params[0];
        }

        protected void showResult(Activity activity) {
            if (isCancelled()) {
                return;
            }

            // The error bitmap is shown only when the trip has neither usable points nor GPS
            // coordinates.
            if (!hasTrack && !hasGps) {
                String noInetText = AvaCarApp.getInstance().getResources().getString(R.string.no_gps_signals);
                Bitmap bitmap = TripRouteRenderer.createErrorBitmapScaled(AvaCarApp.getInstance(), noInetText, 2.5);
                mapView.hideMap(bitmap, !trip.isActive());
                return;
            }

            final MapView mv = mapView.getMapView();

            if (mv == null)
                return;

            // check if the layout has completed
            if (layoutReady) { // if it has - show the map
                showMap(mv, activity);
            } else if (mv != null) { // otherwise - schedule the opening of the map when onGlobalLayout() has been called
                mv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        showMap(mv, activity);
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(Activity activity) {
            showResult(activity);
        }
    }

    /**
     * A tap opens the pie chart for an open trip, passing the trip timestamp as "trip". For a
     * closed trip, which has no recorded values, it shows a message dialog instead.
     */
    public static class TripChartClickListener implements View.OnClickListener {
        private Trip trip;
        private FragmentActivity activity;

        public TripChartClickListener(FragmentActivity activity, Trip trip) {
            this.activity = activity;
            this.trip = trip;
        }

        @Override
        public void onClick(View view) {
            if (!trip.getClosed()) {
                Intent pieChartIntent = new Intent(activity, PieChartActivity.class);
                pieChartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pieChartIntent.putExtra("trip", trip.getTimestamp());
                activity.startActivity(pieChartIntent);
            } else {
                DialogHelper.showMessageDialog(activity, R.string.no_values_available_for_trip, R.string.no_values_available);
            }
        }
    }
}
