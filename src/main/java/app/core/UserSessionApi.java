/*
 * Declares the Retrofit endpoints for creating a user session and fetching one vehicle of a user
 * by VIN; callers supply every header through the map argument.
 */
package app.core;

import retrofit2.http.*;

import java.util.Map;


public interface UserSessionApi {

    @POST("/auth/users/{user_id}/session")
    ApiCall<SessionResponse> createUserSession(
            @Path("user_id") String userId,
            @Body SessionRequest request,
            @HeaderMap Map<String, String> headers
    );

    @GET("/api/v1/users/{user_id}/vehicles/{vin}")
    ApiCall<EnrollmentStatus> getUserVehicle(
            @Path("user_id") String userId,
            @Path("vin") String vin,
            @HeaderMap Map<String, String> headers
    );
}
