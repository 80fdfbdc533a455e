package com.ensighten;

// STAND-IN for the Ensighten tag manager SDK (not served): a plain stand-in that keeps the events
// the app hands to it, in order, so a run or test can read what would have been sent, and queues
// each as a hit for the analytics upload (app.core.Flusher).

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Ensighten {
    private static final List<String[]> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private Ensighten() {
    }

    public static void trackEvent(String eventName, String json) {
        EVENTS.add(new String[]{eventName, json});
        app.core.Flusher.INSTANCE.queue(eventName + " " + json);
    }

    /** The events tracked so far, each {name, json}. */
    public static List<String[]> getTrackedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
