package app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answer of the snap-to-roads request (the road-snapping service's format):
 * {"snappedPoints":[{"location":{"latitude":..,"longitude":..},"originalIndex":n}, ...]}.
 * Each point becomes a Coordinate with x = longitude, y = latitude and index = originalIndex;
 * points the service added between matches carry no originalIndex and get index -1.
 * A missing or unreadable answer gives an empty list.
 */
public class SnapResponseParser {

    public static List<Coordinate> parse(String response) {
        List<Coordinate> coordinates = new ArrayList<>();
        if (response == null) {
            return coordinates;
        }
        try {
            JSONArray points = new JSONObject(response).optJSONArray("snappedPoints");
            for (int i = 0; points != null && i < points.length(); i++) {
                JSONObject point = points.getJSONObject(i);
                JSONObject location = point.getJSONObject("location");
                coordinates.add(new Coordinate(location.getDouble("longitude"), location.getDouble("latitude"),
                        point.optInt("originalIndex", -1)));
            }
        } catch (JSONException e) {
            VwcLogger.logThrowable(e);
            coordinates.clear();
        }
        return coordinates;
    }

    /** The same points as GeoPoint (latitude, longitude, accuracy = index), as TripRouteRenderer reads them. */
    public static List<GeoPoint> parseGeoPoints(String response) {
        List<GeoPoint> points = new ArrayList<>();
        for (Coordinate coordinate : parse(response)) {
            points.add(new GeoPoint(coordinate.getY(), coordinate.getX(), coordinate.getIndex()));
        }
        return points;
    }
}
