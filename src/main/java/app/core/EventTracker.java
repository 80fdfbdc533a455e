package app.core;

import kotlin.Pair;
import java.util.List;
import java.util.Map;

public interface EventTracker {

    /**
     * Tracks an event.
     *
     * @param eventName  name of the event to be tracked
     * @param properties map of attributes attached to the tracked event
     */
    void trackEvent(String eventName, Map<String, ? extends Object> properties);

    /**
     * Flushes tracked events.
     */
    void flush();

    /**
     * Tracks an event under one name together with a list of string and boolean pairs.
     */
    void trackBatch(String eventName, List<Pair<String, Boolean>> items);
}
