/*
 * Holds one recorded drive sample: position, altitude, speed, heading, engine readings and a
 * smooth flag, tied to a trip by tripId. Two separate longs hold time-like values: the interface
 * timestamp accessors read and write the id field, while the measurement time sits in the
 * timestamp field. Equality and hashing use only the id, so two samples with the same id are equal
 * whatever their other values.
 */
package app.core;

import app.core.Model;

public class SmoothDriveMeasurement implements TimestampHolder, Model {

    private long id;

    private long tripId;

    private long timestamp;

    private double latitude;

    private double longitude;

    private double altitude;

    private double speed;

    private double heading;

    private boolean snapped = false;

    /**
     * Stays -1 until setServerId stores another value.
     */
    private long serverId = -1;

    private double rpm;

    private double acceleration;

    private double coolant;

    private boolean isSmooth;

    public long getTripId() {
        return tripId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public void setSnapped(boolean snapped) {
        this.snapped = snapped;
    }

    public boolean isSmooth() {
        return isSmooth;
    }

    public long getMeasurementTimestamp() {
        return timestamp;
    }

    public void setRpm(double rpm) {
        this.rpm = rpm;
    }

    /**
     * Stores the argument in id, the value getTimestamp returns and equals and hashCode compare,
     * not in the measurement time field.
     */
    @Override
    public void setTimestamp(final long id) {
        this.id = id;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getSpeed() {
        return speed;
    }

    public double getHeading() {
        return heading;
    }

    /**
     * True only when snapped and rpm, acceleration and coolant are all exactly zero; -0.0 also
     * counts as zero under ==.
     */
    public boolean isSnappedAndZero() {
        return (snapped && rpm == 0 && acceleration == 0 && coolant == 0);
    }

    public boolean isSnapped() {
        return snapped;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setAcceleration(double acceleration) {
        this.acceleration = acceleration;
    }

    public void setMeasurementTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getAcceleration() {
        return acceleration;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    @Override
    public long getServerId() {
        return serverId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void setServerId(final long serverId) {
        this.serverId = serverId;
    }

    public void setSmooth(final boolean smooth) {
        isSmooth = smooth;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SmoothDriveMeasurement routePoint = (SmoothDriveMeasurement) o;

        return getTimestamp() == routePoint.getTimestamp();

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its halves, e.g. id 0x100000002 gives 1 ^ 2 =
        // 3.
        return (int) (getTimestamp() ^ (getTimestamp() >>> 32));
    }

    public double getRpm() {
        return rpm;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    @Override
    public long getTimestamp() {
        return id;
    }

    public void setCoolant( double coolant){
        this.coolant = coolant;
    }

    public double getCoolant(){
        return coolant;
    }

    @Override
    public String toString() {
        // Leaves out altitude, heading and serverId.
        return "SmoothDriveMeasurement{" +
                "id=" + id +
                ", tripId=" + tripId +
                ", timestamp=" + timestamp +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", rpm=" + rpm +
                ", acceleration=" + acceleration +
                ", coolant=" + coolant +
                ", isSmooth=" + isSmooth +
                ", speed=" + speed +
                ", snapped=" + snapped +
                '}';
    }

    /**
     * A latitude or longitude of exactly 0 counts as no location, so a point on the equator or
     * prime meridian reports false.
     */
    public boolean hasLocation() {
        return latitude != 0  && longitude !=0;
    }
}
