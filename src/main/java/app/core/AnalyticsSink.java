/*
 * Contract for reporting screen views and batches of analytics events, and for querying tracking
 * state.
 */
package app.core;

public interface AnalyticsSink {

    void trackScreen(String screenName);

    void logEvents(AnalyticsEvent... items);

    boolean isTrackingEnabled();

}
