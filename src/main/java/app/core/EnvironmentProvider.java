/*
 * Holds the process-wide identity configuration and creates the default one on first access if
 * none is set. loadForStage replaces it with an instance of the class that a platform stage names,
 * created through reflection.
 */
package app.core;

public class EnvironmentProvider {
    private static final String TAG = "o.aNjJ6pFhFh";
    private static IdentityKitConfig instance;

    private EnvironmentProvider() {
    }

    public static IdentityKitConfig getInstance() {
        if (instance == null) {
            instance = new AvaCarConfig();
        }
        return instance;
    }

    public static void loadForStage(PlatformConfiguration platformConfiguration) {
        try {
            // The named class needs an accessible no-argument constructor. A failure to find or
            // create it is logged and the default configuration is used instead.
            instance = (IdentityKitConfig) Class.forName(platformConfiguration.configClassName).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            AppLog.logException(e);
            AppLog.warn(TAG, "Error loading class for stage " + platformConfiguration.name() + ", using PROD instead");
            instance = new AvaCarConfig();
        }
    }
}
