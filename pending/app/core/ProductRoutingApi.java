package app.core;

import java.util.Map;

/**
 * Routing requests addressed by product, country, brand and entrypoint path segments.
 */
public interface ProductRoutingApi {
    /**
     * Posts a ProtectionProduct and returns a ProductRoutingInfo.
     */
    @PostRequest(value="product-routing-service/{product}/{country}/{brand}/{entrypoint}/route")
    public ApiCall<ProductRoutingInfo> getProductRoute(@Body ProtectionProduct body, @Path(value="product") String product, @Path(value="country") String country, @Path(value="brand") String brand, @Path(value="entrypoint") String entrypoint, @HeaderMap Map<String, String> headers);

    @GetRequest(value="storefront/data/{id}")
    public ApiCall<ProcessData> getStorefrontData(@Path(value="id") String id, @HeaderMap Map<String, String> headers);

    /**
     * The v2 results path returns an InsuranceOffer. The unversioned path takes the same segments
     * plus id and returns a BackupResponse.
     */
    @GetRequest(value="product-routing-service/v2/{product}/{country}/{brand}/{entrypoint}/results/{id}")
    public ApiCall<InsuranceOffer> getRoutingResultsV2(@Path(value="product") String product, @Path(value="country") String country, @Path(value="brand") String brand, @Path(value="entrypoint") String entrypoint, @Path(value="id") String id, @HeaderMap Map<String, String> headers);

    @GetRequest(value="product-routing-service/{product}/{country}/{brand}/{entrypoint}/results/{id}")
    public ApiCall<BackupResponse> getRoutingResults(@Path(value="product") String product, @Path(value="country") String country, @Path(value="brand") String brand, @Path(value="entrypoint") String entrypoint, @Path(value="id") String id, @HeaderMap Map<String, String> headers);
}
