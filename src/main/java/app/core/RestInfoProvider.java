package app.core;

/**
 * What VehicleRepository needs to reach the data services: the user agent, the base URL of the
 * vehicle data service and the base URL of the data platform (getHeaders).
 */
public interface RestInfoProvider {

    String getUserAgent();

    String getBaseUrl();

    String getHeaders();
}
