/*
 * Subclasses supply one stage's identity and endpoint values, and the concrete getters build every
 * REST address by appending a path to getBaseUrl() or to another derived template. Because the
 * templates chain, overriding getBaseUrl or getVehicleUrlTemplate moves every address built on it.
 * getBaseUrl() is concatenated with no separator added, so its value must already end with one.
 */
package app.core;

/**
 * The backend and identity settings of one stage for the profile client (EnvironmentProvider):
 * what a stage configuration supplies, and the REST addresses of the records, all below
 * getBaseUrl(). A "{vin}" in a template is filled in by the caller.
 */
public abstract class AuthConfig {

    public abstract String getRedirectUri();

    public abstract String getCountryCode();

    public abstract String getScope();

    public abstract String getLanguage();

    public abstract String getUserAgent();

    public abstract String getLocaleTag();

    public abstract String getTokenPreferenceKey();

    public abstract String[] getCertificatePaths();

    public abstract String getAccountUrl();

    public abstract String getClientId();

    public abstract String getBaseUrl();

    public abstract String getAuthorizeUrl();

    /**
     * Returns the simple name of the concrete subclass, so each stage class reports its own class
     * name unless it overrides this.
     */
    public String getStageName() {
        return getClass().getSimpleName();
    }

    /**
     * Empty unless overridden; none of the addresses built in this class append it.
     */
    public String getUrlSuffix() {
        return "";
    }

    public String getPingUrl() {
        return getBaseUrl() + "isBackupNecessary";
    }

    public String getSnapUrl() {
        return getBaseUrl() + "snaptoroads";
    }

    public String getVehiclesUrl() {
        return getBaseUrl() + "vehicles";
    }

    /**
     * Root of every per-vehicle template: with base B it gives B + "vehicle/{vin}", and the status
     * template below gives B + "vehicle/{vin}/status".
     */
    public String getVehicleUrlTemplate() {
        return getBaseUrl() + "vehicle/{vin}";
    }

    public String getVehicleStatusUrlTemplate() {
        return getVehicleUrlTemplate() + "/status";
    }

    public String getAttachmentsUrl() {
        return getBaseUrl() + "attachments";
    }

    /**
     * Chains through the appointment template to B + "vehicle/{vin}/appointment/{id}/images", so
     * the caller fills {id} as well as {vin}.
     */
    public String getEntryUrlTemplate() {
        return getAppointmentUrlTemplate() + "/{id}/images";
    }

    public String getLabeledEntriesUrl() {
        return getBaseUrl() + "user-settings";
    }

    public String getChallengesUrl() {
        return getBaseUrl() + "challenges";
    }

    /**
     * Returns the same address as getChallengesUrl; likewise, both usage getters below return the
     * achievements address.
     */
    public String getChallengeUrl() {
        return getChallengesUrl();
    }

    public String getAchievementsUrl() {
        return getBaseUrl() + "achievements";
    }

    public String getUsageUrl() {
        return getAchievementsUrl();
    }

    public String getUsageUrlTemplate() {
        return getAchievementsUrl();
    }

    public String getTripUrl() {
        return getBaseUrl() + "driverlogs";
    }

    public String getTripUrlTemplate() {
        return getVehicleUrlTemplate() + "/driverlogs";
    }

    public String getRefuelUrl() {
        return getBaseUrl() + "fuellogs";
    }

    public String getRefuelUrlTemplate() {
        return getVehicleUrlTemplate() + "/fuellog";
    }

    /**
     * Unlike the refuel template (B + "vehicle/{vin}/fuellog"), this puts {vin} last, under
     * "user/fuellog/".
     */
    public String getFuelStopsUrlTemplate() {
        return getBaseUrl() + "user/fuellog/{vin}";
    }

    public String getLocationUrlTemplate() {
        return getVehicleUrlTemplate() + "/last-parking-position";
    }

    public String getTireUrlTemplate() {
        return getVehicleUrlTemplate() + "/tires";
    }

    public String getAppointmentUrlTemplate() {
        return getVehicleUrlTemplate() + "/appointment";
    }

    public String getServiceReminderUrl() {
        return getBaseUrl() + "service-reminders";
    }
}
