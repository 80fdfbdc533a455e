package app.core;

import java.util.Map;

import app.core.DJieeWWArK;
import app.core.IcxF3e36jk;
import app.core.b40;
import app.core.s10;
import app.core.seoGCjlZ8t;

public interface UserSessionApi {

    @s10("/auth/users/{user_id}/session")
    ApiCall<SessionResponse> createUserSession(
            @b40("user_id") String userId,
            @DJieeWWArK SessionRequest request,
            @seoGCjlZ8t Map<String, String> headers
    );

    @IcxF3e36jk("/api/v1/users/{user_id}/vehicles/{vin}")
    ApiCall<EnrollmentStatus> getUserVehicle(
            @b40("user_id") String userId,
            @b40("vin") String vin,
            @seoGCjlZ8t Map<String, String> headers
    );
}
