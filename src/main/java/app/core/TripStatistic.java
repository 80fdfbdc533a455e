/*
 * Holds one row of per-trip driving statistics. For rpm, coolant, acceleration, brake and speed it
 * keeps long counters of positive and negative samples, with rpm's positive side in rPMCount. It
 * also keeps a float rpm percentage sum, a double consumption, an int result for each of the five
 * categories and an aggregated int result. It is a plain mutable bean: each getter and setter
 * reads or writes its field directly, with no checks and no derived values. The no-argument
 * constructor leaves every number at zero.
 */
package app.core;

import java.io.Serializable;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class TripStatistic implements Serializable, Model {
    /**
     * The row id. getTimestamp and setTimestamp read and write this same field, so setting one
     * changes the other.
     */
    private long id;
    /**
     * Id of the linked trip, stored separately from the row's own id.
     */
    private long tripId;
    /**
     * Backing field for both the getRPMCount/setRPMCount pair and the getRpmCount/setRpmCount
     * pair, which are interchangeable. For example, setRpmCount(5) makes getRPMCount() return 5.
     */
    private long rPMCount;
    private long rpmNegativeCount;
    /**
     * A float sum rather than a count, so it holds fractions and loses precision once totals go
     * past about seven significant digits.
     */
    private float rpmPercentageSum;
    private long coolantPositiveCount;
    private long coolantNegativeCount;
    private long accelerationPositiveCount;
    private long accelerationNegativeCount;
    private long brakePositiveCount;
    private long brakeNegativeCount;
    private long speedPositiveCount;
    private long speedNegativeCount;
    private double consumption;
    /**
     * The category results are ints, separate from the long counters. Nothing in this class
     * computes them from the counts, so whoever fills the row must set them.
     */
    private int rpmResult;
    private int accelerationResult;
    private int coolantResult;
    /**
     * Only stored, never derived from the five category results.
     */
    private int aggregatedResult;
    private int brakeResult;
    private int speedResult;

    /**
     * Leaves all counters, sums, results and ids at zero until the setters fill them.
     */
    public TripStatistic() {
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

    public long getRPMCount() {
        return rPMCount;
    }

    public void setRPMCount(long rPMCount) {
        this.rPMCount = rPMCount;
    }

    public long getRpmNegativeCount() {
        return rpmNegativeCount;
    }

    public void setRpmNegativeCount(long rpmNegativeCount) {
        this.rpmNegativeCount = rpmNegativeCount;
    }

    public float getRpmPercentageSum() {
        return rpmPercentageSum;
    }

    public void setRpmPercentageSum(float rpmPercentageSum) {
        this.rpmPercentageSum = rpmPercentageSum;
    }

    public long getCoolantPositiveCount() {
        return coolantPositiveCount;
    }

    public void setCoolantPositiveCount(long coolantPositiveCount) {
        this.coolantPositiveCount = coolantPositiveCount;
    }

    public long getCoolantNegativeCount() {
        return coolantNegativeCount;
    }

    public void setCoolantNegativeCount(long coolantNegativeCount) {
        this.coolantNegativeCount = coolantNegativeCount;
    }

    public long getAccelerationPositiveCount() {
        return accelerationPositiveCount;
    }

    public void setAccelerationPositiveCount(long accelerationPositiveCount) {
        this.accelerationPositiveCount = accelerationPositiveCount;
    }

    public long getAccelerationNegativeCount() {
        return accelerationNegativeCount;
    }

    public void setAccelerationNegativeCount(long accelerationNegativeCount) {
        this.accelerationNegativeCount = accelerationNegativeCount;
    }

    public long getBrakePositiveCount() {
        return brakePositiveCount;
    }

    public void setBrakePositiveCount(long brakePositiveCount) {
        this.brakePositiveCount = brakePositiveCount;
    }

    public long getBrakeNegativeCount() {
        return brakeNegativeCount;
    }

    public void setBrakeNegativeCount(long brakeNegativeCount) {
        this.brakeNegativeCount = brakeNegativeCount;
    }

    public long getSpeedPositiveCount() {
        return speedPositiveCount;
    }

    public void setSpeedPositiveCount(long speedPositiveCount) {
        this.speedPositiveCount = speedPositiveCount;
    }

    public long getSpeedNegativeCount() {
        return speedNegativeCount;
    }

    public void setSpeedNegativeCount(long speedNegativeCount) {
        this.speedNegativeCount = speedNegativeCount;
    }

    public double getConsumption() {
        return consumption;
    }

    public void setConsumption(double consumption) {
        this.consumption = consumption;
    }

    public int getRpmResult() {
        return rpmResult;
    }

    public void setRpmResult(int rpmResult) {
        this.rpmResult = rpmResult;
    }

    public int getAccelerationResult() {
        return accelerationResult;
    }

    public void setAccelerationResult(int accelerationResult) {
        this.accelerationResult = accelerationResult;
    }

    public int getCoolantResult() {
        return coolantResult;
    }

    public void setCoolantResult(int coolantResult) {
        this.coolantResult = coolantResult;
    }

    public int getAggregatedResult() {
        return aggregatedResult;
    }

    public void setAggregatedResult(int aggregatedResult) {
        this.aggregatedResult = aggregatedResult;
    }

    public int getBrakeResult() {
        return brakeResult;
    }

    public void setBrakeResult(int brakeResult) {
        this.brakeResult = brakeResult;
    }

    public int getSpeedResult() {
        return speedResult;
    }

    public void setSpeedResult(int speedResult) {
        this.speedResult = speedResult;
    }

    /**
     * Second accessor name for rPMCount. It returns the same value as getRPMCount.
     */
    public long getRpmCount() {
        return rPMCount;
    }

    public void setRpmCount(long rpmCount) {
        this.rPMCount = rpmCount;
    }

    /** Model/TimestampHolder: the local row id, as the DAOs and the backup queue use it. */
    @Override
    public long getTimestamp() {
        return getId();
    }

    /**
     * Writing a timestamp overwrites the row id through setId. For example, setTimestamp(42) makes
     * getId() return 42.
     */
    @Override
    public void setTimestamp(long timestamp) {
        setId(timestamp);
    }
}
