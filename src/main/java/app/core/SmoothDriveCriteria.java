/*
 * Data holder for one smooth-drive criterion: a from..to range, an integer value, a mode, a
 * priority and a timestamp set through TimestampHolder. Values are stored exactly as given,
 * without range or null checks.
 */
package app.core;

import de.daldazo.avacar.persistence.TimestampHolder;

public class SmoothDriveCriteria implements TimestampHolder {
    private Double from;
    private Double to;
    private SmoothDriveCriteriaType mode;
    private Integer value;
    private long timestamp;
    private int priority;

    public SmoothDriveCriteria() {
    }

    /**
     * The int bounds are widened to Double, so this constructor never leaves from or to null; mode
     * stays null and priority 0.
     */
    public SmoothDriveCriteria(int fromPercent, int toPercent, int value) {
        this.from = (double) fromPercent;
        this.to = (double) toPercent;
        this.value = value;
    }

    /**
     * Accepts null bounds, which getFrom and getTo then return unchanged.
     */
    public SmoothDriveCriteria(Double fromPercent, Double toPercent, int value) {
        this.from = fromPercent;
        this.to = toPercent;
        this.value = value;
    }

    public Double getFrom() {
        return from;
    }

    public void setTo(Double to) {
        this.to = to;
    }

    public Double getTo() {
        return to;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public SmoothDriveCriteriaType getMode() {
        return mode;
    }

    public Integer getValue() {
        return value;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setFrom(Double from) {
        this.from = from;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public void setMode(SmoothDriveCriteriaType mode) {
        this.mode = mode;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "SmoothDriveCriteria{" +
                "from=" + from +
                ", to=" + to +
                ", value=" + value +
                '}';
    }
}
