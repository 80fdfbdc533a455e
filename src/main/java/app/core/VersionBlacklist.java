package app.core;

import android.support.v4.util.Pair;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.settings.PreferenceStore;

public class VersionBlacklist {

    private static final String TAG = "ZhZn4TpUbX";

    /**
     * Checks wether the current app version has been blacklisted.
     *
     * @return true if it has been blacklisted ,else false
     */
    public static boolean isBlacklisted() {
        // The flag and the message use the same key suffix, and both keys must change together.
        // The flag reads false until a check stores true.
        return PreferenceStore.INSTANCE.getBooleanOrDefault("version_blacklisted_19011115", false);
    }

    /**
     * Retrieve possible message for the user stating why this version has been blacklisted.
     *
     * @return The message, or a default message if none is set.
     */
    public static String getBlacklistMessage() {
        String serverErrorMessage = PreferenceStore.INSTANCE.getString("version_blacklist_string_19011115", "");
        // Both a missing value and a stored empty string fall back to the built-in text.
        if (serverErrorMessage.isEmpty()) {
            return "VW Connect muss aktualisiert werden. Bitte gehe in den App Store und aktualisiere die VW Connect App.";
        } else {
            return serverErrorMessage;
        }
    }

    /**
     * Asks the service manager whether this app version is blacklisted and stores the result.
     */
    public static void checkVersionBlacklist() {
        // Runs as a submitted task, so only later isBlacklisted calls see the result.
        AvaCarApp.getInstance().getExecutor().execute(() -> {
            Pair<Boolean, String> check = AvaCarApp.getInstance().getServiceManager().checkVersion();
            // Only a positive result is written. A later negative check never clears a stored flag
            // or message.
            if (check.first) {
                PreferenceStore.INSTANCE.setFlag("version_blacklisted_19011115", true);
                PreferenceStore.INSTANCE.setString("version_blacklist_string_19011115", check.second);
                AppLog.error(TAG, "BlackListed: AppVersion is blackListed with Message: " + check.second);
            }
        });

    }

}
