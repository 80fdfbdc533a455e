/*
 * Retrofit interface for the dmpuserprofile endpoint. GET fetches a profile by id token, and PUT
 * sends a profile as the request body. Both send tenant id, tenant version and app version as
 * query parameters, plus headers supplied by the caller.
 */
package app.core;

import retrofit2.http.*;

import java.util.Map;


public interface UserProfileApi {

    @GET("dmpuserprofile")
    ApiCall<UserProfile> getUserProfile(@Query("id-token") String token, @Query("tenantId") String tenantId,
                                            @Query("tenantVersion") int tenantVersion, @Query("appVersion") int appVersion,
                                            @HeaderMap Map<String, String> headers);

    /**
     * Returns the raw OkHttp response body, not a parsed profile.
     */
    @PUT("dmpuserprofile")
    ApiCall<okhttp3.ResponseBody> updateUserProfile(@Body UserProfile profile, @Query("tenantId") String tenantId,
                                            @Query("tenantVersion") int tenantVersion, @Query("appVersion") int appVersion,
                                            @HeaderMap Map<String, String> headers);

}
