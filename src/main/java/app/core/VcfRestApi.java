package app.core;

import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The vehicle data service (VehicleRepository): vehicle details, fingerprint, collected car data,
 * warning lights and measurements of one vehicle. Every call carries the bearer token and the
 * user's display name.
 */
public interface VcfRestApi {

    @GET("vcf/vehicles/{vin}/details")
    ApiCall<ServiceStatusRecord> getVehicleDetails(@Header("Authorization") String authorization, @Header("X-Display-Name") String displayName, @Path("vin") String vin);

    @POST("vcf/vehicles/{vin}/fingerprint")
    ApiCall<ResponseBody> postFingerprint(@Header("Authorization") String authorization, @Header("X-Display-Name") String displayName, @Path("vin") String vin, @Body Fingerprint fingerprint);

    @POST("vcf/vehicles/{vin}/cardata")
    ApiCall<ResponseBody> postCarData(@Header("Authorization") String authorization, @Header("X-Display-Name") String displayName, @Body CarData carData, @Path("vin") String vin);

    @GET("vcf/vehicles/{vin}/warninglights")
    ApiCall<WarningLightResponse> getWarningLights(@Header("Authorization") String authorization, @Header("X-Display-Name") String displayName, @Path("vin") String vin);

    @GET("vcf/vehicles/{vin}/measurements")
    ApiCall<Measurements> getMeasurements(@Header("Authorization") String authorization, @Header("X-Display-Name") String displayName, @Path("vin") String vin, @Query("semanticIds") String[] semanticIds);
}
