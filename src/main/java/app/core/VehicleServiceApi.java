/*
 * Retrofit endpoints for vehicle data. Each method sends the caller's header map and returns an
 * ApiCall over the raw response body, leaving parsing to the caller. The vin fills the {vin} path
 * segment.
 */
package app.core;

import retrofit2.http.*;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface VehicleServiceApi {
    @GET("vehicle/{vin}/vehicle_app_services")
    ApiCall<ResponseBody> getVehicleAppServices(@Path("vin") String vin, @HeaderMap Map<String, String> options);

    @GET("vehicle/{vin}/carport")
    ApiCall<ResponseBody> getCarport(@Path("vin") String vin, @Query("tenantId") String tenantId, @HeaderMap Map<String, String> options);

    @POST("vehicle/alerts")
    ApiCall<ResponseBody> postVehicleAlerts(@Body RequestBody body, @HeaderMap Map<String, String> options);

    @PUT("vehicle/{vin}/vehicle_app_services")
    ApiCall<ResponseBody> updateVehicleAppServices(@Path("vin") String vin, @Body RequestBody body, @HeaderMap Map<String, String> options);
}
