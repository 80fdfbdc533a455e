/*
 * Holds the registration fields sent to the data platform as seven immutable strings, all set once
 * by the constructor. It has no setters, so a different registration needs a new instance.
 */
package app.core;

/**
 * The app registration sent to the data platform: device, country, vehicle and dongle.
 */
public class DmpData {
    private final String timestamp;
    private final String deviceDescription;
    private final String countryCode;
    private final String registrationDate;
    private final String vin;
    private final String vehicleId;
    private final String dongleSerialNumber;

    /**
     * Every parameter is a String, so swapping two arguments compiles without error; the order
     * must match the field list above.
     */
    public DmpData(String timestamp, String deviceDescription, String countryCode, String registrationDate,
                   String vin, String vehicleId, String dongleSerialNumber) {
        this.timestamp = timestamp;
        this.deviceDescription = deviceDescription;
        this.countryCode = countryCode;
        this.registrationDate = registrationDate;
        this.vin = vin;
        this.vehicleId = vehicleId;
        this.dongleSerialNumber = dongleSerialNumber;
    }
}
