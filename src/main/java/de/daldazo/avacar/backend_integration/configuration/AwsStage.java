/*
 * Names the two backend stages, each bound to the fully qualified class name that
 * ConfigurationHolder instantiates by reflection.
 */
package de.daldazo.avacar.backend_integration.configuration;

public enum AwsStage {

    AWS_INT("de.daldazo.avacar.backend_integration.configuration.AWSIntVWMobilityPlatformConfiguration"),
    AWS_PROD("de.daldazo.avacar.backend_integration.configuration.AWSProdVWMobilityPlatformConfiguration"),
    ;
    private static final String INT = "AWS_INT";
    private static final String PROD = "AWS_PROD";

    String clazz;

    AwsStage(String clazz) {
        this.clazz = clazz;
    }

    public static AwsStage fromName(String name) {
        // Only the exact text AWS_INT selects the integration stage. Every other name falls back
        // to AWS_PROD, and a null name throws NullPointerException from the string switch.
        switch (name) {
            case INT:
                return AWS_INT;
            case PROD:
            default:
                return AWS_PROD;
        }
    }
}
