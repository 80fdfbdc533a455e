/*
 * Holds one recorded trip's data and derives figures from it, fetching related records through the
 * AvaCarDatabase singleton. Trips form a backward chain through previousTripId and start time: the
 * start-odometer, end-odometer and distance calculations fetch the previous trip and may recurse
 * into it. The recursion stops at a trip with no predecessor, at a predecessor with the same
 * timestamp, or at a closed trip. The timestamp, stored in id, is the identity used by equals and
 * hashCode, and localId is kept apart from it.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.persistence.TimestampHolder;
import de.daldazo.vwconnect.R;

import java.util.List;
import java.util.ListIterator;

public class Trip implements TimestampHolder, Model {

    /**
     * Stays -1 until setLocalId assigns a value, and takes no part in equals or hashCode.
     */
    private long localId = -1;

    /**
     * Read and written through getTimestamp and setTimestamp, and the only field that equals
     * compares.
     */
    private long id;

    private String vin = "";

    private String startAddress = "";
    private long startTime = -1;
    private long endTime = -1;
    private TripType type = TripType.PRIVATE;
    private String name = "";
    private long previousTripId = -1;
    private boolean loaded = false;
    private String endAddress = "";
    private String destination = "";
    private String note = "";
    private double endOdometer;
    private double endFuel;
    /**
     * -1 in this and the following statistics means no value yet, while totals such as distance,
     * fuelUsed and startFuel default to 0.
     */
    private double endFuelRate = -1;
    private double minFuel = -1;
    private double minSpeed = -1;
    private double fuelUsed;
    private double maxSpeed = -1;
    private double lowFuelMark = -1;
    private double startFuelRate = -1;
    private double maxFuel = -1;
    private double tripDuration = -1;
    private double avgSpeed = -1;
    private double pauseTime = -1;
    private double fuelRate = -1;
    private double distance;
    private double startFuel;
    private double score;
    private double topSpeed = -1;
    /**
     * Stays -1 until set; computeDuration uses the start-to-end span instead while it is negative.
     */
    private long duration = -1;
    private boolean synced = false;
    /**
     * Mode 2 makes computeDuration return the stored duration untouched.
     */
    private int mode = 0;
    private boolean archived = false;
    private boolean uploaded;
    private int sampleCount;
    private boolean closed;

    private int iconResId;

    private Bitmap thumbnail;

    public enum TripType {
        PRIVATE(R.string.trip_type_private),
        BUSINESS(R.string.trip_type_business_trip),
        TRIP_TO_WORK(R.string.trip_type_trip_to_work);

        private int labelResId;

        TripType(int labelResId) {
            this.labelResId = labelResId;
        }

        public String getLabel(Context context) {
            return context.getString(labelResId);
        }
    }

    @Override
    public long getLocalId() {
        return localId;
    }

    @Override
    public void setLocalId(long localId) {
        this.localId = localId;
    }

    @Override
    public long getTimestamp() {
        return id;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.id = timestamp;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        // Negative or NaN distances are stored as 0, so the odometer arithmetic below never works
        // with a negative distance.
        this.distance = distance > 0 ? distance : 0;
    }

    public double getFuelUsed() {
        return fuelUsed;
    }

    public void setFuelUsed(double fuelUsed) {
        this.fuelUsed = fuelUsed;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getStartFuel() {
        return startFuel;
    }

    public double getEndFuel() {
        return endFuel;
    }

    public void setEndFuel(double endFuel) {
        this.endFuel = endFuel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public double getEndOdometerValue() {
        return endOdometer;
    }

    public void setEndOdometer(double endOdometer) {
        // Uses the same clamp as setDistance, and computeEndOdometer treats the resulting 0 as no
        // reading.
        this.endOdometer = endOdometer > 0 ? endOdometer : 0;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getRating() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setEndFuelRate(double endFuelRate) {
        this.endFuelRate = endFuelRate;
    }

    public double getEndFuelRate() {
        return endFuelRate;
    }

    public void setMinFuel(double minFuel) {
        this.minFuel = minFuel;
    }

    public double getMinFuel() {
        return minFuel;
    }

    public void setLowFuelMark(double lowFuelMark) {
        this.lowFuelMark = lowFuelMark;
    }

    public double getLowFuelMark() {
        return lowFuelMark;
    }

    public void setStartFuelRate(double startFuelRate) {
        this.startFuelRate = startFuelRate;
    }

    public double getStartFuelRate() {
        return startFuelRate;
    }

    public void setMaxFuel(double maxFuel) {
        this.maxFuel = maxFuel;
    }

    public double getMaxFuel() {
        return maxFuel;
    }

    public void setType(TripType type) {
        this.type = type;
    }

    public TripType getThumbnailImage() {
        return type;
    }

    public double getTripDuration() {
        return tripDuration;
    }

    public void setTripDuration(double tripDuration) {
        this.tripDuration = tripDuration;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setPauseTime(double pauseTime) {
        this.pauseTime = pauseTime;
    }

    public double getPauseTime() {
        return pauseTime;
    }

    public void setFuelRate(double fuelRate) {
        this.fuelRate = fuelRate;
    }

    public double getFuelRate() {
        return fuelRate;
    }

    public double getTopSpeed() {
        return topSpeed;
    }

    public void setTopSpeed(double topSpeed) {
        this.topSpeed = topSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMinSpeed(double minSpeed) {
        this.minSpeed = minSpeed;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public double getScore() {
        // Fills distance from TripCalculator while it is still 0 and the trip is not marked
        // loaded, and caches the result, so the calculation runs again only when it also returned
        // 0.
        if (distance == 0 && !loaded) {
            distance = TripCalculator.getDistance(this);
        }
        return distance;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPreviousTripId(long previousTripId) {
        this.previousTripId = previousTripId;
    }

    public long getPreviousTripId() {
        return previousTripId;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * Example: startTime 1000 and endTime 4000 give a span of 3000. A stored duration of -1
     * becomes 3000, a stored 5000 is capped to 3000, and a stored 2000 stays 2000. When endTime is
     * not after startTime, the stored value is returned as it is, possibly -1.
     */
    public long computeDuration() {
        long durationMillis = duration;
        if (mode == 2) return durationMillis;
        if (endTime > startTime) {
            long duration = endTime - startTime;
            if (durationMillis < 0) {
                durationMillis = duration;
            } else if (durationMillis > duration) {
                durationMillis = duration;
            }
        }

        return durationMillis;
    }

    /**
     * Computes a time-weighted mean of the speeds of this trip's route points, weighting each by
     * the milliseconds since the point before it, while the first point gets a fixed 5000.
     * Example: speed 10 at t=0 and speed 20 at t=2000 give (10·5000 + 20·2000) / 7000 ≈ 12.86.
     * With no points the total weight is 0 and 0 is returned.
     */
    public double averageSpeed() {
        List<RoutePoint> points = AvaCarDatabase.requireInstance().getRoutePointDao().findPointsForTrip(this);
        ListIterator<RoutePoint> it = points.listIterator();
        long m = -1, dt;
        double totalTd = 0, totalSpeed = 0;
        RoutePoint lastPoint = null;
        if (it.hasNext()) {
            //准备工作，获取第一个点
            lastPoint = it.next();
            m = lastPoint.getTimestamp();
            double td;
            totalTd += (td = 5 * 1000);
            totalSpeed += lastPoint.getSpeed() * td;
        }
        while (it.hasNext()) {
            lastPoint = it.next();
            dt = lastPoint.getTimestamp() - m;
            m = lastPoint.getTimestamp();
            totalTd += dt;
            totalSpeed += dt * lastPoint.getSpeed();
        }
        if (totalTd == 0) {
            return 0D;
        }
        return totalSpeed / totalTd;
    }

    public static Trip now() {
        return fromTimestamp(System.currentTimeMillis());
    }

    /**
     * The new trip starts and ends at the given time and is marked closed. Its previousTripId
     * comes from the current profile's timestamp.
     */
    public static Trip fromTimestamp(long time) {
        Trip trip = new Trip();
        trip.setStartTime(time);
        trip.setEndTime(time);
        trip.setClosed(true);
        trip.setPreviousTripId(CarProfileManager.getInstance().getCurrentProfile().getTimestamp());
        // set previous trip's end odometer value as trip's start odometer value
        Trip previousTrip = AvaCarDatabase.requireInstance().getAssetDao().findByIdAndStartTime(trip.getPreviousTripId(), trip.getStartTime());
        // The previous trip's end odometer is carried over with a distance of 0, so
        // getOdometerDelta of the new trip equals that reading.
        if (previousTrip != null) {
            previousTrip.setClosed(true);
            trip.setEndOdometer(previousTrip.getEndOdometerValue());
            trip.setDistance(0.0);
        }
        return trip;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * True only when a previous trip is found and this trip's implied start reading (endOdometer
     * minus distance) lies below that trip's stored end odometer.
     */
    private boolean isContinuedFromPrevious() {
        double startOdometer = getOdometerDelta();
        Trip previousTrip = AvaCarDatabase.requireInstance().getAssetDao().findByIdAndStartTime(previousTripId, getStartTime());
        if (previousTrip == null) {
            return false;
        }
        return startOdometer < previousTrip.getEndOdometerValue();
    }

    public double computeStartOdometer() {
        double startOdometer = getOdometerDelta();
        Trip previousTrip = AvaCarDatabase.requireInstance().getAssetDao().findByIdAndStartTime(previousTripId, getStartTime());
        // A missing predecessor, a predecessor with this trip's timestamp, or a closed trip ends
        // the lookup here, and a negative start is clamped to 0.
        if (previousTrip == null || previousTrip.getTimestamp() == getTimestamp() || isClosed()) {
            return startOdometer >= 0 ? startOdometer : 0;
        }

        // Example: endOdometer 1200 and distance 300 give a start of 900. If the previous trip
        // stored 1000, the previous trip's computed end odometer replaces the start and an error
        // is logged.
        if (startOdometer < previousTrip.getEndOdometerValue()) {
            double endOdometer = previousTrip.computeEndOdometer();
            VwcLogger.error("Trip", "Trip #" + getTimestamp() + "'s startOdometerState is less than previous Trip's endOdometerState (" + endOdometer + "), so return " + endOdometer + " instead.");
            return endOdometer;
        }
        return startOdometer;
    }

    public double computeEndOdometer() {
        // closed trip's endOdometer is a real value
        if (isClosed()) {
            return endOdometer;
        }

        // An end odometer of 0 means no reading, so the value is rebuilt by adding this trip's
        // distance to the previous trip's computed end, recursing back along the chain. Example: a
        // distance of 50 after a previous end of 1000 gives 1050.
        if (endOdometer == 0) {
            Trip previousTrip = AvaCarDatabase.requireInstance().getAssetDao().findByIdAndStartTime(previousTripId, getStartTime());
            if (previousTrip == null || previousTrip.getTimestamp() == getTimestamp())
                return distance;
            else {
                return previousTrip.computeEndOdometer() + distance;
            }
        }

        // When a reading exists, the larger of that reading and start plus distance wins, so the
        // result never falls below the stored value.
        double startOdometer = computeStartOdometer();
        double computedEndOdometer = startOdometer + distance;
        return computedEndOdometer > endOdometer ? computedEndOdometer : endOdometer;
    }

    public double getOdometerDelta() {
        return endOdometer - distance;
    }

    public double computeDistance() {
        if (!isContinuedFromPrevious()) return distance;
        else {
            // The same lookup has just succeeded inside isContinuedFromPrevious. The distance then
            // becomes the gap between the two computed end odometers.
            Trip previousTrip = AvaCarDatabase.requireInstance().getAssetDao().findByIdAndStartTime(previousTripId, getStartTime());
            if (previousTrip.getTimestamp() == getTimestamp()) {
                return distance;
            } else {
                double result = computeEndOdometer() - previousTrip.computeEndOdometer();
                return result;
            }
        }
    }

    public int computeFuelScore() {
        if (isClosed()) {
            return 0;
        }
        TripStatistic statistic = AvaCarDatabase.requireInstance().getTripStatisticDao().findByTrip(this);
        double fuel = 0;
        if (statistic != null) {
            float ecoPercent = statistic.getEcoPercent();
            double ecoPercentRate = ecoPercent / 100;
            // Eco shares at or below 60 % score 0. Above that the curve (1.4545·r)^5 − 0.8727^5 is
            // used, which is about 0 at r = 0.6 because 1.4545 × 0.6 ≈ 0.8727. Example: 80 % gives
            // about 2.133 − 0.506 = 1.627, and over a distance of 10 this rounds to 16.
            if (ecoPercentRate <= 0.6f) {
                fuel = 0;
            } else {
                fuel = Math.pow(1.4545f * ecoPercentRate, 5) - Math.pow(0.8727f, 5);
            }
            // getScore yields the trip distance, which is truncated to a whole number before the
            // multiplication.
            fuel *= (int) getScore();
        }
        return (int) Math.round(fuel);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Trip trip = (Trip) o;

        return id == trip.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with equals on id.
        return (int) (id ^ (id >>> 32));
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public void setStartFuel(double startFuel) {
        this.startFuel = startFuel;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
