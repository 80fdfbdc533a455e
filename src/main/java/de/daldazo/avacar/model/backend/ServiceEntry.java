/*
 * Model object for one service record: its type, label, expiry time, sync interval and processed
 * flag. The id serves as both the Identifiable id and the Model timestamp, so setting either one
 * changes the other.
 */
package de.daldazo.avacar.model.backend;

import app.core.Identifiable;
import app.core.Model;
import app.core.IntervalHolder;

public class ServiceEntry implements Identifiable, IntervalHolder, Model {
    /**
     * Each pattern is a format string taking one string, two strings, or two strings and an
     * integer.
     */
    public enum ServiceType {
        CARPORT("%s_%s"),
        WARRANTY("%s_%s_%d"),
        MAINTENANCE("%s_%s_%d"),
        ANALYTICSADOBE("%s"),
        INSURANCE("%s_%s_%d"),
        ASL("%s_%s_%d"),
        MOTORINSURANCE("%s_%s_%d"),
        PRMDOCUMENT("%s");

        public String pattern;

        ServiceType(String pattern) {
            this.pattern = pattern;
        }
    }

    private long id;

    private String label;

    private long expiresAt;

    /**
     * -1 until setInterval stores a value; getInterval reads it back.
     */
    private long syncTime = -1;

    private ServiceType type;

    private boolean processed = false;

    /**
     * Only type and label come from the constructor; id and expiresAt start at 0 and processed at
     * false.
     */
    public ServiceEntry(ServiceType type, String label) {
        this.type = type;
        this.label = label;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    @Override
    public void setInterval(long interval) {
        this.syncTime = interval;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public boolean isProcessed() {
        return processed;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public long getInterval() {
        return syncTime;
    }

    public ServiceType getType() {
        return type;
    }

    /** Model/TimestampHolder: the local row id, as the DAOs and the backup queue use it. */
    @Override
    public long getTimestamp() {
        return getId();
    }

    @Override
    public void setTimestamp(long timestamp) {
        // Writes the id; for example setTimestamp(42) makes getId() return 42.
        setId(timestamp);
    }
}
