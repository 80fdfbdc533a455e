package app.core;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Vehicle service calls. Each returns the raw response body and takes an options map;
 * vehicle_app_services is both read and updated.
 */
public interface VehicleApi2 {
    @IcxF3e36jk("vehicle/{vin}/vehicle_app_services")
    ApiCall<ResponseBody> getVehicleAppServices(@b40("vin") String vin, @seoGCjlZ8t Map<String, String> options);

    @IcxF3e36jk("vehicle/{vin}/carport")
    ApiCall<ResponseBody> getCarport(@b40("vin") String vin, @kd0("tenantId") String tenantId, @seoGCjlZ8t Map<String, String> options);

    @s10("vehicle/alerts")
    ApiCall<ResponseBody> postVehicleAlerts(@DJieeWWArK RequestBody body, @seoGCjlZ8t Map<String, String> options);

    @t10("vehicle/{vin}/vehicle_app_services")
    ApiCall<ResponseBody> updateVehicleAppServices(@b40("vin") String vin, @DJieeWWArK RequestBody body, @seoGCjlZ8t Map<String, String> options);
}
