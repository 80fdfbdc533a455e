/*
 * Draws recorded trip routes on a GoogleMap and supplies map helpers: road snapping of measurement
 * lists, geocoding, error placeholder bitmaps and geo intents. drawTripRoute prepends the trip
 * start and gives each point a time derived from its distance along the route. On each
 * ValueAnimator update it feeds the due points into drawLiveRoute, which grows one grey polyline
 * and splits off finished segments through flushSegment whenever smoothness changes or a time gap
 * starts or ends; at the end those segments fade to their own colours. drawRouteWithOptions
 * applies the same segmentation at once, then addTripMarkersAndFit adds markers and fits the
 * camera. The animated path keeps its progress in static fields, so each animated call resets them
 * and cancels the previous call's animators, while snapToRoads posts points to a backend and
 * parseSnapResponse merges the snapped result with the originals.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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

import com.google.android.gms.maps.CameraUpdate;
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
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.backend_integration.BackendPayloadBuilder;
import de.daldazo.avacar.ui.views.ReplaceableMapFrame;
import de.daldazo.vwconnect.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Holds only static members, so all state for the animated route in the fields below is shared by
 * every caller.
 */
public class TripRouteRenderer {

    private static final String TAG = "duOtFmTiXZ";
    /**
     * Every animator started for the current animated render, so cancelAnimators can stop them
     * before the next one; null until the first animated drawTripRoute call.
     */
    private static List<Animator> animators;
    /**
     * Each flushed polyline paired with the colour its segment was styled with; the
     * end-of-animation fade blends each polyline from routeColor to that colour. drawTripRoute
     * clears it at the start of each animated render.
     */
    private static List<Pair<Polyline, Integer>> coloredSegments = new ArrayList<>();
    /**
     * Index in the animated list of the first point the live animation has not yet passed to
     * drawLiveRoute; set to the list size once the route is complete.
     */
    private static int progressIndex;
    /**
     * For point i, the animation time in milliseconds at which the live route should reach it,
     * rising from 0; it has two entries fewer than the list after the start point is prepended.
     */
    private static double[] cumulativeDistances;
    /**
     * Set once the start marker exists, so later animator updates add no second one; reset by
     * drawTripRoute.
     */
    private static boolean startMarkerDrawn;
    /**
     * The same once-only flag for the end marker and the segment fade that starts with it.
     */
    private static boolean endMarkerDrawn;
    /**
     * Grey shown while the route grows; flushed segments start in it and the fade leads from it to
     * their own colours.
     */
    private static int routeColor;
    /**
     * The segment still being extended across drawLiveRoute calls; flushSegment replaces it with a
     * fresh one that begins at the previous point.
     */
    private static PolylineOptions currentSegment;

    /**
     * Last point added to the live route across drawLiveRoute calls; each new point is compared
     * with it to decide whether a segment ends. Reset to null per render.
     */
    private static SmoothDriveMeasurement lastPoint;
    /**
     * Polyline drawn from currentSegment by the previous update; drawLiveRoute removes it after
     * drawing the extended version, so one copy stays on the map.
     */
    private static Polyline lastPolyline;

    /**
     * Only the exact pair 0/0 counts as missing; a point on the equator or the prime meridian
     * alone passes. Both arguments are compared with the same value, so their order does not
     * matter.
     */
    public static boolean isZeroCoordinate(double lat, double lon) {
        return lat == 0 && lon == 0;
    }

    /**
     * True for 0 <= startIndex <= next <= maxIndex, the bounds List.subList accepts when maxIndex
     * is the list size.
     */
    private static boolean isIndexInRange(int startIndex, int next, int maxIndex) {
        return startIndex <= next && startIndex >= 0 && next <= maxIndex;
    }

    /**
     * Returns true when points at 0/0 make up at most 70 percent of the list, and false for a null
     * or empty list or a larger share. Example: 10 points give a threshold of 7.0, so 7 zero
     * points return true and 8 return false.
     */
    public static boolean hasTooManyZeroCoordinates(List<SmoothDriveMeasurement> routePoints) {
        if (routePoints == null) {
            return false;
        }
        if (routePoints.isEmpty()) {
            return false;
        }

        int nullCount = 0;
        double erlaubteNullCoordinates = 0.7;
        double threshold = routePoints.size() * erlaubteNullCoordinates;

        for (SmoothDriveMeasurement point : routePoints) {
            if (isZeroCoordinate(point.getLongitude(), point.getLatitude())) {
                nullCount++;
            }
        }

        return !(nullCount > threshold || routePoints.isEmpty());

    }

    /**
     * The gap rule is a difference of more than 10000 in getTimestamp from first to currentPoint.
     */
    public static boolean isTimeGap(SmoothDriveMeasurement first, SmoothDriveMeasurement currentPoint) {
        // The difference is signed, so a currentPoint older than first never counts as a gap, and
        // a difference of exactly 10000 does not either.
        long timeDifference = currentPoint.getTimestamp() - first.getTimestamp();
        long threshold = 10000; // Unterbrochen, wenn mehr als 10 Sekunden zwischen den Punkten liegen
        return timeDifference > threshold;
    }

    /**
     * Each of the four values must differ from 0 on its own, so a trip starting on the equator
     * returns false even though isZeroCoordinate would accept its start.
     */
    public static boolean hasNonZeroCoordinates(Trip trip) {
        return trip.getStartLatitude() != 0
                && trip.getStartLongitude() != 0
                && trip.getEndLatitude() != 0
                && trip.getEndLongitude() != 0;
    }

    /**
     * The trip's start coordinates are included first. LatLngBounds.Builder.build
     * throws IllegalStateException when nothing was included, which happens when the trip start
     * and every route point are at 0/0.
     */
    public static LatLngBounds computeTripBounds(Trip trip) {
        // Reads the trip's samples through the location DAO synchronously on the calling thread;
        // only points other than 0/0 enter the bounds.
        SmoothDriveMeasurementDao dao = AvaCarDatabase.requireInstance().getLocationDao();
        List<SmoothDriveMeasurement> routePoints = dao.getAllSamples(trip);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (!isZeroCoordinate(trip.getStartLatitude(), trip.getStartLongitude())) {
            builder.include(new LatLng(trip.getStartLatitude(), trip.getStartLongitude()));
            AppLog.error(TAG, "Including StartPos: " + trip.getStartLatitude() + " / " + trip.getStartLongitude());
        }

        for (SmoothDriveMeasurement point : routePoints) {
            if (!isZeroCoordinate(point.getLatitude(), point.getLongitude())) {
                builder.include(new LatLng(point.getLatitude(), point.getLongitude()));
                AppLog.error(TAG, "Including SDM: " + point.getLatitude() + " / " + point.getLongitude());
            }
        }

        return builder.build();

    }

    /**
     * Asks the platform Geocoder for up to 1000 matches; a null result becomes an empty list,
     * while an IOException from the geocoder service reaches the caller.
     */
    public static List<Address> getAddressesFromName(Context context, String searchTerm) throws IOException {
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = geocoder.getFromLocationName(searchTerm, 1000);
        return addresses != null ? addresses : new ArrayList<>();
    }

