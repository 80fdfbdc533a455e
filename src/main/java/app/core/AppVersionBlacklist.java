/*
 * Asks the service manager on a background task whether the installed app version is blacklisted.
 * A positive answer is stored as a flag and message in PreferenceStore. isBlacklisted and
 * getBlacklistMessage read only those stored values.
 */
package app.core;

import androidx.core.util.Pair;

import de.daldazo.avacar.AvaCarApp;

/**
 * Stores and reports whether the installed app version has been blacklisted by the service.
 * The check itself runs as an asynchronous task.
 */
public class AppVersionBlacklist {

    private static final String TAG = "YR7UaTKInP";

    /**
     * Only a positive answer is written, so a later negative answer never clears a flag stored
     * earlier.
     */
    private static void notifyIfBlacklisted() {
        Pair<Boolean, String> isBlacklisted = AvaCarApp.getInstance().getServiceManager().getVersionBlacklistStatus();
        if (isBlacklisted.first) {
            PreferenceStore.INSTANCE.setBoolean("version_blacklisted_2013673427", true);
            PreferenceStore.INSTANCE.setString("version_blacklist_string_2013673427", isBlacklisted.second);
            VwcLogger.debug(TAG, "BlackListed: AppVersion is blackListed with Message: " + isBlacklisted.second);
        }
    }

    public static String getBlacklistMessage() {
        String blacklistMessage = PreferenceStore.INSTANCE.getStringWithDefault("version_blacklist_string_2013673427", "");
        // An empty or never-stored message falls back to the built-in update prompt.
        if (blacklistMessage.isEmpty()) {
            blacklistMessage = "Drive Companion muss aktualisiert werden. Bitte gehe in den App Store und aktualisiere die Drive Companion App.";
        }
        return blacklistMessage;
    }

    public static boolean isBlacklisted() {
        return PreferenceStore.INSTANCE.getBooleanValue("version_blacklisted_2013673427", false);
    }

    /**
     * Returns at once; the stored values change only after the submitted task has run.
     */
    public static void checkVersionBlacklist() {
        AvaCarApp.getInstance().submitAsyncTask(AppVersionBlacklist::notifyIfBlacklisted);
    }
}
