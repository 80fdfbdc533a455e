/*
 * Holds a fixed key and value pair plus an interval settable through IntervalProvider; toString
 * renders them as "key : value".
 */
package app.core;

public class ModelTypeE implements IntervalProvider {
    private String key;
    private String value;
    /**
     * Stays -1 until setInterval is called.
     */
    private long timestamp = -1;

    public ModelTypeE(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public void setInterval(long m) {
        this.timestamp = m;
    }

    @Override
    public long getInterval() {
        return this.timestamp;
    }

    @Override
    public String toString() {
        return this.key + " : " + this.value;
    }
}