    /**
     * Serialises the points with BackendPayloadBuilder, posts them to the configured snap URL
     * through the backend service manager and lets parseSnapResponse merge the answer with the
     * originals. The result is an empty list when the response is not a success.
     */
    public static List<SmoothDriveMeasurement> snapToRoads(List<SmoothDriveMeasurement> routePoints) {
        AvaCarApp.getInstance().logFormatted("snapToRoads", "start");

        String requestUrl = EnvironmentProvider.getInstance().getSnapUrl();
        String requestData = BackendPayloadBuilder.buildLocationsJson(routePoints);

        AvaCarApp.getInstance().logFormatted("snapToRoads", "start", "lengthSendBytes", requestData.getBytes().length);

        BackendApi serviceManager = AvaCarApp.getInstance().getServiceManager();
        final ProfileResult response = serviceManager.sendRequest(requestUrl, "POST", requestData);
        // The status message carries the response body here; its byte length is logged only when
        // it is present.
        if (response.getStatusMessage() != null) {
            AvaCarApp.getInstance().logFormatted("snapToRoads", "finish", "lengthReceivedBytes", response.getStatusMessage().getBytes().length);
        }
        return parseSnapResponse(response, routePoints);
    }

    /**
     * Interpolates each ARGB channel on its own along ratio, 0 giving colorFrom and 1 giving
     * colorTo, truncating toward zero. Example: from 0xFF808080 to 0xFFFF0000 at 0.5, red is 128 +
     * 127 * 0.5 = 191.5, stored as 191, green and blue become 64, alpha stays 255.
     */
    private static int blendColors(int colorFrom, int colorTo, float ratio) {
        final float inverseRatio = ratio;
        int a = (int) ((colorFrom >> 24 & 0xFF) + (((colorTo >> 24 & 0xFF) - (colorFrom >> 24 & 0xFF)) * inverseRatio));
        int r = (int) ((colorFrom >> 16 & 0xFF) + (((colorTo >> 16 & 0xFF) - (colorFrom >> 16 & 0xFF)) * inverseRatio));
        int g = (int) ((colorFrom >> 8 & 0xFF) + (((colorTo >> 8 & 0xFF) - (colorFrom >> 8 & 0xFF)) * inverseRatio));
        int b = (int) ((colorFrom & 0xFF) + (((colorTo & 0xFF) - (colorFrom & 0xFF)) * inverseRatio));

        return Color.argb(a, r, g, b);
    }

    /**
     * A correction factor of 2 places the text block and the icon around the vertical middle of
     * the background.
     */
    public static Bitmap createErrorBitmap(Context context, String text) {
        return createErrorBitmapScaled(context, text, 2);
    }

