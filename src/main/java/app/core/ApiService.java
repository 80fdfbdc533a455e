/*
 * Callback-based service interface: each fetch method takes an id or vin where it needs one and
 * delivers its result through an ApiResponse typed to the expected body, either a raw ResponseBody
 * or a parsed holder. reportError is the only method without a callback; it takes a heater request
 * and the error instead.
 */
package app.core;

import okhttp3.ResponseBody;

public interface ApiService {
    void fetchImage(String id, ApiResponse<ResponseBody> responseCallback);

    void fetchOffers(String id, ApiResponse<ResponseBody> responseCallback);

    void fetchStatus(String id, ApiResponse<StatusListHolder> responseCallback);

    void fetchVehicleInfo(String id, ApiResponse<ResponseBody> responseCallback);

    void fetchLogin(ApiResponse<ResponseBody> responseCallback);

    void fetchDetails(String vin, ApiResponse<ResponseBody> responseCallback);

    void fetchResponse(String vin, ApiResponse<ScheduleResponse> responseCallback);

    void reportError(String vin, ClimateControl.HeaterCall request, Throwable error);

    void fetchConfig(ApiResponse<ItemListWrapper> responseCallback);
}
