/*
 * Holds the data of one connection event in eleven final fields that only the constructor sets. No
 * setters or getters are declared, so an instance keeps the values it was built with and cannot be
 * read back through its own methods.
 */
package app.core;

/**
 * A connection event: the app, device and dongle versions at the time of a connection.
 */
public class ConnectionEventRequest {
    private final String appVersion;
    private final String countryCode;
    private final int dongleDbVersion;
    private final String timestamp;
    private final String deviceDescription;
    private final String platform;
    private final String osVersion;
    private final String dongleSerialNumber;
    private final String dongleSoftwareVersion;
    private final String primaryDeviceId;
    private final String vehicleId;

    /**
     * Ten of the eleven parameters are Strings, with dongleDbVersion the only int, so two swapped
     * arguments still compile; pass them in the declared order. The timestamp is a String, so its
     * format comes from the caller.
     */
    public ConnectionEventRequest(String appVersion, String countryCode, int dongleDbVersion, String timestamp,
                                  String deviceDescription, String platform, String osVersion, String dongleSerialNumber,
                                  String dongleSoftwareVersion, String primaryDeviceId, String vehicleId) {
        this.appVersion = appVersion;
        this.countryCode = countryCode;
        this.dongleDbVersion = dongleDbVersion;
        this.timestamp = timestamp;
        this.deviceDescription = deviceDescription;
        this.platform = platform;
        this.osVersion = osVersion;
        this.dongleSerialNumber = dongleSerialNumber;
        this.dongleSoftwareVersion = dongleSoftwareVersion;
        this.primaryDeviceId = primaryDeviceId;
        this.vehicleId = vehicleId;
    }
}