    /**
     * Draws the error icon and the text lines onto an ARGB_8888 copy of the background resource
     * and returns that copy. optionalText must not be null, since it is split at newlines.
     */
    public static Bitmap createErrorBitmapScaled(Context context, String optionalText, double correctionFactor) {
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_error_bg);
        Bitmap errorIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_error_icon);

        // 18 dp converted to pixels for the current screen density.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());

        // Bitmaps from BitmapFactory.decodeResource are immutable by default, so drawing needs a
        // mutable copy.
        Bitmap resultBitmap = bgBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(resultBitmap);

        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.vwMediumGrey));
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // Each newline gives one line of text; an empty string still yields one empty line.
        String[] texts = optionalText.split("\\n");
        // The icon's top edge sits at height / correctionFactor plus half the line count, by
        // integer division, times the text size. Example: with factor 2 and three lines, 3 / 2 =
        // 1, so the icon starts one text size below the middle.
        canvas.drawBitmap(errorIcon, resultBitmap.getWidth() / 2 - errorIcon.getWidth() / 2, (float) ((resultBitmap.getHeight() / correctionFactor) + (texts.length / 2 * textSize)), paint);

        int xx = resultBitmap.getWidth() / 2;
        // The first baseline is raised by the line count times the text size; subtracting half of
        // descent plus ascent centres a single line's glyphs on the reference height.
        int yPos = (int) ((resultBitmap.getHeight() / correctionFactor) - ((paint.descent() + paint.ascent()) / 2)
                - (texts.length * textSize));

        for (int index = 0; index < texts.length; index++) {
            // Lines are 1.5 text sizes apart, so n lines span more height than the n text sizes
            // the start was raised by.
            canvas.drawText(texts[index], xx, yPos + index * textSize * 1.5f, paint);
        }
        return resultBitmap;
    }

    /**
     * Returns the first match, or null when the geocoder finds none (an empty list or null).
     */
    public static Address getAddressAt(Context context, double latitude, double longitude) throws IOException {
        // The default locale sets the language of the returned address fields; at most one result
        // is requested.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> listAdresses = geocoder.getFromLocation(latitude, longitude, 1);
        if (listAdresses != null && !listAdresses.isEmpty()) {
            return listAdresses.get(0);
        }
        AppLog.error(TAG, "Could not load the Address.");
        return null;
    }

    /**
     * The anchor centres the invisible icon on latLng and the info window anchors at the icon's
     * bottom-right corner, so the window appears at the location without a visible pin.
     */
    public static Marker addTransparentMarker(GoogleMap map, LatLng latLng) {
        return map.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(latLng)
                // transparent marker, so that showInfoWindow can be used
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent_marker))
                .infoWindowAnchor(1.0f, 1.0f));
    }

    /**
     * Appends the points of subList to the shared currentSegment, continuing from the static
     * lastPoint left by the previous call, so successive calls extend one route. Points that are
     * null, at 0/0, or unsnapped on a synced trip are skipped. The whole open segment is then
     * drawn again in routeColor and the previous lastPolyline removed; the caller stores the
     * returned polyline as the new lastPolyline.
     */
    private static Polyline drawLiveRoute(GoogleMap mapView, List<SmoothDriveMeasurement> subList, Trip currentTrip, Context context, boolean isSubList) {
        boolean pauseWasOrIsSet = false;
        for (SmoothDriveMeasurement xPoint : subList) {
            if (xPoint == null) {
                AppLog.error(TAG, "skip an sdm: null");
                continue;
            }
            if (isZeroCoordinate(xPoint.getLatitude(), xPoint.getLongitude())) {
                AppLog.error(TAG, "skip an sdm: no gps");
                continue;
            }
            // Bei synchronisierten Trips nur gesnappte Punkte zeichnen
            if (currentTrip.isSynced()) {
                if (!xPoint.isSnapped()) {
                    AppLog.error(TAG, "skip an sdm: snapped");
                    continue;
                }
            }

            // A switch between smooth and non-smooth ends the segment, so each part can carry its
            // own colour.
            if (lastPoint != null && lastPoint.isSmooth() != xPoint.isSmooth()) {
                currentSegment = flushSegment(mapView, lastPoint, currentSegment, isSubList);
            }

            // A time gap ends the segment and marks the following part as a pause; the next point
            // without a gap ends the pause segment. Example with timestamps 0, 5000, 20000, 21000:
            // the stretch from 5000 to 20000 is styled as a pause, and 21000 starts a normal
            // segment from 20000.
            if (lastPoint != null) {
                if (isTimeGap(lastPoint, xPoint)) {
                    pauseWasOrIsSet = true;
                    currentSegment = flushSegment(mapView, lastPoint, currentSegment, isSubList);
                } else if (pauseWasOrIsSet) {
                    pauseWasOrIsSet = false;
                    currentSegment = flushSegment(mapView, lastPoint, currentSegment, isSubList);
                }
            }

            lastPoint = xPoint;
            // The segment takes the colour for this point's state; flushSegment later stores that
            // colour for the fade-in.
            styleSegment(context, currentSegment, pauseWasOrIsSet, xPoint);

            LatLng newPos = new LatLng(xPoint.getLatitude(), xPoint.getLongitude());
            currentSegment.add(newPos);

        }
        // Drawn in routeColor; the styled colour stays in currentSegment's options and is read by
        // flushSegment later.
        Polyline polyline = mapView.addPolyline(currentSegment);
        polyline.setColor(routeColor);

        // currentSegment holds every point of the earlier polyline plus the new ones, so the
        // earlier copy is removed to avoid stacked lines.
        if (lastPolyline != null) {
            lastPolyline.remove();
        }
        return polyline;
    }

    /**
     * Draws segment as a polyline, records it in coloredSegments with its styled colour and
     * returns new options whose first point is lastPoint, so the next segment joins this one
     * without a break. With isSubList the polyline is drawn in routeColor and gets its own colour
     * from the fade; without it the styled colour shows at once. The returned options get their
     * colour from styleSegment when the next point is added.
     */
    private static PolylineOptions flushSegment(GoogleMap map, SmoothDriveMeasurement lastPoint, PolylineOptions segment, boolean isSubList) {
        // Read before the override below, so the pair keeps the styled colour rather than
        // routeColor.
        int smoothColor = segment.getColor(); // Save original color
        if (isSubList) {
            segment.color(routeColor);
        }
        Polyline newPolyline = map.addPolyline(segment);
        coloredSegments.add(new Pair<>(newPolyline, smoothColor));

        PolylineOptions newSegment = new PolylineOptions();
        newSegment.add(new LatLng(lastPoint.getLatitude(), lastPoint.getLongitude()));
        return newSegment;
    }

    /**
     * The label goes in parentheses, URI-encoded, after the coordinates; with a null or empty
     * label only the coordinates are queried.
     */
    private static String buildGeoUriWithLabel(double latitude, double longitude, String label) {
        String uri = "geo:<0,0>?q=" + latitude + "," + longitude;
        if (!TextUtils.isEmpty(label)) {
            uri += Uri.encode("(" + label + ")"); // Label optional
        }
        return uri;
    }

    /**
     * Same format as buildGeoUriWithLabel, with the place title always appended as label.
     */
    private static String buildNamedLocationUri(Place place) {
        return "geo:<0,0>?q=" + place.getLatitude() + "," + place.getLongitude()
                + Uri.encode("(" + place.getTitle() + ")");
    }

    /**
     * Builds a navigation URI rather than a geo URI; whether an installed app handles it is left
     * to startIntentSafely.
     */
    private static String buildWalkingNavigationUri(LocationInfo locationInfo) {
        // Zu Fuß Modus
        return "google.navigation:q=" + locationInfo.getLongitude() + "," + locationInfo.getLatitude()
                + "&mode=w";
    }

    /**
     * Without a shop name the URI carries the coordinates only; otherwise the shop name becomes
     * the label.
     */
    private static String buildGeoLocationUri(RefuellingStop refuelStop) {
        if (refuelStop.getShopName() == null) {
            return "geo:<0,0>?q=" + refuelStop.getLatitude() + "," + refuelStop.getLongitude();
        }
        return "geo:<0,0>?q=" + refuelStop.getLatitude() + ","
                + refuelStop.getLongitude() + Uri.encode("(" + refuelStop.getShopName() + ")");
    }

    /**
     * The resolved challenge name is wrapped in parentheses with a space on each side.
     */
    private static String buildLabeledCoordinateUri(Challenge challenge) {
        return "geo:<0,0>?q=" + challenge.getLatitude() + "," + challenge.getLongitude()
                + Uri.encode("( " + challenge.resolveName() + " )");
    }

    /**
     * Each GeoPoint's getAccuracy serves as the index of the original point it belongs to, and -1
     * marks a point without such an index. Snapped points copy their fields from the original at
     * the last seen index. A jump of 3 or more opens a gap: its snapped points are buffered until
     * 5 further points with an index above 0 arrive, and then fillGap inserts the originals of the
     * skipped range before them. Originals before the first and after the last index are filled in
     * too.
     */
    private static List<SmoothDriveMeasurement> parseSnapResponse(ProfileResult response, List<SmoothDriveMeasurement> routePoints) {
        AppLog.error(TAG, "SnappingResponse @" + progressIndex);
        // returns the snapped route points, an empty list if the request failed
        if (response.getRequest() == ResultCode.VWProfileSuccess) {
            // Snapped points of an open gap wait here until it closes; they are dropped when the
            // gap reopens or never closes.
            List<SmoothDriveMeasurement> gapPoints = new LinkedList<>();
            List<GeoPoint> parsedResponse = SnapResponseParser.parseGeoPoints(response.getStatusMessage());
            // snapped points, merged with the original points where gaps occur
            List<SmoothDriveMeasurement> replacedList = new ArrayList<>(parsedResponse.size());
            // discontinuitySeen tells whether a gap is open, previousAccuracy is the last original
            // index seen (-1 before the first), amountEquals counts the -1 points since it,
            // discontinuityIndex is the first original inside the gap and pointsAfterDiscontinuity
            // counts buffered points with an index above 0.
            boolean discontinuitySeen = false;
            int previousAccuracy = -1;
            int amountEquals = 0;
            int discontinuityIndex = -1;
            int pointsAfterDiscontinuity = 0;

            for (GeoPoint currentGeoPoint : parsedResponse) {

                // only handle "snapped" points
                if (currentGeoPoint.getAccuracy() > -1) {
                    // special case: start point discontinuity
                    if (previousAccuracy == -1) {
                        // Originals from index 0 up to the first index come before any snapped
                        // point. Example: a first index of 4 adds originals 0 to 3, each only if
                        // its speed is above 5.
                        if (currentGeoPoint.getAccuracy() > 0) {
                            fillGap(routePoints, replacedList, 0, currentGeoPoint.getAccuracy());
                        }
                    }

                    // For the first indexed point previousAccuracy is -1, so the difference is the
                    // index plus 1.
                    int diffFromLastSnapped = currentGeoPoint.getAccuracy() - previousAccuracy;

                    AppLog.error(TAG, "inGap: " + discontinuitySeen + " | pointsAfterGap: " + pointsAfterDiscontinuity + " | lastindex: " + previousAccuracy + " | currentindex: " + currentGeoPoint.getAccuracy());
                    // Outside a gap, steps of 1 or 2 count as continuous. Inside one, any step
                    // above 1 drops the buffered points and restarts the count while
                    // discontinuityIndex stays. Example: after 0, 1, 2 a gap opens at 6; then 7,
                    // then 12 drop the points for 6 and 7, and closing at 16 fills originals 3 to
                    // 11 before the buffered 12 to 16.
                    if (discontinuitySeen || diffFromLastSnapped < 3) {
                        if (discontinuitySeen && diffFromLastSnapped > 1) {
                            // if we are in an gap, and have a "ghost" point, reset the pointsAfter.. index
                            gapPoints.clear();
                            pointsAfterDiscontinuity = 0;
                            AppLog.error(TAG, "Gap reopened");
                        }
                    } else { // we are in no gap and have a big difference to the last snapped point
                        // discontinuityIndex becomes the first skipped original. Example: 2
                        // followed by 6 gives discontinuityIndex 3.
                        discontinuitySeen = true;
                        gapPoints.clear();
                        pointsAfterDiscontinuity = 0;
                        discontinuityIndex = previousAccuracy + 1;
                        AppLog.error(TAG, "Gap opened");
                    }

                    previousAccuracy = currentGeoPoint.getAccuracy();
                    // Resetting here makes the following -1 points count 1, 2 and so on from this
                    // indexed point.
                    amountEquals = 0;
                } else {
                    // Points without an index before the first indexed one are dropped, since no
                    // original exists to copy from.
                    if (previousAccuracy == -1) {
                        continue;
                    }
                    amountEquals++;
                }

                if (!discontinuitySeen) {
                    // replacing unsnapped points with snapped values
                    SmoothDriveMeasurement snappedPoint = createSnappedPoint(routePoints.get(previousAccuracy), currentGeoPoint, amountEquals);
                    replacedList.add(snappedPoint);
                } else {

                    int indexToUse = previousAccuracy;
                    SmoothDriveMeasurement snappedPoint = createSnappedPoint(routePoints.get(indexToUse), currentGeoPoint, amountEquals);
                    gapPoints.add(snappedPoint);

                    if (currentGeoPoint.getAccuracy() > 0) {
                        pointsAfterDiscontinuity++;
                    }

                    // Only points with an index above 0 count towards closing. Example: indices
                    // 0,1,2,6,7,8,9,10. The gap opens at 6 with discontinuityIndex 3 and closes at
                    // 10. fillGap(3, 10 - 5 + 1 = 6) inserts originals 3, 4 and 5, then the
                    // buffered snapped points for 6 to 10.
                    if (pointsAfterDiscontinuity >= 5) {
                        // Gap closed because of enough points
                        fillGap(routePoints, replacedList, discontinuityIndex, previousAccuracy - pointsAfterDiscontinuity + 1);
                        // The buffered snapped points follow the inserted originals, keeping the
                        // merged list in route order.
                        replacedList.addAll(gapPoints);
                        gapPoints.clear();
                        AppLog.error(TAG, "Gap closed");
                        discontinuitySeen = false;
                    }
                }
            }
            // An unclosed gap discards its buffered snapped points and takes the originals from
            // discontinuityIndex to the end instead.
            if (discontinuitySeen) {
                // discontinuity seem did not close, means we can just fill it until the end
                fillGap(routePoints, replacedList, discontinuityIndex, routePoints.size());
                // we are done after this
                return replacedList;
            } else {
                // fill in the original points after the last snapped one
                if (previousAccuracy < routePoints.size()) {
                    // previousAccuracy is -1 when no point had an index, which adds originals from
                    // index 0; after the last original the iterator has nothing left and adds
                    // nothing.
                    fillGap(routePoints, replacedList, previousAccuracy + 1, routePoints.size());
                }
            }

            return replacedList;
        } else {
            // A failed request yields an empty list with none of the original points.
            return new LinkedList<>();
        }
    }

    /**
     * Builds a new measurement at the GeoPoint's position carrying the original's speed,
     * acceleration, heading, coolant, rpm, trip id and smooth flag, marked as snapped so synced
     * trips draw it.
     */
    private static SmoothDriveMeasurement createSnappedPoint(SmoothDriveMeasurement xPoint, GeoPoint currentGeoPoint, int amountEquals) {
        SmoothDriveMeasurement snappedPoint = new SmoothDriveMeasurement();
        if (amountEquals >= 0) {
            snappedPoint.setLatitude(currentGeoPoint.getLatitude());
            snappedPoint.setLongitude(currentGeoPoint.getLongitude());
        } else {
            return null;
        }
        snappedPoint.setSmooth(xPoint.isSmooth());
        snappedPoint.setAcceleration(xPoint.getAcceleration());
        snappedPoint.setSpeed(xPoint.getSpeed());
        snappedPoint.setTripId(xPoint.getTripId());
        snappedPoint.setSnapped(true);
        snappedPoint.setHeading(xPoint.getHeading());
        snappedPoint.setCoolant(xPoint.getCoolant());
        snappedPoint.setRpm(xPoint.getRpm());
        snappedPoint.setSmooth(xPoint.isSmooth());
        // Adding the interpolation count keeps points derived from one original 1 apart in
        // getTimestamp. That stays far below the 10000 threshold in isTimeGap.
        snappedPoint.setTimestamp(xPoint.getTimestamp() + amountEquals);
        return snappedPoint;
    }

    /**
     * Cancels every registered animator and detaches its Animator listeners; the list itself is
     * left for drawTripRoute to clear.
     */
    public static void cancelAnimators() {
        if (animators != null) {
            for (Animator a : animators) {
                AppLog.error(TAG, "Animator canceled: " + a.getClass() + "(Duration: " + a.getDuration() + ")");
                a.cancel();
                a.removeAllListeners();
            }
        }
    }

    /**
     * When no installed app handles the intent, ActivityNotFoundException is caught and a short
     * toast with the general validation message is shown instead.
     */
    private static void startIntentSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.general_validation_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a two-point line from a trip-level position to a drawn point, styled as a pause with
     * dark grey and z-index 2, bridging the stored trip coordinates and the first or last
     * measurement.
     */
    private static void drawConnector(Context context, GoogleMap map, LatLng lastGap, SmoothDriveMeasurement currentPoint) {
        PolylineOptions connectorOptions = new PolylineOptions();
        connectorOptions.add(lastGap);
        connectorOptions.add(new LatLng(currentPoint.getLatitude(), currentPoint.getLongitude()));
        styleSegment(context, connectorOptions, true, currentPoint);
        map.addPolyline(connectorOptions);
    }

    /**
     * Pauses are dark grey, smooth driving blue and other driving red; smooth segments get z-index
     * 1 and the rest z-index 2, so red and grey lines draw above blue where they overlap.
     */
    private static void styleSegment(Context context, PolylineOptions opts, boolean isGap, SmoothDriveMeasurement point) {
        if (isGap) {
            opts.color(context.getResources().getColor(R.color.vwGreyDark));
        } else if (point.isSmooth()) {
            opts.color(context.getResources().getColor(R.color.vwPrimaryBlue));
            opts.zIndex(1);
            return;
        } else {
            opts.color(context.getResources().getColor(R.color.vwRed));
        }
        opts.zIndex(2);
    }

    /**
     * Shows a non-interactive map at zoom 15 on currentPosition and decides when the fallback
     * image appears. Offline, a snapshot check is scheduled 1.5 s later; it shows the fallback if
     * no snapshot arrives within another second and otherwise decides by whether the snapshot is
     * blank. If the map loads before the check runs, the check is removed, the fallback hidden and
     * finishedCallback called.
     */
    public static void showPlaceholderMap(GoogleMap mapPlaceholder, Context context, LatLng currentPosition, ImageView mapFallbackImage, GoogleMap.OnMapLoadedCallback finishedCallback) {
        mapPlaceholder.clear();
        mapPlaceholder.getUiSettings().setAllGesturesEnabled(false);
        mapPlaceholder.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 15));

        // Runs on the first camera change only: it scrolls the camera 30 dp upward and then
        // removes itself, so the scroll it causes does not start another.
        mapPlaceholder.setOnCameraChangeListener(cameraPosition -> {
            CameraUpdate shiftMarkerToCenter = CameraUpdateFactory.scrollBy(0, -1 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics()));
            mapPlaceholder.moveCamera(shiftMarkerToCenter);
            mapPlaceholder.setOnCameraChangeListener(null);
        });

        // Created on the calling thread's Looper, so this must be called from a thread that has
        // one; every posted task runs there.
        Handler handler = new Handler();

        Runnable timeoutTask = () -> {
            AppLog.error(TAG, "No GPS Signals and network");
            mapFallbackImage.setVisibility(View.VISIBLE);
        };

        // takes a snapshot of the map and shows the fallback image depending on it
        Runnable recomposeMapIntentJob = () -> {
            // The 1 s timeout covers a snapshot callback that never arrives; removeCallbacks below
            // cancels it when one does.
            handler.postDelayed(timeoutTask, 1000);

            mapPlaceholder.snapshot(snapshot -> {
                AppLog.error(TAG, "onSnapshotReady");
                handler.removeCallbacks(timeoutTask);
                // The visibility change is posted to run 500 ms later.
                handler.postDelayed(() -> mapFallbackImage.setVisibility(BitmapUtils.isBlank(snapshot) ? View.VISIBLE : View.GONE), 500L);
            });

        };

        // Timeout handling
        if (!NetworkUtils.isConnected(AvaCarApp.getInstance().getApplicationContext())) {
            handler.postDelayed(recomposeMapIntentJob, 1500);
            // The fallback image gets the no-internet error bitmap now but becomes visible only
            // through the timeout or the snapshot check.
            mapFallbackImage.setImageBitmap(createErrorBitmap(context, context.getResources().getString(R.string.no_internet)));
        }

        // Map loaded
        mapPlaceholder.setOnMapLoadedCallback(() -> {
            // Map loaded, cancel the pending snapshot check
            AppLog.error(TAG, "onMapLoaded success");
            handler.removeCallbacks(recomposeMapIntentJob);
            mapFallbackImage.setVisibility(View.GONE);
            if (finishedCallback != null) {
                finishedCallback.onMapLoaded();
            }
        });
    }

    /**
     * Shows the adapter's info window on an invisible marker at latLng. Marker clicks are
     * consumed, so default handling neither moves the camera nor toggles the window, and a map
     * click shows the window again. Both listeners replace any the map already had.
     */
    public static void showInfoWindowAt(GoogleMap map, GoogleMap.InfoWindowAdapter infoWindowAdapter, LatLng latLng) {
        map.setInfoWindowAdapter(infoWindowAdapter);
        Marker marker = addTransparentMarker(map, latLng);
        map.setOnMarkerClickListener(marker1 -> true);
        marker.showInfoWindow();
        map.setOnMapClickListener(latLng1 -> {
                    // Click on the map -> show the info window again if it is hidden
                    if (!marker.isInfoWindowShown()) {
                        marker.showInfoWindow();
                    }
                }
        );
    }

    /**
     * The snapshot is delivered asynchronously to a MapSnapshotHandler built from the frame and
     * the click listener.
     */
    public static void takeMapSnapshot(GoogleMap mapGoogle, ReplaceableMapFrame replaceableMapFrame, View.OnClickListener onClickListener) {
        mapGoogle.snapshot(new MapSnapshotHandler(replaceableMapFrame, onClickListener));
    }

    /**
     * Delegates to drawTripRoute with startFuelMarker true, which selects the animated path;
     * allowMarkerClick is passed on as seeFullMap.
     */
    public static void drawRoute(GoogleMap map, List<SmoothDriveMeasurement> measurements, Trip trip, Context context, int optimalMapWidth, int optimalMapHeight,
                              boolean allowMarkerClick) throws ScheduleException {
        drawTripRoute(map, measurements, trip, context, optimalMapWidth, optimalMapHeight, allowMarkerClick, false, true);
    }

    /**
     * Draws the whole route at once in its styled colours with the same segment rules as
     * drawLiveRoute, then adds markers and fits the camera through addTripMarkersAndFit. lastPoint
     * here is a local variable, so the static animation state stays untouched apart from the pairs
     * flushSegment records in coloredSegments.
     */
    public static void drawRouteWithOptions(GoogleMap map, List<SmoothDriveMeasurement> measurements, Trip trip, Context context, int optimalMapWidth, int optimalMapHeight,
                              boolean allowMarkerClick, boolean adjustCamera) throws ScheduleException {
        AppLog.error(TAG, "drawRoute original ");
        map.getUiSettings().setAllGesturesEnabled(false);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        PolylineOptions poly = new PolylineOptions();
        boolean hasPause = false;
        SmoothDriveMeasurement lastPoint = null;
        SmoothDriveMeasurement firstPoint = null;
        SmoothDriveMeasurement currentPoint = null;
        int measurementCounter = 0;
        // Every drawn point goes into the bounds; firstPoint and lastPoint end as the first and
        // last drawn points, and measurementCounter counts them.
        for (SmoothDriveMeasurement xPoint : measurements) {
            if (xPoint == null) {
                continue;
            }
            if (isZeroCoordinate(xPoint.getLatitude(), xPoint.getLongitude())) {
                continue;
            }
            // Bei synchronisierten Trips nur gesnappte Punkte zeichnen
            if (trip.isSynced()) {
                if (!xPoint.isSnapped()) {
                    continue;
                }
            }
            if (firstPoint == null) {
                firstPoint = xPoint;
            }

            currentPoint = xPoint;

            if (lastPoint != null && lastPoint.isSmooth() != xPoint.isSmooth()) {
                poly = flushSegment(map, lastPoint, poly, false);
            }

            // Same pause handling as in drawLiveRoute: a time gap starts a pause segment and the
            // next point without one ends it.
            if (lastPoint != null) {
                if (isTimeGap(lastPoint, xPoint)) {
                    poly = flushSegment(map, lastPoint, poly, false);
                    hasPause = true;
                } else if (hasPause) {
                    poly = flushSegment(map, lastPoint, poly, false);
                    hasPause = false;
                }
            }

            styleSegment(context, poly, hasPause, xPoint);

            LatLng newPos = new LatLng(xPoint.getLatitude(), xPoint.getLongitude());
            poly.add(newPos);
            builder.include(newPos);
            measurementCounter++;
            lastPoint = currentPoint;
        }

        // The last open segment is drawn here, the earlier ones having been drawn by flushSegment;
        // with no drawable points this adds a polyline without points.
        map.addPolyline(poly);

        // firstPoint and lastPoint are null when no point was drawn; addTripMarkersAndFit then
        // depends on the trip's own coordinates.
        addTripMarkersAndFit(map, trip, context, optimalMapWidth, optimalMapHeight, builder, firstPoint, lastPoint, measurementCounter, allowMarkerClick, adjustCamera);
    }

    /**
     * With startFuelMarker false this draws the static route through drawRouteWithOptions, passing
     * seeFullMap as allowMarkerClick and annyationEnabled as adjustCamera. Otherwise it animates:
     * the trip start is prepended, each point gets a time from its distance along the route, and a
     * ValueAnimator reveals the points in that time, adds growing start and end markers and fades
     * the segments to their colours. Lists with at most two points after the start is added draw
     * nothing on this path.
     */
    public static void drawTripRoute(GoogleMap mapView, List<SmoothDriveMeasurement> measureList, Trip currentTrip, Context context, int optimalMapWidth, int optimalMapHeight,
                              boolean seeFullMap, boolean annyationEnabled, boolean startFuelMarker) throws ScheduleException {

        // Consumes marker clicks, so tapping a marker neither opens its info window nor moves the
        // camera.
        mapView.setOnMarkerClickListener(marker -> true);

        // Used for the log only: on an empty list get(0) throws, and the catch logs the count
        // without timestamps.
        try {
            long idFirst = measureList.get(0).getTimestamp();

            long idLast = measureList.get(measureList.size() - 1).getTimestamp();

            AppLog.error(TAG, "drawRoute f\u00fcr Trip " + currentTrip.getTimestamp() + " mit " + measureList.size() + " measurement Ids von " + idFirst + " bis " + idLast + ".");
        } catch (Exception e) {
            AppLog.error(TAG, "drawRoute f\u00fcr Trip " + currentTrip.getTimestamp() + " mit " + measureList.size() + " measurements");
        }

        AppLog.error(TAG, "Trip StartPosition: " + currentTrip.getStartLatitude() + " / " + currentTrip.getStartLongitude());

        if (!startFuelMarker) {
            drawRouteWithOptions(mapView, measureList, currentTrip, context, optimalMapWidth, optimalMapHeight,
                    seeFullMap, annyationEnabled);
            return;
        }

        // The trip's start coordinates make the start point. The point is
        // put at the head of the caller's list, so that list must be mutable. It is marked snapped
        // so that synced trips draw it. At 0/0 it is skipped like any other point.
        SmoothDriveMeasurement startPoint = new SmoothDriveMeasurement();
        startPoint.setLatitude(currentTrip.getStartLatitude());
        startPoint.setLongitude(currentTrip.getStartLongitude());
        startPoint.setSnapped(currentTrip.isSynced());
        measureList.add(0, startPoint);

        mapView.getUiSettings().setAllGesturesEnabled(false);
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        // Both marker images are decoded once per call and shared by the animator callbacks below.
        Bitmap startMarkerBitmap = BitmapFactory.decodeResource(AvaCarApp.getInstance().getResources(), R.drawable.trips_start);
        Bitmap endMarkerBitmap = BitmapFactory.decodeResource(AvaCarApp.getInstance().getResources(), R.drawable.trips_end);

        SmoothDriveMeasurement endPoint = null;
        // Resetting the static state starts a fresh render; the earlier render's animators are
        // cancelled below so their listeners stop working on it.
        progressIndex = 0;
        startMarkerDrawn = false;
        endMarkerDrawn = false;

        coloredSegments.clear();
        // Grey in which the route grows while the animation runs.
        routeColor = context.getResources().getColor(R.color.vwMediumGrey);

        if (animators == null) {
            animators = new ArrayList<>();
        } else {
            cancelAnimators();
            animators.clear();
        }

        lastPoint = null;
        currentSegment = new PolylineOptions();
        currentSegment.color(routeColor);

        // The start point was added above, so this needs at least two measurements from the
        // caller.
        if (measureList.size() > 2) {
            // distances between consecutive points, used for the animation timing
            double[] intermediateResults = new double[measureList.size() - 2];
            Location locationA = new Location("custom");
            Location locationB = new Location("custom");
            double totalDistance = 0;
            for (int i = 0; i < measureList.size() - 2; i++) {
                locationA.setLatitude(measureList.get(i).getLatitude());
                locationA.setLongitude(measureList.get(i).getLongitude());
                locationA.setAltitude(0);
                locationA.setAccuracy(1);

                locationB.setLatitude(measureList.get(i + 1).getLatitude());
                locationB.setLongitude(measureList.get(i + 1).getLongitude());
                locationB.setAltitude(0);
                locationB.setAccuracy(1);

                if (isZeroCoordinate(locationA.getLatitude(), locationA.getLongitude()) || isZeroCoordinate(locationB.getLatitude(), locationB.getLongitude())) {
                    continue;
                }
                intermediateResults[i] = locationA.distanceTo(locationB);
                totalDistance += intermediateResults[i];
            }
            // animation duration of 1 sec per 750 measurements, between 1 and 4 sec
            int animationDuration = (int) Math.min(Math.max(Math.floor(measureList.size() / 750), 1), 4) * 1000;

            // scale turns metres into milliseconds, so cumulativeDistances[i] is the time at which
            // point i is reached. Example: distances of 100 m and 300 m over 1000 ms give scale
            // 2.5, stretches of 250 and 750 ms and entries 0 and 250.
            double scale = animationDuration / totalDistance;
            cumulativeDistances = new double[measureList.size() - 2];
            double result = 0;
            for (int i = 0; i < intermediateResults.length; i++) {
                intermediateResults[i] *= scale;
                cumulativeDistances[i] = result;
                result += intermediateResults[i];
            }

            // find start and end point while also computing bounds
            boolean hasValidPoints = false;
            SmoothDriveMeasurement validStartPoint = null;
            // Finds the first and last points not at 0/0 and includes each such point in the
            // camera bounds.
            for (SmoothDriveMeasurement xPoint : measureList) {
                if (isZeroCoordinate(xPoint.getLatitude(), xPoint.getLongitude())) {
                    continue;
                }
                if (validStartPoint == null) {
                    validStartPoint = xPoint;
                }
                boundsBuilder.include(new LatLng(xPoint.getLatitude(), xPoint.getLongitude()));
                endPoint = xPoint;
                hasValidPoints = true;
            }
            // The trip's end coordinates make the end position. The last valid point is
            // moved there in place.
            if (endPoint != null && !isZeroCoordinate(currentTrip.getEndLatitude(), currentTrip.getEndLongitude())) {
                endPoint.setLongitude(currentTrip.getEndLongitude());
                endPoint.setLatitude(currentTrip.getEndLatitude());
                endPoint.setTimestamp(endPoint.getTimestamp() + 10000 + 1);
            }
            if (hasValidPoints) {
                // The camera is fitted only when both map dimensions exceed 100 pixels; the
                // padding is the start marker's height plus 50.
                if (optimalMapWidth > 100 && optimalMapHeight > 100) {
                    LatLngBounds bounds = boundsBuilder.build();
                    mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, optimalMapWidth, optimalMapHeight, startMarkerBitmap.getHeight()+50));
                }

                // prepare live route animation
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
                animators.add(valueAnimator);

                valueAnimator.setDuration(animationDuration);
                // Progress is measured by the wall clock from here, not by the animator's play
                // time, and compared with cumulativeDistances.
                final long animationStartTime = System.currentTimeMillis();
                final SmoothDriveMeasurement finalStartPoint = validStartPoint;
                final SmoothDriveMeasurement finalEndPoint = endPoint;
                valueAnimator.addUpdateListener(animation -> {
                    int animatedValue = (Integer) animation.getAnimatedValue();

                    // On the first update the start marker goes to the trip start, or to the first
                    // valid point when the trip start is 0/0.
                    if (!startMarkerDrawn) {
                        MarkerOptions startMarkerOptions = new MarkerOptions();
                        LatLng startPos;
                        if (!isZeroCoordinate(currentTrip.getStartLatitude(), currentTrip.getStartLongitude())) {
                            startPos = new LatLng(currentTrip.getStartLatitude(), currentTrip.getStartLongitude());
                        } else {
                            startPos = new LatLng(finalStartPoint.getLatitude(), finalStartPoint.getLongitude());
                        }
                        AppLog.error(TAG, "Set Startmarker to " + startPos.latitude + " / " + startPos.longitude);
                        startMarkerOptions.position(startPos);
                        startMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(startMarkerBitmap));
                        startMarkerOptions.anchor(.5f, .8f);
                        Marker m = mapView.addMarker(startMarkerOptions);
                        // animate start marker in via update listener
                        ValueAnimator startMarkerUpdateListener = ValueAnimator.ofFloat(0, 1);
                        startMarkerUpdateListener.setDuration(300);
                        startMarkerUpdateListener.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            Bitmap scaledBmp = null;

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float f = animation.getAnimatedFraction();
                                int newWidth = Math.max((int) (startMarkerBitmap.getWidth() * f), 1);
                                int newHeight = Math.max((int) (startMarkerBitmap.getHeight() * f), 1);
                                scaledBmp = Bitmap.createScaledBitmap(startMarkerBitmap, newWidth, newHeight, false);
                                m.setIcon(BitmapDescriptorFactory.fromBitmap(scaledBmp));
                                if (f == 1) {
                                    startMarkerUpdateListener.removeAllUpdateListeners();
                                }
                            }
                        });
                        animators.add(startMarkerUpdateListener);
                        startMarkerUpdateListener.start();
                        startMarkerDrawn = true;
                    }
                    // show the end marker 300 ms before the animation ends
                    if (!endMarkerDrawn && ((double) animationDuration - (double) animation.getCurrentPlayTime()) <= 300) {
                        // The 300 ms lead equals the growth animation's duration, so the marker
                        // reaches full size about when the route does.
                        MarkerOptions endMarkerOptions = new MarkerOptions();
                        LatLng endPos = new LatLng(finalEndPoint.getLatitude(), finalEndPoint.getLongitude());
                        AppLog.error(TAG, "Set Endmarker to " + endPos.latitude + " / " + endPos.longitude);
                        endMarkerOptions.position(endPos);
                        endMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(endMarkerBitmap));
                        endMarkerOptions.anchor(.5f, .8f);
                        Marker m = mapView.addMarker(endMarkerOptions);
                        // Same growth as the start marker, at finalEndPoint, which holds the
                        // trip's end coordinates unless those are 0/0.
                        ValueAnimator endMarkerUpdateListener = ValueAnimator.ofFloat(0, 1);
                        endMarkerUpdateListener.setDuration(300);
                        endMarkerUpdateListener.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            Bitmap scaledBmp = null;

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float f = animation.getAnimatedFraction();
                                int newWidth = Math.max((int) (endMarkerBitmap.getWidth() * f), 1);
                                int newHeight = Math.max((int) (endMarkerBitmap.getHeight() * f), 1);
                                scaledBmp = Bitmap.createScaledBitmap(endMarkerBitmap, newWidth, newHeight, false);
                                m.setIcon(BitmapDescriptorFactory.fromBitmap(scaledBmp));
                                if (f == 1) {
                                    endMarkerUpdateListener.removeAllUpdateListeners();
                                    AppLog.error(TAG, "endMarkerUpdateListener removed");
                                }
                            }
                        });
                        animators.add(endMarkerUpdateListener);
                        endMarkerUpdateListener.start();
                        endMarkerDrawn = true;

                        // animate the colour and width of the flushed segments
                        ValueAnimator segmentFadeInListener = ValueAnimator.ofFloat(0, 1);
                        animators.add(segmentFadeInListener);
                        segmentFadeInListener.setDuration(550);
                        segmentFadeInListener.addUpdateListener(animationFraction -> {
                            float f = animationFraction.getAnimatedFraction();

                            // Width swells from 10 to 24 at the midpoint and back to 10 at the
                            // end, while each colour moves from routeColor to its segment's stored
                            // colour. Example: at f = 0.5 the width is 10 + 14 * sin(90°) = 24.
                            double width = 10 + 14 * Math.sin(Math.toRadians(f * 180));
                            for (Pair<Polyline, Integer> pair : coloredSegments) {
                                Polyline p = pair.first;
                                Integer targetColor = pair.second;
                                int interpolatedColor = blendColors(routeColor, targetColor, f);
                                p.setColor(interpolatedColor);
                                p.setWidth((float) width);
                            }
                        });
                        segmentFadeInListener.start();
                    }

                    // The first point not yet drawn, as left by the previous update.
                    int startIndex = progressIndex;
                    // animation finished: draw the remaining part of the route
                    if (animatedValue == 100 && isIndexInRange(startIndex, measureList.size(), measureList.size())) {
                        lastPolyline = drawLiveRoute(mapView, measureList.subList(startIndex, measureList.size()), currentTrip, context, true);

                        // Flushing with isSubList false records the open segment in
                        // coloredSegments with its styled colour, so the fade reaches the last
                        // stretch too; the static state is then cleared and progressIndex set to
                        // the end.
                        if (lastPoint != null) {
                            flushSegment(mapView, lastPoint, currentSegment, false);
                        }
                        currentSegment = new PolylineOptions();
                        lastPoint = null;
                        lastPolyline = null;
                        progressIndex = measureList.size();

                        // Without the listener, later updates cannot draw the route again.
                        valueAnimator.removeAllUpdateListeners();
                        return;
                    }

                    // so what's the next point we will reach after the distance equivalent to the time for the current update?
                    long relativeUpdatePeriod = System.currentTimeMillis() - animationStartTime;

                    int next = progressIndex;
                    // Scans forward from progressIndex for the first point whose time is not yet
                    // past, then steps back one to the last point already due. Example: entries 0,
                    // 250, 750 with 300 ms elapsed stop the scan at 2, next becomes 1 and
                    // subList(startIndex, 1) is drawn.
                    while (next < cumulativeDistances.length) {
                        if (cumulativeDistances[next] >= relativeUpdatePeriod) {
                            break;
                        }
                        next++;
                    }
                    // we always "get" a interpolated point, so go back and draw that increment segment
                    if (next > 0) {
                        next--;
                    }

                    // When every entry is past, this update draws nothing and leaves the remaining
                    // points to the update delivering 100.
                    if (next == cumulativeDistances.length) {
                        return;
                    }

                    // subList excludes next, so point next is drawn by a later update;
                    // drawLiveRoute continues from the static lastPoint and currentSegment of the
                    // previous call.
                    if (isIndexInRange(startIndex, next, measureList.size())) {
                        lastPolyline = drawLiveRoute(mapView, measureList.subList(startIndex, next), currentTrip, context, true);
                    }
                    progressIndex = next;
                });

                // lets draw
                valueAnimator.start();
            } else
                AppLog.error(TAG, "Enough measurements but none with correct SemanticId");
        } else {
            AppLog.error(TAG, "Not enough measurements");
        }
    }

    /**
     * add start and end markers, calculate boundaries, connect gaps and 'zoom' to map
     *
     * @throws ScheduleException if the trip has no start or no end point
     */
    private static void addTripMarkersAndFit(GoogleMap map, Trip trip, Context context, int optimalMapWidth, int optimalMapHeight,
                                      LatLngBounds.Builder builder, SmoothDriveMeasurement startPoint, SmoothDriveMeasurement endPoint,
                                      int markerCounter, boolean allowMarkerClick, boolean adjustCamera) throws ScheduleException {
        // Markers use the trip's stored start and end coordinates when they are not 0/0; those are
        // included in the bounds and joined to the route by a pause-styled connector. Otherwise
        // the first or last drawn point is used, which is already in the bounds. Without both a
        // start and an end, ScheduleException is thrown after any markers were added.
        boolean hasStart = false;
        boolean hasEnd = false;
        // AnchorMarker for start and end
        Bitmap marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.trips_end);
        BitmapDescriptor bmStart = BitmapDescriptorFactory.fromResource(R.drawable.trips_start);
        BitmapDescriptor bmEnd = BitmapDescriptorFactory.fromBitmap(marker);
        MarkerOptions markerOptions = new MarkerOptions();

        // Draw start position, from the trip or from gps
        LatLng startPosition = new LatLng(trip.getStartLatitude(), trip.getStartLongitude());
        if (isZeroCoordinate(startPosition.latitude, startPosition.longitude)) {
            // get it from gps signal
            if (startPoint != null && !isZeroCoordinate(startPoint.getLatitude(), startPoint.getLongitude())) {
                startPosition = new LatLng(startPoint.getLatitude(), startPoint.getLongitude());
                hasStart = true;
            }
        } else {
            hasStart = true;
            builder.include(startPosition);
            // neue Verbindung zieh von Start
            if (startPoint != null) {
                drawConnector(context, map, startPosition, startPoint);
            }
        }

        if (hasStart) {
            markerOptions.position(startPosition);
            markerOptions.icon(bmStart);
            markerOptions.anchor(.5f, .8f);
            markerOptions.title(AvaCarApp.getInstance().getString(R.string.start));
            // Draw Mark at start
            map.addMarker(markerOptions);
        }

        // Draw end position, from the trip or from gps
        LatLng endPosition = new LatLng(trip.getEndLatitude(), trip.getEndLongitude());
        if (isZeroCoordinate(endPosition.latitude, endPosition.longitude)) {
            // ist ungültig, daher vom gps wenn es einen gibt
            if (endPoint != null && !isZeroCoordinate(endPoint.getLatitude(), endPoint.getLongitude())) {
                endPosition = new LatLng(endPoint.getLatitude(), endPoint.getLongitude());
                hasEnd = true;
            }
        } else {
            hasEnd = true;
            builder.include(endPosition);

            // neue Verbindung zieh von End
            if (endPoint != null) {
                drawConnector(context, map, endPosition, endPoint);
            }
        }

        if (hasEnd) {
            markerOptions.position(endPosition);
            markerOptions.icon(bmEnd);
            markerOptions.anchor(.5f, .8f);
            markerOptions.title(AvaCarApp.getInstance().getString(R.string.end));
            // Draw Mark at finish
            map.addMarker(markerOptions);
        }

        if (!allowMarkerClick) {
            map.setOnMarkerClickListener(marker1 -> true);
        }

        if (hasStart && hasEnd) {
            // The builder holds at least the start and end positions here, either included above
            // or as drawn route points, so build has something to span.
            LatLngBounds bounds = builder.build();
            // Without marker clicks the bounds are extended south by their own latitude span,
            // leaving the route in the upper half of the fitted view. Example: bounds from 48.0 to
            // 48.2 add a point at 47.8.
            if (!allowMarkerClick) {
                double lattitudeOffset = bounds.northeast.latitude - bounds.southwest.latitude;
                double southWestNewLatitude = bounds.southwest.latitude - lattitudeOffset;
                builder.include(new LatLng(southWestNewLatitude, bounds.southwest.longitude));
            }

            // Center to Polyline
            if (markerCounter > 0 && optimalMapWidth > 100 && optimalMapHeight > 100) {
                // Reached when at least one point was drawn and both dimensions exceed 100 pixels;
                // with adjustCamera false the camera stays where it is and nothing is logged. The
                // padding is the end marker's height plus 10.
                if (adjustCamera) {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), optimalMapWidth, optimalMapHeight, marker.getHeight() + 10));
                }
            } else {
                AppLog.error(TAG, "Problem with moving camera!");
            }
        } else {
            throw new ScheduleException("There is no start and endpoint in trip");
        }
    }

    /**
     * Opens the coordinates in an app that handles geo URIs, with name as an optional label.
     */
    public static void openMapsAt(String name, double latitude, double longitude, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildGeoUriWithLabel(latitude, longitude, name)));
        startIntentSafely(context, intent);
    }

    /**
     * inserts the original points for a given index range, where a discontinuity was detected
     *
     * @param source      original points list
     * @param target      new list to insert the points into
     * @param startIndex  index where the discontinuity starts
     * @param discontinue index where the discontinuity no longer can be seen
     */
    private static void fillGap(List<SmoothDriveMeasurement> source, List<SmoothDriveMeasurement> target, int startIndex, int discontinue) {
        // Copies the original points with indices startIndex up to discontinue - 1 into target,
        // stopping early at the end of source. Only points with speed above 5 are kept, and each
        // kept point is marked snapped on the original object so synced-trip drawing does not skip
        // it. Example: fillGap(3, 6) visits indices 3, 4 and 5. A startIndex above the list size
        // makes listIterator throw IndexOutOfBoundsException.
        AppLog.error(TAG, "Filling Gap from " + startIndex + " to " + discontinue);
        ListIterator<SmoothDriveMeasurement> listIterator = source.listIterator(startIndex);
        // hasNext is checked first, so the counter advances only while a point remains; after the
        // increment the logged index is one above the inserted point's position.
        while (listIterator.hasNext() && startIndex++ < discontinue) {
            SmoothDriveMeasurement nextPoint = listIterator.next();
            if (nextPoint.getSpeed() > 5) {
                AppLog.error(TAG, "Filling gap, inserting orig id " + startIndex
                        + " - speed: " + nextPoint.getSpeed());
                nextPoint.setSnapped(true);
                target.add(nextPoint);
            }
        }
    }

    /**
     * Opens the place with its title as label; when no app handles the URI a toast appears
     * instead.
     */
    public static void openNamedLocation(Place location, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildNamedLocationUri(location)));
        startIntentSafely(context, intent);
    }

    /**
     * Starts walking navigation to the location through a google.navigation URI.
     */
    public static void openWalkingNavigation(LocationInfo location, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildWalkingNavigationUri(location)));
        startIntentSafely(context, intent);
    }

    /**
     * Labels the stop with its shop name when one is set.
     */
    public static void openGeoLocation(RefuellingStop refuelLocation, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildGeoLocationUri(refuelLocation)));
        startIntentSafely(context, intent);
    }

    /**
     * Labels the coordinate with the challenge's resolved name.
     */
    public static void openLabeledCoordinate(Challenge challenge, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildLabeledCoordinateUri(challenge)));
        startIntentSafely(context, intent);
    }

}
