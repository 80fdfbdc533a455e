package de.daldazo.avacar.backend_integration.configuration;

import app.core.EnvironmentConfig;

/**
 * Stage AWS_PROD, loaded by name through AwsStage and ConfigurationHolder.setStage. It uses the
 * backend values of EnvironmentConfig, including the "avacar.backend.url" setting.
 */
public class AWSProdVWMobilityPlatformConfiguration extends EnvironmentConfig {
}
