/*
 * Lists deployment environments, each constant holding a fully qualified class name; the enum only
 * stores that string and never loads or instantiates the named class.
 */
package app.core;

public enum PlatformConfiguration {

    QS_DEV("de.daldazo.avacar.DevVWMobilityPlatformConfiguration"),
    QS_INT("de.daldazo.avacar.backend_integration.configuration.IntVWMobilityPlatformConfiguration"),
    PROD("de.daldazo.avacar.backend_integration.configuration.ProdVWMobilityPlatformConfiguration"),

    AWS_DEV("de.daldazo.avacar.AWSDevVWMobilityPlatformConfiguration"),
    AWS_INT("de.daldazo.avacar.backend_integration.configuration.AWSIntVWMobilityPlatformConfiguration"),
    AWS_PROD("de.daldazo.avacar.backend_integration.configuration.AWSProdVWMobilityPlatformConfiguration");

    /**
     * Package-private and not final, so any code in app.core can read or reassign it.
     */
    String configClassName;

    PlatformConfiguration(String configClassName) {
        this.configClassName = configClassName;
    }
}
