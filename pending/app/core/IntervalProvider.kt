package app.core;

/**
 * Holds a mutable interval value; its unit is not set here.
 */
public interface IntervalProvider {

    void setInterval(long interval);

    long getInterval();
}
