/*
 * A serializable record that carries a priority, a retry count, the last attempt time, a deadline
 * and a sync timestamp. The sync timestamp is exposed through the TimestampHolder accessors.
 */
package app.core;

import de.daldazo.avacar.persistence.TimestampHolder;

import java.io.Serializable;

public class DataRecord implements TimestampHolder, Serializable {
    private int priority;

    private int retryCount;
    /**
     * -1 marks the last attempt and the deadline as not yet set, while the retry count and
     * priority start at 0.
     */
    private long lastAttempt = -1;
    private long deadline = -1;

    private long syncTime;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public long getLastAttempt() {
        return lastAttempt;
    }

    /**
     * The TimestampHolder timestamp is stored as syncTime, separately from lastAttempt.
     */
    @Override
    public void setTimestamp(long timestamp) {
        syncTime = timestamp;
    }

    public long getDeadline() {
        return deadline;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setLastAttempt(long lastAttempt) {
        this.lastAttempt = lastAttempt;
    }

    @Override
    public long getTimestamp() {
        return syncTime;
    }
}
