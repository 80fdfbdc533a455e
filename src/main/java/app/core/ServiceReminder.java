/*
 * A service reminder records its type, a label, the time of the last service, a due time, a
 * service mileage and a dismissed flag. The timestamp that the TimestampHolder interface reads and
 * writes is stored as the last service time.
 */
package app.core;

import de.daldazo.avacar.persistence.TimestampHolder;

public class ServiceReminder implements TimestampHolder, Model {
    public enum ReminderType {
        CARPORT("%s_%s"),
        WARRANTY("%s_%s_%d"),
        MAINTENANCE("%s_%s_%d");

        /**
         * CARPORT's pattern takes two strings, and WARRANTY and MAINTENANCE add an integer as a
         * third value.
         */
        public String format;

        ReminderType(String format) {
            this.format = format;
        }
    }


    private ReminderType type;
    private long lastService;
    private long dueTime;
    /**
     * A value of -1 means no service mileage has been set.
     */
    private long serviceMileage = -1;
    private String label;
    private boolean dismissed = false;

    public ServiceReminder(ReminderType type, String label) {
        this.type = type;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setDueTime(long dueTime) {
        this.dueTime = dueTime;
    }

    public ReminderType getType() {
        return type;
    }

    @Override
    public void setTimestamp(long timestamp) {
        // The timestamp from the interface is stored as the time of the last service.
        this.lastService = timestamp;
    }

    public long getDueTime() {
        return dueTime;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public long getServiceMileage() {
        return serviceMileage;
    }

    public void setServiceMileage(long mileage) {
        this.serviceMileage = mileage;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    @Override
    public long getTimestamp() {
        return lastService;
    }

}
