/*
 * Turns a trip's recorded drive measurements into map graphics and also launches external map
 * apps. Raw measurements can first go to a road-snapping service (snapToRoads, parseSnapResponse,
 * fillGapPoints). They are then drawn either at once by drawRouteSegments or frame by frame by
 * animateTripRoute. Both paths cut the route into polylines at smoothness changes and time gaps
 * through flushPolyline and stylePolyline, then add start and end markers. The animated path keeps
 * its progress in static fields, so only one animation runs at a time, and each animateTripRoute
 * call cancels earlier animators and resets that state. The remaining helpers geocode addresses,
 * overlay a placeholder on a map that cannot load, render error bitmaps and build geo and
 * navigation URIs.
 */
package app.core;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.BackendPayloadBuilder;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.ui.views.ReplaceableMapView;
import de.daldazo.vwconnect.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import okhttp3.ResponseBody;

public class TripRouteMapper {

    private static final String TAG = "lyob9hhfd9";
    /**
     * Options for the polyline the running animation is extending; drawPolylineSegment adds points
     * to it across frames, and flushPolyline swaps in fresh options that begin at the last drawn
     * point.
     */
    private static PolylineOptions currentOptions;
    /**
     * Partial polyline drawn on the previous animation frame; drawPolylineSegment removes it after
     * adding the longer replacement, so only one copy of the unfinished segment stays on the map.
     */
    private static Polyline currentPolyline;
    /**
     * Index in the animated measurement list of the first point not yet handed to
     * drawPolylineSegment.
     */
    private static int animatedIndex;
    /**
     * Entry i is the animation time in milliseconds at which point i is reached; it is compared
     * against wall-clock time elapsed since the animation started.
     */
    private static double[] cumulativeDistances;

    /**
     * Every animator started for the route animation, kept so cancelAnimators can stop them before
     * a new route is animated.
     */
    private static List<Animator> activeAnimators;
    /**
     * Last measurement drawn by the animated path, kept across frames so smoothness changes and
     * time gaps are detected between frames too; drawRouteSegments uses a local of the same name
     * instead.
     */
    private static SmoothDriveMeasurement lastPoint;
    /**
     * Finished polylines paired with the color they were styled with, which pulsePolylines fades
     * toward. Both drawing paths add to it, and only animateTripRoute clears it.
     */
    private static List<Pair<Polyline, Integer>> completedSegments = new ArrayList<>();
    /**
     * Animation color, used for the growing line and as the starting color of the pulse.
     */
    private static int lineColor;
    /**
     * Ensure each marker is added on the first animation frame only; animateTripRoute resets them.
     */
    private static boolean startMarkerAdded;
    private static boolean endMarkerAdded;

    /**
     * Each of the four coordinates must be nonzero on its own, which is stricter than
     * isNullLocation, where a point counts as missing only when both values are zero.
     */
    public static boolean hasValidEndpoints(Trip trip) {
        return trip.getStartLatitude() != 0 && trip.getStartLongitude() != 0
            && trip.getEndLatitude() != 0 && trip.getEndLongitude() != 0;
    }

