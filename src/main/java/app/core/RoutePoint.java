/*
 * Holds one recorded point of a trip as fourteen primitive fields, each with a plain getter and
 * setter. No accessor checks or converts its value, so any range rule lies with the code that
 * fills the point. Since every field is primitive, Java serialization carries the whole point.
 */
package app.core;

import java.io.Serializable;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class RoutePoint implements Serializable {
    /**
     * Stays 0 until the binding code sets it; the class never assigns it itself.
     */
    private long id;
    private long tripId;
    private long timestamp;
    private double latitude;
    private double longitude;
    private double rpm;
    private double acceleration;
    private double coolant;
    /**
     * The getter isSmooth and the setter setSmooth follow the JavaBeans boolean pattern, so they
     * form a property named smooth, not isSmooth.
     */
    private boolean isSmooth;
    private double speed;
    private double altitude;
    private boolean isSnapped;
    private long timestamp4;
    private double heading;

    /**
     * The public no-argument constructor lets the binding code create an empty point and then fill
     * it through the setters. Until then every number is 0 and both flags are false.
     */
    public RoutePoint() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRpm() {
        return rpm;
    }

    public void setRpm(double rpm) {
        this.rpm = rpm;
    }

    public double getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(double acceleration) {
        this.acceleration = acceleration;
    }

    public double getCoolant() {
        return coolant;
    }

    public void setCoolant(double coolant) {
        this.coolant = coolant;
    }

    public boolean isSmooth() {
        return isSmooth;
    }

    public void setSmooth(boolean isSmooth) {
        this.isSmooth = isSmooth;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * Like the smooth flag, this getter and setSnapped form a property named snapped.
     */
    public boolean isSnapped() {
        return isSnapped;
    }

    public void setSnapped(boolean isSnapped) {
        this.isSnapped = isSnapped;
    }

    public long getTimestamp4() {
        return timestamp4;
    }

    public void setTimestamp4(long timestamp4) {
        this.timestamp4 = timestamp4;
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

}
