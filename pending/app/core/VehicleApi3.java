package app.core;

public interface VehicleApi3
{
    /**
     * Both calls send the caller's authorization string unchanged as the Authorization header.
     */
    @GetEndpoint("vehicle/egolf/configuration")
    ApiCall<VehicleReport> getConfiguration(@HeaderParam("Authorization") final String authorization);
    
    @PostEndpoint("vehicle/egolf/state-of-charge")
    ApiCall<okhttp3.Rx2kTxWlTJ> getStateOfCharge(@HeaderParam("Authorization") final String authorization, @BodyParam final StateOfChargeData stateOfCharge);
}
