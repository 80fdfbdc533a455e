/*
 * Holds one process-wide AbstractConfiguration, created lazily as EnvironmentConfig until setStage
 * replaces it with a stage class loaded by name.
 */
package de.daldazo.avacar.backend_integration.configuration;

import app.core.EnvironmentConfig;
import app.core.VwcLogger;

public class ConfigurationHolder {
    private final static String LOG_TAG = "de.daldazo.avacar.backend_integration.configuration.PqlzvK4sV3";
    private static AbstractConfiguration configuration;

    public static AbstractConfiguration getConfiguration() {
        if (configuration == null) {
            configuration = new EnvironmentConfig();
        }
        return configuration;
    }

    public static void setStage(AwsStage stage) {
        try {
            // Uses the stage class's public no-argument constructor. If loading or constructing
            // that class fails, the holder falls back to a new EnvironmentConfig.
            configuration = (AbstractConfiguration) Class.forName(stage.clazz).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            VwcLogger.logThrowable(e);
            VwcLogger.trace(LOG_TAG, "Error loading class for stage " + stage.name() + ", using PROD instead");
            configuration = new EnvironmentConfig();
        }
    }
}
