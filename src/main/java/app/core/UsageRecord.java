/*
 * Mutable record of a step count credited to a trip, a challenge or plain usage. Its ids default
 * to -1, meaning absent. modifiedAt serves the TimestampHolder contract and is the only input to
 * equals and hashCode, while the record's own timestamp is kept apart. toString names the source
 * by checking the trip first, then the challenge.
 */
package app.core;

import de.daldazo.avacar.persistence.TimestampHolder;

import java.util.UUID;

public class UsageRecord implements TimestampHolder, Model {
    private int stepCount;
    private int progress;
    /**
     * The -1 defaults mark unset ids; hasTrip and hasChallenge test for zero or more, so 0 counts
     * as a real id.
     */
    private long timestamp = -1;
    private long tripId = -1;
    private long challengeId = -1;
    private long usageId = -1;
    private long rowId = -1;
    /**
     * The hash input as well; changing it while the record is in a hash set or used as a map key
     * leaves that entry unreachable.
     */
    private long modifiedAt;
    /**
     * Filled with a random UUID only by the five-argument constructor; the no-argument constructor
     * leaves it null.
     */
    private String uuid;
    private String challengeName;
    private String vin;

    public UsageRecord() {
    }

    /**
     * tripId arrives as an int and is widened to long; the call delegates with a freshly generated
     * random UUID.
     */
    public UsageRecord(int tripId, long timestamp, int stepCount, long challengeId, long usageId) {
        this(tripId, timestamp, stepCount, challengeId, usageId, UUID.randomUUID().toString());
    }

    public UsageRecord(int tripId, long timestamp, int stepCount, long challengeId, long usageId, String uuid) {
        this.tripId = tripId;
        this.timestamp = timestamp;
        this.stepCount = stepCount;
        this.challengeId = challengeId;
        this.usageId = usageId;
        this.uuid = uuid;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setChallengeId(long challengeId) {
        this.challengeId = challengeId;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVin() {
        return vin;
    }

    public long getChallengeId() {
        return challengeId;
    }

    /**
     * The TimestampHolder accessors work on modifiedAt. The record's own timestamp field is
     * reached through getRecordTimestamp and setRecordTimestamp.
     */
    @Override
    public void setTimestamp(long timestamp) {
        this.modifiedAt = timestamp;
    }

    public void setChallengeName(String name) {
        this.challengeName = name;
    }

    public boolean hasChallenge() {
        return challengeId >= 0;
    }

    public String getChallengeName() {
        return this.challengeName;
    }

    public boolean hasTrip() {
        return tripId >= 0;
    }

    public long getTripId() {
        return tripId;
    }

    public void setUsageId(long id) {
        this.usageId = id;
    }

    public long getRecordTimestamp() {
        return timestamp;
    }

    public void setRecordTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getUsageId() {
        return usageId;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long id) {
        this.rowId = id;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Equality looks only at modifiedAt, the stored row id. A record not stored yet (0) equals only
     * itself, so distinct new records stay apart in a set or map.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UsageRecord that = (UsageRecord) o;

        return modifiedAt != 0 && modifiedAt == that.modifiedAt;
    }

    @Override
    public int hashCode() {
        // Folds the 64 bits into 32 the way Long.hashCode does. For example, 2^32+5 XOR 1 is
        // 2^32+4, which casts to 4; all records with modifiedAt 0 hash to 0.
        return (int) (modifiedAt ^ (modifiedAt >>> 32));
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public long getTimestamp() {
        return modifiedAt;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public String toString() {
        // The trip wins over the challenge: with tripId 3, challengeId 7 and stepCount 120 it
        // prints "120 from trip". Only when both ids are negative does it say usage.
        return stepCount + " from " + (hasTrip() ? "trip" : (hasChallenge() ? "challenge" : "usage"));
    }

    public int getProgress() {
        return progress;
    }
}
