/*
 * Retrofit endpoint declarations; each call takes the Authorization header value from its caller.
 */
package app.core;

import retrofit2.http.*;

public interface DmpRestApi
{
    @GET("vehicle/egolf/configuration")
    ApiCall<VehicleReport> getConfiguration(@Header("Authorization") final String authorization);
    
    /**
     * Sends the given data as a POST body and returns the raw response body.
     */
    @POST("vehicle/egolf/state-of-charge")
    ApiCall<okhttp3.ResponseBody> getStateOfCharge(@Header("Authorization") final String authorization, @Body final StateOfChargeData stateOfCharge);
}