    public static boolean hasUsablePoints(List<SmoothDriveMeasurement> points) {
        if (points == null || points.isEmpty()) {
            return false;
        }

        // More than 70% of points at (0,0) makes the list unusable; with 10 points the limit is
        // 7.0, so 7 such points still pass and 8 fail.
        double zeroLimit = points.size() * 0.7;
        int zeroes = 0;
        for (SmoothDriveMeasurement sdm : points) {
            if (TripRouteMapper.isNullLocation(sdm.getLongitude(), sdm.getLatitude())) {
                zeroes++;
            }
        }
        if (zeroes > zeroLimit || points.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Callbacks run on the new background thread, not the caller's. A failed request and an empty
     * result both end in onSnapFailed.
     */
    public static void snapRouteAsync(final List<SmoothDriveMeasurement> points, final SnapCallback callback) {
        new Thread(() -> {
            List<SmoothDriveMeasurement> snappedPoints = snapToRoads(points);
            if (snappedPoints == null || snappedPoints.isEmpty()) {
                callback.onSnapFailed();
            } else {
                callback.onSnapped(snappedPoints);
            }
        }).start();
    }

    /**
     * Builds the JSON body, calls the snap endpoint and parses the reply on the calling thread,
     * which is why snapRouteAsync wraps it in a thread. An IOException while reading the body
     * yields an empty list instead of an exception.
     */
    public static List<SmoothDriveMeasurement> snapToRoads(List<SmoothDriveMeasurement> points) {
        String json = BackendPayloadBuilder.buildLocationsJson(points);
        ApiResponse<ResponseBody> responseSnap = AvaCarApp.getInstance().getServiceManager().snapRoads(json);
        try {
            return parseSnapResponse(responseSnap, points);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private static void logSnapResponse(final String response) {
    }

    /**
     * Each coordinate carries either the index of the input point it matched or -1 for a point the
     * service inserted between matches. Consecutive matches become snapped copies right away. When
     * a match jumps three or more indices ahead, a gap opens and snapped points are buffered.
     * After five more matched coordinates, the raw inputs for the skipped range are written, then
     * the buffer. Raw inputs are kept only when faster than 5. A failed or bodiless response
     * yields an empty list.
     */
    private static List<SmoothDriveMeasurement> parseSnapResponse(final ApiResponse<ResponseBody> responseSnap,
                                                                  final List<SmoothDriveMeasurement> points) throws IOException {
        List<SmoothDriveMeasurement> adjustedList;
        VwcLogger.debug(TAG, "SnappingResponse @" + animatedIndex);
        if (responseSnap.isSuccessful() && responseSnap.body() != null) {

            List<SmoothDriveMeasurement> connectionDummyList = new LinkedList<>();
            // string() consumes the body, so it is read once and the text is reused for parsing
            // and logging.
            final String response = responseSnap.body().string();
            final List<Coordinate> coordinates = SnapResponseParser.parse(response);
            adjustedList = new ArrayList<>(coordinates.size());

            logSnapResponse(response);

            // lastFoundIndex is the last matched input index (-1 before any), connectionOpen marks
            // an open gap, pointsAfterGap counts matched coordinates since the gap opened or
            // reopened, connectionStartIndex is the first input index inside the gap, and offset
            // counts unmatched coordinates since the last match.
            int lastFoundIndex = -1;
            boolean connectionOpen = false;
            int pointsAfterGap = 0;
            int connectionStartIndex = -1;
            int offset = 0;
            for (Coordinate coordinate : coordinates) {
                if (coordinate.getIndex() > -1) {
                    //Neuer Index gefunden

                    //Wenn nix gefunden dann initial hier auffüllen
                    if (lastFoundIndex == -1 && coordinate.getIndex() > 0) {
                        // Inputs before the first match are written raw; a first match at index 3
                        // fills inputs 0 to 2.
                        fillGapPoints(points, adjustedList, 0, coordinate.getIndex());
                    }

                    //Dann darauf prüfen ob bereits eine Verbindung offen ist
                    int delta = coordinate.getIndex() - lastFoundIndex;

                    VwcLogger.debug(TAG, "inGap: " + connectionOpen + " | pointsAfterGap: " + pointsAfterGap + " | lastindex: " + lastFoundIndex + " | currentindex: " + coordinate.getIndex());

                    // Example: last match 4 and current match 8 give delta 4, so the gap opens
                    // with connectionStartIndex 5.
                    if (!connectionOpen && delta >= 3) {
                        //Neuer index gefunden & Verbindung nicht bereits offen
                        connectionStartIndex = lastFoundIndex + 1;
                        connectionDummyList.clear(); //Sicherheitshalber nochmal leeren
                        VwcLogger.debug(TAG, "Gap opened");
                        connectionOpen = true;
                        pointsAfterGap = 0;
                    } else if (connectionOpen && delta > 1) {
                        connectionDummyList.clear();
                        VwcLogger.debug(TAG, "Gap reopened");
                        pointsAfterGap = 0;
                    }

                    // A matched coordinate gets offset 0 and so keeps the timestamp of its input.
                    offset = 0;
                    lastFoundIndex = coordinate.getIndex();
                } else {
                    if (lastFoundIndex == -1) {
                        //Zu Beginn werden noch coordinaten geliefert aber keine punkte gematcht. Diese ignorieren.
                        continue;
                    }
                    // Unmatched coordinates after a match get timestamps 1, 2 and so on after that
                    // match, through createSnappedPoint.
                    offset++;
                }

                if (!connectionOpen) {
                    // points.get(lastFoundIndex) cannot see -1 here, because unmatched coordinates
                    // before the first match were skipped above.
                    SmoothDriveMeasurement measurement = createSnappedPoint(points.get(lastFoundIndex), coordinate, offset);
                    adjustedList.add(measurement);
                } else {
                    //Füllpunkt erzeugen
                    SmoothDriveMeasurement connectionMeasurement = createSnappedPoint(points.get(lastFoundIndex), coordinate, offset);
                    connectionDummyList.add(connectionMeasurement);

                    //Mindestens 5 neue Punkte gefunden bis Verbindung geschlossen wird
                    pointsAfterGap += coordinate.getIndex() > 0 ? 1 : 0;

                    // After 5 matched coordinates the gap closes. Raw inputs from
                    // connectionStartIndex up to the first index of the matched run go
                    // in first, then the buffered snapped points, so the list stays in input
                    // order.
                    if (pointsAfterGap >= 5) {

                        //Neue Zwischenpunkte einfügen
                        fillGapPoints(points, adjustedList, connectionStartIndex, (lastFoundIndex - pointsAfterGap + 1));

                        //Verbindungspunkte anfügen & Verbindungsliste leeren
                        adjustedList.addAll(connectionDummyList);
                        connectionDummyList.clear();

                        //Verbindung wieder schließen
                        VwcLogger.debug(TAG, "Gap closed");
                        connectionOpen = false;
                    }
                }
            } //end of for

            //Wurde das ende der Liste erreicht?
            int listLength = points.size();
            // A gap still open at the end is closed with raw inputs only: its buffered snapped
            // points are dropped, and inputs from connectionStartIndex to the end are filled.
            if (connectionOpen) {
                //Auch hier neue Zwischenpunkte einfügen
                fillGapPoints(points, adjustedList, connectionStartIndex, listLength);
            } else if (lastFoundIndex < listLength) {
                fillGapPoints(points, adjustedList, lastFoundIndex + 1, points.size());
            }
        } else {
            adjustedList = new LinkedList<>();
        }
        return adjustedList;
    }

    /**
     * Copies the matched input's attributes onto the service position, with x becoming longitude
     * and y latitude. The timestamp is shifted by offset, so two unmatched points after a match at
     * timestamp 1000 get 1001 and 1002. A negative offset returns null; the parser only passes 0
     * or more.
     */
    private static SmoothDriveMeasurement createSnappedPoint(SmoothDriveMeasurement original, Coordinate coordinate, int offset) {
        SmoothDriveMeasurement snapped = new SmoothDriveMeasurement();
        if (offset >= 0) {
            snapped.setLatitude(coordinate.getY());
            snapped.setLongitude(coordinate.getX());
            snapped.setSmooth(original.isSmooth());
            snapped.setAltitude(original.getAltitude());
            snapped.setSpeed(original.getSpeed());
            snapped.setHeading(original.getHeading());
            snapped.setSnapped(true);
            snapped.setCoolant(original.getCoolant());
            snapped.setAcceleration(original.getAcceleration());
            snapped.setTripId(original.getTripId());
            snapped.setSmooth(original.isSmooth());
            //Punkte ohne eigenen Index werden zeitlich um den Offset hinter den Ursprungspunkt gelegt
            snapped.setTimestamp(original.getTimestamp() + offset);
            return snapped;
        }
        return null;
    }

    /**
     * Appends inputs from startIndex up to endIndex (exclusive, and never past the list end) whose
     * speed exceeds 5. Kept inputs are marked snapped in place, so the caller's measurements
     * change as well and then pass the odometer filter when drawn.
     */
    private static void fillGapPoints(List<SmoothDriveMeasurement> points, List<SmoothDriveMeasurement> adjustedList,
                                      int startIndex, int endIndex) {
        VwcLogger.debug(TAG, "Filling Gap from " + startIndex + " to " + endIndex);
        // listIterator throws IndexOutOfBoundsException when startIndex is negative or beyond the
        // list size.
        ListIterator<SmoothDriveMeasurement> iter = points.listIterator(startIndex);
        while (iter.hasNext() && startIndex < endIndex) {
            SmoothDriveMeasurement sdm = iter.next();
            startIndex++;
            if (sdm.getSpeed() > 5) {
                VwcLogger.debug(TAG, "Filling gap, inserting orig id " + startIndex + " - speed: " + sdm.getSpeed());
                sdm.setSnapped(true);
                adjustedList.add(sdm);
            }
        }
    }

    /**
     * True when start and end are valid subList bounds for a list of sdmCount elements: 0 <= start
     * <= end <= sdmCount.
     */
    private static boolean isValidIndexRange(final int start, final int end, final int sdmCount) {
        return start <= end && start >= 0 && end <= sdmCount;
    }

    /**
     * Returning true consumes the marker tap, so the map skips its default camera move and info
     * window toggle.
     */
    private static boolean suppressMarkerClick(Marker marker) {
        return true;
    }

    /**
     * The argument order does not matter, since both values must be exactly 0, so callers passing
     * latitude first get the same result.
     */
    public static boolean isNullLocation(final double longitude, final double latitude) {
        return longitude == 0 && latitude == 0;
    }

    /**
     * Runs only if onSnapshotForView did not cancel its delayed post within 1000 ms.
     */
    private static void showNoGpsState(final View infoView) {
        VwcLogger.debug(TAG, "No GPS Signals and network");
        infoView.setVisibility(View.VISIBLE);
    }

    // Takes a snapshot and places it over the map if no gps signal. Invalidates infoView when map is ready.
    // Avoids showing while still loading map
    public static void showMapWithFallback(GoogleMap map,
                                           Context context,
                                           LatLng point,
                                           final View infoView,
                                           final GoogleMap.OnMapLoadedCallback callback) {

        // A no-argument Handler binds to the calling thread's looper, so this method needs a
        // looper thread, and every delayed task below runs on that thread.
        final Handler gpsSnapShotFallbackHandler = new Handler();

        PlacesService.INSTANCE.applyMapStyle(map);

        // Offline chain: after 1500 ms gpsSnapshotTask posts this runnable for 1000 ms later and
        // requests a snapshot; a snapshot that arrives first cancels it.
        final Runnable runnable = () -> TripRouteMapper.showNoGpsState(infoView);

        final Runnable gpsSnapshotTask = () -> scheduleSnapshot(gpsSnapShotFallbackHandler, runnable, map, infoView);

        // Resets the map to a fixed, non-interactive view at zoom 15 centred on point before any
        // overlay logic runs.
        map.clear();
        map.getUiSettings().setAllGesturesEnabled(false);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));

        if (infoView != null) {
            // When online nothing is posted, and infoView is only hidden once the map loads.
            if (!NetworkUtils.isOnline(AvaCarApp.getInstance().getApplicationContext())) {
                final double zoomLevel = 2.00;
                gpsSnapShotFallbackHandler.postDelayed(gpsSnapshotTask, 1500L);
                String text = context.getResources().getString(R.string.no_internet);

                // Only an ImageView receives the rendered no-internet bitmap; other views just
                // have their visibility toggled.
                if (infoView instanceof ImageView) {
                    ((ImageView) infoView).setImageBitmap(TripRouteMapper.drawErrorBitmap(context, text, zoomLevel));
                }
            }
        }

        // Map load cancels the pending snapshot task, hides infoView and forwards to callback.
        map.setOnMapLoadedCallback(() -> onMapLoadedSuccess(gpsSnapShotFallbackHandler, gpsSnapshotTask, infoView, callback));
    }

    /**
     * The no-GPS fallback is posted first, so it fires unless the snapshot callback removes it
     * within 1000 ms.
     */
    private static void scheduleSnapshot(Handler gpsSnapShotFallbackHandler, Runnable runnable, GoogleMap map, View infoView) {
        gpsSnapShotFallbackHandler
            .postDelayed(runnable, 1000L);
        GoogleMap.SnapshotReadyCallback snapshotHandler = snapshot -> onSnapshotForView(gpsSnapShotFallbackHandler, runnable, infoView, snapshot);
        map.snapshot(snapshotHandler);
    }

    /**
     * Cancels each tracked animator and strips its listeners but leaves the list intact;
     * animateTripRoute clears the list afterwards.
     */
    public static void cancelAnimators() {
        if (activeAnimators != null) {
            for (Animator animator : activeAnimators) {
                VwcLogger.debug(TAG, "Animator canceled: " + animator.getClass() + "(Duration: " + animator.getDuration() + ")");
                animator.cancel();
                animator.removeAllListeners();
            }
        }
    }

    /**
     * Once the snapshot bitmap is ready, it replaces the live map in replaceableMapView together
     * with the click listener.
     */
    public static void takeMapSnapshot(final GoogleMap map,
                                       final ReplaceableMapView replaceableMapView,
                                       final View.OnClickListener listener) {
        GoogleMap.SnapshotReadyCallback callback = bitmap -> replaceableMapView.setMapImage(bitmap, listener);
        map.snapshot(callback);
    }

    /**
     * Each marker uses the trip's own coordinate when that is not (0,0), joined to the first or
     * last drawn measurement by a gap-styled line; otherwise it falls back to that measurement.
     * Markers that can be placed are added before a LoadException is thrown for a missing one, so
     * the map may keep a single marker.
     */
    private static void addStartEndMarkers(final GoogleMap map, final Trip trip, final Context context, final int width, final int height, final LatLngBounds.Builder boundBuilder,
                                           final SmoothDriveMeasurement nearestToStartPoint, final SmoothDriveMeasurement nearestToEndPoint, final int points, final boolean isIsoWeek, final boolean imageEnabled) throws LoadException {
        boolean useStartPoint = false;
        boolean useEndPoint = false;

        // The end icon is scaled to a dimension resource; without a context or resources the end
        // marker gets a null icon, which the map shows as its default pin.
        Bitmap endGrayBitmap = null;
        if (context != null && context.getResources() != null) {
            Resources resources = context.getResources();
            int resource = R.drawable.trips_end_location;
            Bitmap endMarkerBitmap = BitmapFactory.decodeResource(resources, resource);
            float icon_size_dimen = context.getResources().getDimension(R.dimen.trips_end_location_icon_size);
            int icon_size = (int) icon_size_dimen;
            endGrayBitmap = Bitmap.createScaledBitmap(endMarkerBitmap, icon_size, icon_size, true);
        }

        BitmapDescriptor startBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.trips_start_location);
        BitmapDescriptor endBitmapDescriptor = endGrayBitmap == null ? null : BitmapDescriptorFactory.fromBitmap(endGrayBitmap);

        MarkerOptions markerOptions = new MarkerOptions();

        LatLng startPoint = new LatLng(trip.getStartLatitude(), trip.getStartLongitude());

        // Only trip coordinates are added to the bounds here; the caller already included the
        // drawn measurements.
        if (!isNullLocation(startPoint.latitude, startPoint.longitude)) {
            useStartPoint = true;
            boundBuilder.include(startPoint);
            if (nearestToStartPoint != null) {
                TripRouteMapper.drawGapLine(context, map, startPoint, nearestToStartPoint);
            }
        } else if (nearestToStartPoint != null && !isNullLocation(nearestToStartPoint.getLatitude(), nearestToStartPoint.getLongitude())) {
            startPoint = new LatLng(nearestToStartPoint.getLatitude(), nearestToStartPoint.getLongitude());
            useStartPoint = true;
        }

        if (useStartPoint) {
            markerOptions.position(startPoint);
            markerOptions.icon(startBitmapDescriptor);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.title(AvaCarApp.getInstance().getString(R.string.start));
            map.addMarker(markerOptions);
        }

        LatLng endPoint = new LatLng(trip.getEndLatitude(), trip.getEndLongitude());

        if (!isNullLocation(endPoint.latitude, endPoint.longitude)) {
            useEndPoint = true;
            boundBuilder.include(endPoint);
            if (nearestToEndPoint != null) {
                TripRouteMapper.drawGapLine(context, map, endPoint, nearestToEndPoint);
            }
        } else if (nearestToEndPoint != null && !isNullLocation(nearestToEndPoint.getLatitude(), nearestToEndPoint.getLongitude())) {
            endPoint = new LatLng(nearestToEndPoint.getLatitude(), nearestToEndPoint.getLongitude());
            useEndPoint = true;
        }

        if (useEndPoint) {
            markerOptions.position(endPoint);
            markerOptions.icon(endBitmapDescriptor);
            markerOptions.anchor(0.5f, 0.8f);
            markerOptions.title(AvaCarApp.getInstance().getString(R.string.end));
            map.addMarker(markerOptions);
        }

        // With images disabled, marker taps are consumed and open nothing.
        if (!imageEnabled) {
            map.setOnMarkerClickListener(TripRouteMapper::ignoreMarkerClick);
        }

        if (!useStartPoint || !useEndPoint) {
            throw new LoadException("There is no start and endpoint in trip");
        }

        // Reaching this line means both markers exist, each taken from a trip coordinate included
        // above or from a measurement the caller included, so the builder is not empty.
        LatLngBounds latLngBounds = boundBuilder.build();

        //Punkt zur Anpassung darüber wegen des Markers
        if (!imageEnabled) {
            // Extends the bounds south by their own height so the route fills the upper half of
            // the framed area; latitudes 48.0 to 48.2 add a point at 47.8.
            double moveUp = latLngBounds.northeast.latitude - latLngBounds.southwest.latitude;
            boundBuilder.include(new LatLng(latLngBounds.southwest.latitude - moveUp, latLngBounds.southwest.longitude));
        }

        // The camera moves only for isIsoWeek calls that have a drawn route and a view larger than
        // 100 px each way. The offset resource shrinks the height passed to newLatLngBounds, and
        // the padding resource keeps the icons inside the frame.
        if (context != null && points > 0 && width > 100 && height > 100) {
            if (isIsoWeek) {
                int height_px_icon = context.getResources().getInteger(R.integer.trips_start_end_location_icon_padding);
                int cameraZoomVerticalOffset = context.getResources().getInteger(R.integer.last_trip_widget_map_zoom_camera_zoom_out_value);
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundBuilder.build(), width, height - cameraZoomVerticalOffset, height_px_icon));
            }
        } else {
            VwcLogger.debug(TAG, "Problem with moving camera!");
        }
    }

    /**
     * Forward-geocodes up to 1000 matches, then fills each missing postal code from a reverse
     * lookup at that match's coordinates, editing the returned addresses in place. Every address
     * without a postal code costs one extra synchronous Geocoder call. A null result becomes an
     * empty list.
     */
    public static List<Address> getAddressesFromName(final Context context, final String locationName) throws IOException {
        Geocoder geoCoder = new Geocoder(context);
        List<Address> addressList = geoCoder.getFromLocationName(locationName, 1000);
        if (addressList == null) {
            return new ArrayList<>();
        }

        for (final Address address : addressList) {
            if (address != null && address.getPostalCode() == null) {
                List<Address> reverseGeocoded = new Geocoder(context).getFromLocation(address.getLatitude(), address.getLongitude(), 1);
                if (reverseGeocoded != null && !reverseGeocoded.isEmpty() && reverseGeocoded.get(0) != null && reverseGeocoded.get(0).getPostalCode() != null) {
                    address.setPostalCode(reverseGeocoded.get(0).getPostalCode());
                }
            }
        }

        return addressList;
    }

    /**
     * Returns the first reverse-geocoded address in the default locale, or null when the lookup
     * finds nothing.
     */
    public static Address getAddressFromLocation(final Context context, final double latitude, final double longitude) throws IOException {
        Address result = null;
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        List<Address> addressList = geoCoder.getFromLocation(latitude, longitude, 1);

        if (addressList != null && !addressList.isEmpty()) {
            result = addressList.get(0);
        } else {
            VwcLogger.debug(TAG, "Could not load the Address.");
        }

        return result;
    }

    /**
     * The transparent icon leaves only the info window visible; infoWindowAnchor(1, 1) attaches
     * the window at the icon's bottom-right corner.
     */
    public static Marker addPositionMarker(GoogleMap map, LatLng nearestPoint) {
        return map.addMarker(new MarkerOptions()
            .anchor(0.5f, 0.5f)
            .position(nearestPoint)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent_marker))
            .infoWindowAnchor(1, 1));
    }

    /**
     * Keeps an info window open at point: marker taps are consumed, and map taps, which close the
     * window by default, reopen it through onMapClickShowInfo.
     */
    public static void showMarkerWithInfoWindow(GoogleMap map, GoogleMap.InfoWindowAdapter infoWindowAdapter, LatLng point) {
        map.setInfoWindowAdapter(infoWindowAdapter);

        Marker marker = TripRouteMapper.addPositionMarker(map, point);
        map.setOnMarkerClickListener(TripRouteMapper::suppressMarkerClick);

        // show info window manually
        marker.showInfoWindow();

        // keep the info window open on following clicks on the map
        map.setOnMapClickListener(point1 -> onMapClickShowInfo(marker, point1));
    }

    private static void onMapClickShowInfo(Marker marker, LatLng point) {
        if (!marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
    }

    /**
     * Passes isIsoWeek false, so addStartEndMarkers never moves the camera for these calls.
     */
    public static void drawTripRoute(final GoogleMap map, final List<SmoothDriveMeasurement> points,
                                     final Trip trip, final Context context, final int width, final int height, final boolean imageEnabled) throws LoadException {
        drawRouteSegments(map, points, trip, context, width, height, imageEnabled, false);
    }

    /**
     * Passes isIsoWeek through, which enables the camera fit in addStartEndMarkers.
     */
    public static void drawTripRouteFlagged(final GoogleMap map, final List<SmoothDriveMeasurement> points,
                                            final Trip trip, final Context context, final int width, final int height, final boolean imageEnabled, final boolean isIsoWeek) throws LoadException {
        drawRouteSegments(map, points, trip, context, width, height, imageEnabled, isIsoWeek);
    }

    /**
     * Draws the whole route at once. Measurements at (0,0) are skipped, and with a valid odometer
     * only snapped ones are drawn. A new polyline starts when smoothness changes and when a time
     * gap begins or ends, so each gap becomes its own two-point segment. Flushed segments are also
     * recorded in completedSegments. The last open segment is added directly, followed by the
     * markers.
     */
    public static void drawRouteSegments(final GoogleMap map, final List<SmoothDriveMeasurement> routePoints,
                                         final Trip trip, final Context context, final int width, final int height, final boolean imageEnabled,
                                         final boolean isIsoWeek) throws LoadException {
        VwcLogger.debug(TAG, "drawRoute original : " + routePoints.size());

        List<SmoothDriveMeasurement> points = routePoints;

        VwcLogger.debug(TAG, "drawRoute min : " + points.size());

        map.getUiSettings().setAllGesturesEnabled(false);

        //building local bounds
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

        //Hinzufügen der gemessenen Punkte
        PolylineOptions options = new PolylineOptions();

        //Verbindungslogik
        SmoothDriveMeasurement lastPoint = null;
        boolean isInTimeGap = false;
        int addedPoints = 0;
        SmoothDriveMeasurement nearestfirstPoint = null;
        SmoothDriveMeasurement nearestLastPoint = null;

        for (SmoothDriveMeasurement measurement : points) {
            //Measurement auf Null prüfen und ausfiltern
            if (measurement == null || TripRouteMapper.isNullLocation(measurement.getLatitude(), measurement.getLongitude())) {
                continue;
            }

            //Bei gültigem Odometer alle Punkte ohne SnappedTag überspringen
            if (trip.isOdometerValid() && !measurement.isSnapped()) {
                continue;
            }

            if (nearestfirstPoint == null) {
                nearestfirstPoint = measurement;
            }

            // Options hold one color for the whole line, so a smoothness change must start a new
            // polyline before stylePolyline recolors it.
            if (lastPoint != null && lastPoint.isSmooth() != measurement.isSmooth()) {
                options = flushPolyline(map, lastPoint, options, false);
            }

            //Verbindungsstück
            if (lastPoint != null) {
                // Example: timestamps 0, 5000, 20000 and 25000. At 20000 the jump of 15000 is a
                // gap: [p0, p1] is flushed and [p1, p2] is styled as no-GPS. At 25000 the gap
                // ends, [p1, p2] is flushed, and the final line is [p2, p3].
                if (TripRouteMapper.isTimeGap(lastPoint, measurement)) {
                    options = flushPolyline(map, lastPoint, options, false);
                    isInTimeGap = true;
                } else if (isInTimeGap) {
                    options = flushPolyline(map, lastPoint, options, false);
                    isInTimeGap = false;
                }
            }

            // Called for every point; the last call before a flush decides the color and z-index
            // of that polyline.
            stylePolyline(context, options, isInTimeGap, measurement);

            LatLng measuredPoint = new LatLng(measurement.getLatitude(), measurement.getLongitude());
            options.add(measuredPoint);
            boundBuilder.include(measuredPoint);
            addedPoints++;
            nearestLastPoint = measurement;
            lastPoint = measurement;
        }

        // The final segment bypasses flushPolyline and so is not recorded in completedSegments.
        map.addPolyline(options);
        addStartEndMarkers(map, trip, context, width, height, boundBuilder, nearestfirstPoint, nearestLastPoint, addedPoints, isIsoWeek, imageEnabled);
    }

    /**
     * Always animates; its isIsoWeek argument fills the imageEnabled slot and false fills
     * isIsoWeek, and the animated path reads neither flag.
     */
    public static void drawTripRouteAnimated(final GoogleMap map, final List<SmoothDriveMeasurement> smdPoints, final Trip trip,
                                             final Context context, final int width, final int height, final boolean isIsoWeek) throws LoadException {
        animateTripRoute(map, smdPoints, trip, context, width, height, isIsoWeek, false, true);
    }

    /**
     * With animate false this simply calls drawRouteSegments. Otherwise it prepends the trip
     * start, cancels earlier animators, resets the shared static state, turns point spacing into
     * animation times and starts a ValueAnimator whose frames call onRouteAnimationFrame. The
     * caller's list is modified: it gains the start point, and its last located measurement may be
     * moved onto the trip end.
     */
    public static void animateTripRoute(final GoogleMap map, final List<SmoothDriveMeasurement> smdPoints,
                                        final Trip trip, final Context context, final int width, final int height, final boolean imageEnabled, final boolean isIsoWeek, final boolean animate) throws LoadException {

        // The ids feed only the log; on an empty list get(0) throws, and the catch logs the count
        // instead.
        try {
            long startingId = smdPoints.get(0).getId();
            long lastId = smdPoints.get(smdPoints.size() - 1).getId();

            VwcLogger.debug(TAG, "drawRoute für Trip " + trip.getId() + " mit " + smdPoints.size() + " measurement Ids von " + startingId + " bis " + lastId + ".");

        } catch (Exception e) {
            VwcLogger.debug(TAG, "drawRoute für Trip " + trip.getId() + " mit " + smdPoints.size() + " measurements");
        }

        VwcLogger.debug(TAG, "Trip StartPosition: " + trip.getStartLatitude() + " / " + trip.getStartLongitude());

        //Wenn Animation deaktiviert
        if (!animate) {
            drawRouteSegments(map, smdPoints, trip, context, width, height, imageEnabled, isIsoWeek);
            return;
        }

        //Add StartPosition
        SmoothDriveMeasurement startPointMeasurement = new SmoothDriveMeasurement();
        startPointMeasurement.setLatitude(trip.getStartLatitude());
        startPointMeasurement.setLongitude(trip.getStartLongitude());
        startPointMeasurement.setSnapped(trip.isOdometerValid());
        smdPoints.add(0, startPointMeasurement);

        //Aufräumen
        map.getUiSettings().setAllGesturesEnabled(false);
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

        //Marker vorbereiten
        Bitmap startMarkerBitmap = BitmapFactory.decodeResource(AvaCarApp.getInstance().getResources(), R.drawable.trips_start_location);

        Bitmap endMarkerBitmap = BitmapFactory.decodeResource(AvaCarApp.getInstance().getResources(), R.drawable.trips_end_location);

        // The reset and cancellation run before the size check, so even a route too short to
        // animate stops earlier animators and clears completedSegments.
        animatedIndex = 0;
        startMarkerAdded = false;
        endMarkerAdded = false;
        completedSegments.clear();

        lineColor = ContextCompat.getColor(context, R.color.trip_line_animation);

        if (activeAnimators == null) {
            activeAnimators = new ArrayList<>();
        } else {
            cancelAnimators();
            activeAnimators.clear();
        }

        lastPoint = null;
        currentOptions = new PolylineOptions();
        currentOptions.color(lineColor);

        // The list now includes the prepended start, so 2 or fewer entries means at most one
        // recorded measurement.
        if (smdPoints.size() <= 2) {
            VwcLogger.debug(TAG, "Not enough measurements");
            return;
        }

        // Entry i holds the distance in metres from point i to point i+1, for i up to size - 3; a
        // pair with either end at (0,0) stays 0 and takes no animation time.
        double[] totalDistanceList = new double[smdPoints.size() - 2];

        Location location1 = new Location("custom");
        Location location2 = new Location("custom");

        double totalDistance = 0;

        //Calculate DistanceList
        for (int i = 0; i < smdPoints.size() - 2; i++) {
            //Create Location1
            location1.setLatitude(smdPoints.get(i).getLatitude());
            location1.setLongitude(smdPoints.get(i).getLongitude());
            location1.setAltitude(0);
            location1.setAccuracy(1);

            //Create Location2
            location2.setLatitude(smdPoints.get(i + 1).getLatitude());
            location2.setLongitude(smdPoints.get(i + 1).getLongitude());
            location2.setAltitude(0);
            location2.setAccuracy(1);

            //Calculate distance and save it
            if (!isNullLocation(location1.getLatitude(), location1.getLongitude()) && !isNullLocation(location2.getLatitude(), location2.getLongitude())) {
                double distance = location1.distanceTo(location2);
                totalDistanceList[i] = distance;

                //Sum all distances
                totalDistance += distance;
            }
        }

        //Animationsdauer zwischen 1 und 4 Sekunden, abhängig von der Anzahl der Messpunkte
        double MAX_ANIMATION_DURATION = 1000 * (int) Math.min(Math.max(Math.floor(smdPoints.size() / 750), 1), 4);

        //Calculate new totalDistance to MAX_ANIMATION_DURATION
        totalDistance = MAX_ANIMATION_DURATION / totalDistance;

        //Eine neue Liste mit den Werten nach dem Multiplikationsschlüssel
        cumulativeDistances = new double[smdPoints.size() - 2];
        double cumulative = 0;
        double moreCumulative = 0;
        // Distances of 100 m and 300 m at 2.5 ms per metre give [0, 250]: each entry is the scaled
        // length of the route before that point.
        for (int i = 0; i < totalDistanceList.length; i++) {
            moreCumulative = totalDistanceList[i] * totalDistance;

            cumulativeDistances[i] = cumulative;
            cumulative += moreCumulative;
        }

        SmoothDriveMeasurement nearestToStart = null; //SmoothDriveMeasurement nahe am Startpunkt
        SmoothDriveMeasurement nearestToEnd = null; //SmoothDriveMeasurement nahe am Endpunkt
        boolean routeToDraw = false;

        // The first and last located points become the marker fallbacks, and every located point
        // goes into the camera bounds.
        for (SmoothDriveMeasurement measurement : smdPoints) {
            if (isNullLocation(measurement.getLatitude(), measurement.getLongitude())) {
                continue;
            }
            if (nearestToStart == null) {
                nearestToStart = measurement;
            }
            boundBuilder.include(new LatLng(measurement.getLatitude(), measurement.getLongitude()));
            nearestToEnd = measurement;
            routeToDraw = true;
        }

        // The last located point is moved onto the trip's end coordinate. Adding 10001 to its
        // timestamp makes isTimeGap true against any earlier point with a timestamp no greater
        // than its own, so the final hop is drawn in the no-GPS style.
        if (!isNullLocation(trip.getEndLatitude(), trip.getEndLongitude()) && nearestToEnd != null) {
            nearestToEnd.setLongitude(trip.getEndLongitude());
            nearestToEnd.setLatitude(trip.getEndLatitude());
            nearestToEnd.setTimestamp(nearestToEnd.getTimestamp() + 10001);
        }

        // Checked before building the bounds, because LatLngBounds.Builder.build throws when
        // nothing was included; passing this check also guarantees that both marker fallbacks are
        // non-null for onRouteAnimationFrame.
        if (!routeToDraw) {
            VwcLogger.debug(TAG, "Enough measurements but none with correct SemanticId");
            return;
        }

        if (width > 100 && height > 100) {
            //Anpassen
            int height_px_icon = context.getResources().getInteger(R.integer.trips_start_end_location_icon_padding);
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundBuilder.build(), width, height, height_px_icon));
        }

        final ValueAnimator animation = ValueAnimator.ofInt(0, 100);

        activeAnimators.add(animation);

        animation.setDuration((long) MAX_ANIMATION_DURATION);

        // Frames measure progress with wall-clock time against cumulativeDistances; the animated
        // value 0 to 100 only marks the last frame.
        final long startTime = System.currentTimeMillis();

        SmoothDriveMeasurement finalNearestToStart = nearestToStart;
        SmoothDriveMeasurement finalNearestToEnd = nearestToEnd;
        animation.addUpdateListener((ValueAnimator animation1) -> {
            onRouteAnimationFrame(trip, finalNearestToStart, startMarkerBitmap, map, context, finalNearestToEnd, endMarkerBitmap, smdPoints, animation, startTime, animation1);
        });

        animation.start();

    }

    /**
     * On its first call this adds both markers with a 300 ms grow-in and starts a 550 ms pulse
     * over completedSegments. Later calls draw the points whose start time has passed. The call
     * with value 100 draws all remaining points, flushes them, resets the per-animation fields and
     * detaches the listener.
     */
    private static void onRouteAnimationFrame(Trip trip, SmoothDriveMeasurement finalNearestToStart, Bitmap startMarkerBitmap, GoogleMap map, Context context,
                                              SmoothDriveMeasurement finalNearestToEnd, Bitmap endMarkerBitmap, List<SmoothDriveMeasurement> smdPoints,
                                              ValueAnimator animation, long startTime, ValueAnimator animation1) {
        int animationPercent = (int) animation1.getAnimatedValue();

        //Pre-Animation Marker Empty, nur einmal ausführen
        if (!startMarkerAdded) {
            MarkerOptions markerOptions = new MarkerOptions();

            LatLng startPoint;

            // The trip start wins; the first located measurement is the fallback, and
            // animateTripRoute guarantees it is non-null.
            if (!TripRouteMapper.isNullLocation(trip.getStartLatitude(), trip.getStartLongitude())) {
                startPoint = new LatLng(trip.getStartLatitude(), trip.getStartLongitude());
            } else {
                startPoint = new LatLng(finalNearestToStart.getLatitude(), finalNearestToStart.getLongitude());
            }
            VwcLogger.debug(TAG, "Set Startmarker to " + startPoint.latitude + " / " + startPoint.longitude);
            markerOptions.position(startPoint);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(startMarkerBitmap));
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.title(AvaCarApp.getInstance().getString(R.string.start));

            final Marker startMarker = map.addMarker(markerOptions);
            TripInfoWindowFactory infoWindowFactory = new TripInfoWindowFactory();
            map.setInfoWindowAdapter(infoWindowFactory.createInfoWindowAdapter(context));
            // A map tap reopens the marker's info window; the end-marker block below runs in the
            // same frame and installs its own listener, which replaces this one.
            map.setOnMapClickListener(latLng -> onStartMarkerMapClick(startMarker, latLng));

            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(300L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                Bitmap lastScaledBitmap = null;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedFraction = animation.getAnimatedFraction();
                    // Icon size grows with the animated fraction and never drops below 1 px,
                    // because createScaledBitmap rejects a zero width or height.
                    int desiredWidth = (int) Math.max(startMarkerBitmap.getWidth() * animatedFraction, 1);
                    int desiredHeight = (int) Math.max(startMarkerBitmap.getHeight() * animatedFraction, 1);
                    lastScaledBitmap = Bitmap.createScaledBitmap(startMarkerBitmap, desiredWidth, desiredHeight, false);
                    try {
                        startMarker.setIcon(BitmapDescriptorFactory.fromBitmap(lastScaledBitmap));
                    } catch (IllegalArgumentException e) {
                        VwcLogger.trace("ClusterRenderer", "Couldn't set icon.");
                    }
                    // At fraction 1 the listener detaches itself and leaves the full-size icon.
                    if (animatedFraction == 1f) {
                        animator.removeAllUpdateListeners();
                    }
                }
            });
            activeAnimators.add(animator);
            animator.start();

            startMarkerAdded = true;
        }

        if (!endMarkerAdded) {
            MarkerOptions markerOptions = new MarkerOptions();

            // When the trip end is not (0,0), animateTripRoute has already moved this measurement
            // onto it.
            LatLng endPoint = new LatLng(finalNearestToEnd.getLatitude(), finalNearestToEnd.getLongitude());

            VwcLogger.debug(TAG, "Set Endmarker to " + endPoint.latitude + " / " + endPoint.longitude);
            markerOptions.position(endPoint);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(endMarkerBitmap));
            markerOptions.anchor(0.5f, 0.8f);
            markerOptions.title(AvaCarApp.getInstance().getString(R.string.end));

            final Marker endMarker = map.addMarker(markerOptions);

            TripInfoWindowFactory infoWindowFactory = new TripInfoWindowFactory();
            map.setInfoWindowAdapter(infoWindowFactory.createInfoWindowAdapter(context));
            map.setOnMapClickListener(latLng -> onEndMarkerMapClick(endMarker, latLng));

            final ValueAnimator endMarkerUpdateListener = ValueAnimator.ofFloat(0f, 1f);
            endMarkerUpdateListener.setDuration(300L);
            endMarkerUpdateListener.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                Bitmap lastScaledBitmap = null;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedFraction = animation.getAnimatedFraction();
                    int desiredWidth = (int) Math.max(endMarkerBitmap.getWidth() * animatedFraction, 1);
                    int desiredHeight = (int) Math.max(endMarkerBitmap.getHeight() * animatedFraction, 1);
                    lastScaledBitmap = Bitmap.createScaledBitmap(endMarkerBitmap, desiredWidth, desiredHeight, false);
                    try {
                        endMarker.setIcon(BitmapDescriptorFactory.fromBitmap(lastScaledBitmap));
                    } catch (IllegalArgumentException e) {
                        VwcLogger.trace("ClusterRenderer", "Couldn't set icon.");
                    }
                    if (animatedFraction == 1f) {
                        endMarkerUpdateListener.removeAllUpdateListeners();
                        VwcLogger.debug(TAG, "endMarkerUpdateListener removed");
                    }
                }
            });
            activeAnimators.add(endMarkerUpdateListener);
            endMarkerUpdateListener.start();

            endMarkerAdded = true;

            // Starts together with the end marker, so it pulses the segments completedSegments
            // holds at each of its frames during those 550 ms.
            ValueAnimator flashingAnimation = ValueAnimator.ofFloat(0f, 1f);
            activeAnimators.add(flashingAnimation);
            flashingAnimation.setDuration(550L); // Pulse once over 550ms
            flashingAnimation.addUpdateListener(TripRouteMapper::pulsePolylines);
            flashingAnimation.start();
        }

        //Animation beendet: restliche Punkte auf einmal zeichnen
        if ((animationPercent == 100 && isValidIndexRange(animatedIndex, smdPoints.size(), smdPoints.size()))) {
            //Verbleibende Punkte direkt hinzufügen
            currentPolyline = drawPolylineSegment(map, smdPoints.subList(animatedIndex, smdPoints.size()), trip, context, true);

            // Flush remaining segments to apply blinking animation.
            if (!trip.isInitial() && lastPoint != null) {
                // The still-open options are flushed so the last segment also enters
                // completedSegments with its style color.
                flushPolyline(map, lastPoint, currentOptions, false);
            }

            currentOptions = new PolylineOptions();
            lastPoint = null;
            currentPolyline = null;

            // Marks every point as drawn; removing the listener stops further frames from this
            // animator.
            animatedIndex = smdPoints.size();

            animation.removeAllUpdateListeners();
            return;
        }

        // Example: with cumulativeDistances [0, 250, 600] and 300 ms elapsed, the scan stops at 2
        // because 600 is not below 300, then steps back to 1, and subList(animatedIndex, 1) is
        // drawn.
        long maxValue = System.currentTimeMillis() - startTime;
        int nextIndex = animatedIndex;

        while (nextIndex < cumulativeDistances.length && cumulativeDistances[nextIndex] < maxValue) {
            nextIndex++;
        }

        if (nextIndex > 0) {
            nextIndex -= 1;
        }

        if (nextIndex == cumulativeDistances.length) {
            return;
        }

        // An empty range still redraws the unchanged currentOptions and replaces the previous
        // partial polyline.
        if (isValidIndexRange(animatedIndex, nextIndex, smdPoints.size())) {
            currentPolyline = drawPolylineSegment(map, smdPoints.subList(animatedIndex, nextIndex), trip, context, true);
        }

        animatedIndex = nextIndex;
    }

    private static void onEndMarkerMapClick(Marker marker, LatLng latLng) {
        if (!marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
    }

    /**
     * Width follows half a sine wave from 10 up to 24 and back: fraction 0.5 gives sin 90° = 1 and
     * width 24, while fractions 0 and 1 give 10. The color moves from lineColor to each segment's
     * style color, so the last frame leaves the styled colors.
     */
    private static void pulsePolylines(ValueAnimator valueAnimator) {
        float animatedValue = valueAnimator.getAnimatedFraction();
        int minWidth = 10;
        int maxWidth = 24;
        double widthModifier = Math.sin(Math.toRadians(180 * animatedValue)) * (maxWidth - minWidth);
        double animatedWidth = minWidth + widthModifier;

        for (Pair<Polyline, Integer> pair : completedSegments) {
            Polyline polyline = pair.first;
            int endPolylineColor = pair.second;
            int animatedColor = blendColors(lineColor, endPolylineColor, animatedValue);
            polyline.setColor(animatedColor);
            polyline.setWidth((float) animatedWidth);
        }
    }

    // ratio 0 gives color1, ratio 1 gives color2
    private static int blendColors(int color1, int color2, float ratio) {
        int a1 = color1 >> 24 & 0xff;
        int r1 = (color1 >> 16) & 0xff;
        int g1 = (color1 >> 8) & 0xff;
        int b1 = color1 & 0xff;

        int a2 = color2 >> 24 & 0xff;
        int r2 = (color2 >> 16) & 0xff;
        int g2 = (color2 >> 8) & 0xff;
        int b2 = color2 & 0xff;

        return Color.argb((int) (a1 + (a2 - a1) * ratio), (int) (r1 + (r2 - r1) * ratio),
            (int) (g1 + (g2 - g1) * ratio), (int) (b1 + (b2 - b1) * ratio));
    }

    /**
     * Consumes marker taps, so no info window opens and the camera stays put.
     */
    private static boolean ignoreMarkerClick(Marker marker) {
        return true;
    }

    private static void onStartMarkerMapClick(Marker marker, LatLng latLng) {
        if (!marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
    }

    /**
     * Adds polylineOptions as a polyline and records it with its pre-flush color, then returns
     * fresh options that begin at firstPoint; callers pass the last drawn point, so the next
     * segment joins without a break. With compressed, the added line takes lineColor while the
     * recorded color stays the style color for the pulse.
     */
    private static PolylineOptions flushPolyline(GoogleMap map, SmoothDriveMeasurement firstPoint,
                                                 PolylineOptions polylineOptions, boolean compressed) {
        int color = polylineOptions.getColor();

        if (compressed) {
            polylineOptions.color(lineColor);
        }

        Polyline polyline = map.addPolyline(polylineOptions);

        completedSegments.add(new Pair<>(polyline, color));

        polylineOptions = new PolylineOptions();
        polylineOptions.add(new LatLng(firstPoint.getLatitude(), firstPoint.getLongitude()));
        return polylineOptions;
    }

    /**
     * A time gap takes precedence over smoothness; gap and not-smooth lines sit at z-index 2,
     * above smooth lines at 1.
     */
    private static void stylePolyline(final Context context, final PolylineOptions options, final boolean isTimeGap, final SmoothDriveMeasurement measurement) {
        if (isTimeGap) {
            options.color(context.getResources().getColor(R.color.trip_line_no_gps));
            options.zIndex(2); //greater zIndex equals drawn on top
        } else if (measurement.isSmooth()) {
            options.color(context.getResources().getColor(R.color.trip_line_smooth));
            options.zIndex(1); //greater zIndex equals drawn on top
        } else {
            options.color(context.getResources().getColor(R.color.trip_line_not_smooth));
            options.zIndex(2); //greater zIndex equals drawn on top
        }
    }

    /**
     * Same splitting rules as drawRouteSegments, but it continues from the static lastPoint and
     * currentOptions so splits also work across frames; isInTimeGap is local and starts false on
     * each call. After the new points are added, all of currentOptions is drawn again in lineColor
     * and the previous partial polyline is removed. Initial trips draw nothing and return null.
     */
    private static Polyline drawPolylineSegment(final GoogleMap map, final List<SmoothDriveMeasurement> routePoints,
                                                final Trip trip, final Context context, final boolean compressed) {

        if (trip.isInitial()) {
            return null;
        }

        boolean isInTimeGap = false;

        for (SmoothDriveMeasurement measurement : routePoints) {
            //Measurement auf Null prüfen und ausfiltern
            if (measurement == null) {
                VwcLogger.debug(TAG, "skip an sdm: null");
                continue;
            } else if (TripRouteMapper.isNullLocation(measurement.getLatitude(), measurement.getLongitude())) {
                VwcLogger.debug(TAG, "skip an sdm: no gps");
                continue;
            }

            //Bei gültigem Odometer alle Punkte ohne SnappedTag überspringen
            if (trip.isOdometerValid() && !measurement.isSnapped()) {
                VwcLogger.debug(TAG, "skip an sdm: snapped");
                continue;
            }

            //Verbindungsstück
            if (lastPoint != null && lastPoint.isSmooth() != measurement.isSmooth()) {
                currentOptions = flushPolyline(map, lastPoint, currentOptions, compressed);
            }

            if (lastPoint != null) {
                if (TripRouteMapper.isTimeGap(lastPoint, measurement)) {
                    currentOptions = flushPolyline(map, lastPoint, currentOptions, compressed);
                    isInTimeGap = true;
                } else {
                    if (isInTimeGap) {
                        currentOptions = flushPolyline(map, lastPoint, currentOptions, compressed);
                        isInTimeGap = false;
                    }
                }
            }
            lastPoint = measurement;
            stylePolyline(context, currentOptions, isInTimeGap, measurement);
            LatLng measuredPoint = new LatLng(measurement.getLatitude(), measurement.getLongitude());
            currentOptions.add(measuredPoint);
        }

        Polyline returnPolyline = map.addPolyline(currentOptions);
        returnPolyline.setColor(lineColor);

        if (currentPolyline != null) {
            currentPolyline.remove();
        }

        return returnPolyline;
    }

    /**
     * A gap needs the second point to be more than 10000 timestamp units after the first; exactly
     * 10000, or an earlier second point, is not a gap.
     */
    public static boolean isTimeGap(SmoothDriveMeasurement p1, SmoothDriveMeasurement p2) {
        return p2.getTimestamp() - p1.getTimestamp() > 10000;
    }

    /**
     * Loads every stored sample of the trip and bounds them together with the trip start, skipping
     * (0,0) entries; build throws when neither the start nor any sample has a location.
     */
    public static LatLngBounds buildTripBounds(Trip trip) {
        List<SmoothDriveMeasurement> allSmoothDriveMeasurementsForTrip = SmoothDriveMeasurementDao.getInstance().getAllSamples(trip);
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

        if (!TripRouteMapper.isNullLocation(trip.getStartLatitude(), trip.getStartLongitude())) {
            boundBuilder.include(new LatLng(trip.getStartLatitude(), trip.getStartLongitude()));
            VwcLogger.debug(TAG, "Including StartPos: " + trip.getStartLatitude() + " / " + trip.getStartLongitude());
        }

        for (SmoothDriveMeasurement smdm : allSmoothDriveMeasurementsForTrip) {
            if (!TripRouteMapper.isNullLocation(smdm.getLatitude(), smdm.getLongitude())) {
                boundBuilder.include(new LatLng(smdm.getLatitude(), smdm.getLongitude()));
                VwcLogger.debug(TAG, "Including SDM: " + smdm.getLatitude() + " / " + smdm.getLongitude());
            }
        }

        return boundBuilder.build();
    }

    /**
     * Two-point line from a trip endpoint to the nearest drawn measurement, always in the time-gap
     * style.
     */
    private static void drawGapLine(Context context, final GoogleMap map, final LatLng firstPoint, final SmoothDriveMeasurement secondPoint) {
        final PolylineOptions options = new PolylineOptions();
        options.add(firstPoint);
        options.add(new LatLng(secondPoint.getLatitude(), secondPoint.getLongitude()));
        stylePolyline(context, options, true, secondPoint);
        map.addPolyline(options);
    }

    /**
     * Each open method fires an ACTION_VIEW intent for its URI and shows a short error toast when
     * no app can handle it.
     */
    public static void openPlaceInMaps(ServicePartner place, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildPlaceUri(place)));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.general_validation_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openLocationInMaps(String locationName, double lat, double lon, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildGeoUriWithLabel(lat, lon, locationName)));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.general_validation_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openAddressInMaps(RefuellingStop stop, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildGeoUri(stop)));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.general_validation_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openPointInMaps(Challenge challenge, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildPointUri(challenge)));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.general_validation_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openNavigation(Parking parking, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildNavigationUri(parking)));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.general_validation_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Produces google.navigation:q=lat,lon&mode=w from the parking coordinates.
     */
    private static String buildNavigationUri(Parking parking) {
        final StringBuilder stringBulider = new StringBuilder();

        stringBulider.append("google.navigation:")
            .append("q=").append(parking.getLatitude()).append(",").append(parking.getLongitude())
            .append("&mode=w");

        return stringBulider.toString();
    }

    /**
     * The query holds the coordinates followed by the percent-encoded label, parentheses included,
     * so a name with spaces or commas stays inside one query value.
     */
    private static String buildPlaceUri(final ServicePartner place) {
        final StringBuilder stringBulider = new StringBuilder();

        stringBulider.append("geo:<0,0>")
            .append("?q=").append(place.getLatitude()).append(",").append(place.getLongitude())
            .append(Uri.encode("(" + place.getModel() + ")"));

        return stringBulider.toString();
    }

    private static String buildGeoUri(final RefuellingStop stop) {
        final StringBuilder stringBulider = new StringBuilder();

        // Without a shop name, the label is left out.
        if (stop.getShopName() == null) {
            stringBulider.append("geo:<0,0>")
                .append("?q=").append(stop.getLatitude()).append(",").append(stop.getLongitude());
        } else {
            stringBulider.append("geo:<0,0>")
                .append("?q=").append(stop.getLatitude()).append(",").append(stop.getLongitude())
                .append(Uri.encode("(" + stop.getShopName() + ")"));
        }

        return stringBulider.toString();
    }

    private static String buildPointUri(final Challenge challenge) {
        final StringBuilder stringBulider = new StringBuilder();

        // Same format, with spaces inside the label's parentheses.
        stringBulider.append("geo:<0,0>")
            .append("?q=").append(challenge.getLatitude()).append(",")
            .append(challenge.getLongitude())
            .append(Uri.encode("( " + challenge.resolveName() + " )"));

        return stringBulider.toString();
    }

    private static String buildGeoUriWithLabel(final double lat, final double lon, final String locationName) {
        final StringBuilder stringBulider = new StringBuilder();

        stringBulider.append("geo:<0,0>")
            .append("?q=").append(lat).append(",").append(lon);

        // The label is skipped for a null or empty name.
        if (!TextUtils.isEmpty(locationName)) {
            stringBulider.append(Uri.encode("(" + locationName + ")"));
        }

        return stringBulider.toString();
    }

    /**
     * Zoom 2 anchors the text block around half the background height; see drawErrorBitmap.
     */
    public static Bitmap createErrorBitmap(final Context context, final String text) {
        final double zoomLevelForBitmapErrorText = (double) 2;
        return TripRouteMapper.drawErrorBitmap(context, text, zoomLevelForBitmapErrorText);
    }

    public static Bitmap createEmptyErrorBitmap(final Context context, final double zoomLevelForBitmapErrorText) {
        return TripRouteMapper.drawErrorBitmap(context, "", zoomLevelForBitmapErrorText);
    }

    /**
     * Draws the text lines onto a copy of the error background, plus an icon when
     * AccessibilityHelper.hasText accepts the text. The resource bitmap is copied as mutable
     * ARGB_8888 because a Canvas can only draw into a mutable bitmap.
     */
    public static Bitmap drawErrorBitmap(final Context context, final String text, final double zoomLevelForBitmapErrorText) {
        final int LINE_START = 0;
        // String.split takes a regex, and this two-character pattern (a backslash followed by n)
        // matches a line-feed character, so the text is cut at real line breaks.
        final String NEWLINE = "\\n";

        final Bitmap emptyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_error_bg);
        final Bitmap bulbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_error_icon);
        // 18 dp converted to pixels for the current display density.
        final float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());

        Bitmap customErrorBitmap = emptyBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(customErrorBitmap);
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.vwMediumGrey));
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        String[] textLines = text.split(NEWLINE);

        if (AccessibilityHelper.hasText(text)) {
            // The icon is centred horizontally, with its top at height / zoom plus textSize times
            // half the line count (integer division). One line adds nothing, so a 400 px
            // background at zoom 2 puts it at 200; two or three lines add one textSize.
            canvas.drawBitmap(bulbBitmap, LINE_START + customErrorBitmap.getWidth() / 2 - bulbBitmap.getWidth() / 2,
                (float) (LINE_START + (customErrorBitmap.getHeight() / zoomLevelForBitmapErrorText) + (textLines.length / 2) * textSize), paint);
        }

        // height divided by the zoom level gives the vertical anchor of the text block,
        // centered horizontally
        float x;
        float y;

        int numberOfLines = textLines.length;
        int horizontalCenterPadding = canvas.getWidth() / 2;
        // Subtracting (descent + ascent) / 2 shifts the baseline so the glyphs centre on the
        // anchor, and lines * textSize lifts the block above it; lines then step down by 1.5 *
        // textSize, so two lines at 54 px sit 81 px apart.
        int topPadding = (int) (canvas.getHeight() / zoomLevelForBitmapErrorText - (paint.descent() + paint.ascent()) / 2 - numberOfLines * textSize);

        for (int k = LINE_START; k < numberOfLines; k++) {
            x = horizontalCenterPadding;
            y = (topPadding + k * textSize * 1.5f);
            canvas.drawText(textLines[k], x, y, paint);
        }

        return customErrorBitmap;
    }

    /**
     * runnable here is the delayed gpsSnapshotTask; once the map has rendered, that task is
     * cancelled, infoView hidden and the caller's callback notified when one was given.
     */
    private static void onMapLoadedSuccess(Handler gpsSnapShotFallbackHandler, Runnable runnable, View infoView, GoogleMap.OnMapLoadedCallback callback) {
        VwcLogger.debug(TAG, "onMapLoaded success");
        gpsSnapShotFallbackHandler.removeCallbacks(runnable);
        if (infoView != null) {
            infoView.setVisibility(View.GONE);
        }
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    /**
     * A snapshot arrived, so the 1000 ms no-GPS fallback is cancelled before the delayed
     * visibility decision.
     */
    private static void onSnapshotForView(Handler gpsSnapShotFallbackHandler, Runnable runnable, View infoView, Bitmap snapshot) {
        VwcLogger.debug(TAG, "onSnapshotReady");
        gpsSnapShotFallbackHandler.removeCallbacks(runnable);
        // The visibility change is posted to run 500 ms later.
        // infoView stays visible only when ChallengeIconLoader.isValid accepts the snapshot.
        gpsSnapShotFallbackHandler.postDelayed(() -> infoView.setVisibility(ChallengeIconLoader.isValid(snapshot) ? View.VISIBLE : View.GONE), 500L);
    }
}
