/*
 * Plain mutable record of one achievement: points and level for a challenge, tied to a trip and a
 * vehicle by their ids, with a uuid, free-form extras and a server-side id. A caller builds an
 * empty instance and fills it through the setters, and reads it back through the getters. No
 * setter validates or converts its value.
 */
package app.core;

import java.io.Serializable;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class Achievement implements Serializable, Model {
    /**
     * Local key of the row; stays 0 until a caller sets it.
     */
    private long id;
    private int points;
    private long challengeId;
    private long timestamp;
    private long tripId;
    private long vehicleId;
    private String uuid;
    private int level;
    /**
     * Stored and returned exactly as given; nothing here parses it.
     */
    private String extras;
    /**
     * Held apart from id; nothing in the class links the two values.
     */
    private long serverId;

    /**
     * Leaves every long and int at 0 and each String at null.
     */
    public Achievement() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public long getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(long challengeId) {
        this.challengeId = challengeId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

}
