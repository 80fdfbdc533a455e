package app.core;

import android.content.Context;

/**
 * Makes the classes of the app's secondary dex files loadable. From API 21 on (the app needs 23)
 * the runtime loads every dex file of the APK itself, so there is nothing left to install.
 */
final class AppInitializer {
    private AppInitializer() {
    }

    static void initialize(Context context) {
    }
}
