/*
 * Immutable holder of the seven values that register the current vehicle, each set once by the
 * constructor in its parameter order; no method here reads or changes them afterwards.
 */
package app.core;

/**
 * The registration of the current vehicle with the data platform.
 */
public class VehicleRegistrationRequest {
    private final String countryCode;
    private final String registrationDate;
    private final String vin;
    private final String licensePlate;
    private final String vehicleId;
    /**
     * Unlike the string fields, this one can never be null.
     */
    private final int vehicleType;
    private final String vehicleName;

    /**
     * Values are stored as given, without checks, so null strings stay null.
     */
    public VehicleRegistrationRequest(String countryCode, String registrationDate, String vin, String licensePlate,
                                      String vehicleId, int vehicleType, String vehicleName) {
        this.countryCode = countryCode;
        this.registrationDate = registrationDate;
        this.vin = vin;
        this.licensePlate = licensePlate;
        this.vehicleId = vehicleId;
        this.vehicleType = vehicleType;
        this.vehicleName = vehicleName;
    }
}
