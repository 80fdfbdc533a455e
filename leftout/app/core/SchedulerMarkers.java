/*
 * Holds two named Marker constants behind static getters, plus a millisecond-to-nanosecond
 * conversion that clamps instead of overflowing.
 */
package app.core;

public final class SchedulerMarkers {
    private static final Marker removedTaskMarker = new Marker("REMOVED_TASK");
    private static final Marker closedEmptyMarker = new Marker("CLOSED_EMPTY");

    public static final Marker getClosedEmptyMarker() {
        return closedEmptyMarker;
    }

    public static final Marker getRemovedTaskMarker() {
        return removedTaskMarker;
    }

    public static final long millisToNanos(long millis) {
        long max = Long.MAX_VALUE / 1000000L;
        // Zero or negative input gives 0. Input at or above Long.MAX_VALUE / 1,000,000 saturates
        // to Long.MAX_VALUE. For example, 5 ms gives 5,000,000 ns.
        return millis > 0L ? (millis >= max ? Long.MAX_VALUE : 1000000L * millis) : 0L;
    }
}
