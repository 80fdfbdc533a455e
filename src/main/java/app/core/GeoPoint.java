/*
 * Holds a latitude, a longitude and an integer accuracy, all set once in the constructor; with no
 * setters, values change only through a new instance.
 */
package app.core;

public class GeoPoint {
    private double latitude;
    private double longitude;
    private int accuracy;

    public GeoPoint(double latitude, double longitude, int accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public int getAccuracy() {
        return this.accuracy;
    }

    public double getLatitude() {
        return this.latitude;
    }
}
