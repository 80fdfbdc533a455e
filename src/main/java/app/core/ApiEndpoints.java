/*
 * Declares the endpoint and credential settings each deployment must supply, and builds relative
 * REST paths from them. Every path method appends a fixed segment to getPathPrefix(), so the
 * prefix needs its own trailing separator for the pieces to join. Many paths keep a literal {vin}
 * placeholder for the caller to fill in. createRequest seeds a new ApiRequest with the subclass's
 * VIN.
 */
package app.core;

public abstract class ApiEndpoints {

    public abstract String getAppId();

    public abstract String getClientId();

    public abstract String getClientSecret();

    public abstract String getCountry();

    public abstract String getLanguage();

    public abstract String getGatewayUrl();

    public abstract String getApiHost();

    public abstract String getVin();

    public abstract String getRegion();

    public abstract String getLocale();

    public abstract String getDeviceId();

    public abstract String getVehicleBaseUrl();

    public abstract String getPathPrefix();

    public abstract String getLoginUrl();

    public abstract String getMaintenanceUrl();

    public abstract String getTokenUrl();

    public abstract String getSupportUrl();

    /**
     * Overridable defaults: four retries and API version 2.
     */
    public int getRetryCount() {
        return 4;
    }

    public int getApiVersion() {
        return 2;
    }

    public String getDefaultSuffix() {
        return "";
    }


    /**
     * The {vin} token is returned unreplaced; the caller does the substitution.
     */
    public String getVehicleUrl() {
        return getPathPrefix() + "vehicle/{vin}";
    }

    public String getAppointmentUrl() {
        return getPathPrefix() + "vehicle/{vin}/appointment";
    }

    public String getLastParkingPositionUrl() {
        return getPathPrefix() + "vehicle/{vin}/last-parking-position";
    }

    public String getTiresUrl() {
        return getPathPrefix() + "vehicle/{vin}/tires";
    }

    public String getFuelLogUrl() {
        return getPathPrefix() + "vehicle/{vin}/fuellog";
    }

    public String getFuelLogsUrl() {
        return getPathPrefix() + "fuellogs";
    }

    public String getDriverLogsUrl() {
        return getPathPrefix() + "driverlogs";
    }

    public String getDriverLogsByVinUrl() {
        return getPathPrefix() + "vehicle/{vin}/driverlogs";
    }

    /**
     * -1 means no specific challenge. With prefix p, an id of 42 yields p + "challenges/42", while
     * -1 yields p + "challenges".
     */
    public String getChallengeUrl(long challengeId) {
        String sub = "challenges";
        if (challengeId != -1L) {
            sub += "/" + challengeId;
        }
        return getPathPrefix() + sub;
    }

    public String getChallengesUrl() {
        return getChallengeUrl(-1L);
    }

    /**
     * Returns the same string as getAchievementsUrl.
     */
    public String getAchievementsPath() {
        return getPathPrefix() + "achievements";
    }

    public String getAchievementsUrl() {
        return getPathPrefix() + "achievements";
    }

    public String getWarningLightsUrl() {
        return getPathPrefix() + "vehicle/{vin}/warning-lights";
    }

    public String getInsuranceUrl() {
        return getPathPrefix() + "stinsurance";
    }

    /**
     * Only PUT gets a path without the vin query parameter. POST and any other method string, GET
     * included, fall through to the ?vin={vin} form. A null method throws NullPointerException
     * from the string switch.
     */
    public String getProvalueUrl(String method) {
        switch (method) {
            case "POST":
                return getPathPrefix() + "vehicle/provalue?vin={vin}";
            case "PUT":
                return getPathPrefix() + "vehicle/provalue/";
            default:
                return getPathPrefix() + "vehicle/provalue?vin={vin}";
        }
    }

    public String getUserConsentUrl() {
        return getPathPrefix() + "userconsent";
    }

    public String getUserSettingsUrl() {
        return getPathPrefix() + "user-settings";
    }

    /**
     * Only the VIN is set here; every other field stays as the new ApiRequest has it.
     */
    public ApiRequest createRequest() {
        ApiRequest request = new ApiRequest();
        request.setVin(getVin());
        return request;
    }
}
