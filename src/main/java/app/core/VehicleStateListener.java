package app.core;

/**
 * Told by VehicleDataHub whether a vehicle (by VIN) stands or moves.
 */
public interface VehicleStateListener {
    void onVehicleStanding(String vin);

    void onVehicleMoving(String vin);
}
