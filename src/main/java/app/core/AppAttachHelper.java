package app.core;

import com.adjust.sdk.Adjust;

import de.daldazo.avacar.AvaCarApp;

/**
 * Attaches the app to the attribution SDK (Adjust) with the configuration AvaCarApp builds.
 */
public final class AppAttachHelper {

    private AppAttachHelper() {
    }

    public static void attach(AvaCarApp app) {
        Adjust.onCreate(app.createAdjustConfig());
    }
}
