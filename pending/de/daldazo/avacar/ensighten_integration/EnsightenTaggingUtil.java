package de.daldazo.avacar.ensighten_integration;

import android.content.Context;

import core.TrackingConfiguration;

public class EnsightenTaggingUtil {

    private static String taggingId;
    public static void initialize(Context context){
    }

    public static void configure(TrackingConfiguration trackingConfiguration){
    }

    /**
     * Returns the static field as stored; nothing in this class assigns it.
     */
    public static String getTaggingId() {
        return taggingId;
    }
}
