/*
 * Retrofit declarations for product-routing and storefront requests. Each call adds the given
 * header map to that request alone and fills its path segments from the String arguments of the
 * same names.
 */
package app.core;

import retrofit2.http.*;

import java.util.Map;

public interface ProductRoutingApi {
    /**
     * Posts a ProtectionProduct as the body. The two results lookups below share this path prefix:
     * one adds a v2 segment and returns InsuranceOffer, and the other returns BackupResponse.
     */
    @POST("product-routing-service/{product}/{country}/{brand}/{entrypoint}/route")
    public ApiCall<ProductRoutingInfo> getProductRoute(@Body ProtectionProduct body, @Path("product") String product, @Path("country") String country, @Path("brand") String brand, @Path("entrypoint") String entrypoint, @HeaderMap Map<String, String> headers);

    @GET("storefront/data/{id}")
    public ApiCall<InsuranceRequest> getStorefrontData(@Path("id") String id, @HeaderMap Map<String, String> headers);

    @GET("product-routing-service/v2/{product}/{country}/{brand}/{entrypoint}/results/{id}")
    public ApiCall<InsuranceOffer> getRoutingResultsV2(@Path("product") String product, @Path("country") String country, @Path("brand") String brand, @Path("entrypoint") String entrypoint, @Path("id") String id, @HeaderMap Map<String, String> headers);

    @GET("product-routing-service/{product}/{country}/{brand}/{entrypoint}/results/{id}")
    public ApiCall<BackupResponse> getRoutingResults(@Path("product") String product, @Path("country") String country, @Path("brand") String brand, @Path("entrypoint") String entrypoint, @Path("id") String id, @HeaderMap Map<String, String> headers);
}
