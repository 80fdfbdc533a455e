package de.daldazo.avacar.ensighten_integration;

import android.content.Context;

import com.ensighten.Ensighten;

import app.core.AnalyticsSettings;

public class EnsightenTaggingUtil {

    private static String taggingId;
    private static String lastEventJson;

    public static void initialize(Context context){
    }

    public static void configure(TaggingEvent trackingConfiguration){
        track(trackingConfiguration);
    }

    /**
     * Hands the event to the Ensighten tag manager when the user allowed analytics and the event
     * is meant to be sent; its JSON becomes the last event of the next one.
     */
    public static void track(TaggingEvent event) {
        if (!AnalyticsSettings.isEnabled() || !event.shouldSend()) {
            return;
        }
        String json = event.getJson();
        Ensighten.trackEvent(event.getEventName(), json);
        lastEventJson = json;
    }

    public static String getLastEventJson() {
        return lastEventJson;
    }

    public static String getTaggingId() {
        return taggingId;
    }
}
