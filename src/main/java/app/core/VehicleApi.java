/*
 * Retrofit declarations for a vehicle backend covering vehicles, driver logs with poll data and
 * attachments, appointments and their images, tires, fuel logs, pro values, attachments, user
 * settings, challenges, achievements and backup checks. Path arguments are encoded as single
 * segments, numeric ids go in as their decimal text, and paging uses page and limit query
 * parameters. Four methods take a complete URL through @Url instead of a fixed path, and three
 * upload a MultipartBody.Part as a multipart request.
 */
package app.core;

import retrofit2.http.*;

import java.util.Map;

/**
 * Request declarations. Every method returns an ApiCall of okhttp3.ResponseBody and takes a header
 * map that is added to that single request. Each {vin} segment is filled from the vin argument.
 */
public interface VehicleApi {
    /**
     * Fetches all user settings at once; getUserSetting and updateUserSetting address one setting
     * by key.
     */
    @GET("user-settings")
    ApiCall<okhttp3.ResponseBody> getUserSettings(@HeaderMap Map<String, String> headers);

    /**
     * Sends an HTTP DELETE to the poll-data path of the given trip; the same path takes a POST in
     * updateDriverLogPollData and a paged GET in getDriverLogPollData.
     */
    @DELETE("vehicle/{vin}/driverlogs/{tripId}/polldata")
    ApiCall<okhttp3.ResponseBody> postTripPollData(@Path("vin") String vin, @Path("tripId") long tripId, @HeaderMap Map<String, String> headers);

    /**
     * Sends an HTTP DELETE for one tire, identified by its server id.
     */
    @DELETE("vehicle/{vin}/tires/{serverID}")
    ApiCall<okhttp3.ResponseBody> postTire(@Path("vin") String vin, @Path("serverID") long serverId, @HeaderMap Map<String, String> headers);

    /**
     * Posts the body as given, with the content type it carries, to the poll data of one driver
     * log.
     */
    @POST("vehicle/{vin}/driverlogs/{serverID}/polldata")
    ApiCall<okhttp3.ResponseBody> updateDriverLogPollData(@Path("vin") String vin, @Path("serverID") long serverId, @Body okhttp3.RequestBody body, @HeaderMap Map<String, String> headers);

    @GET("vehicle/{vin}/appointment")
    ApiCall<okhttp3.ResponseBody> getAppointment(@Path("vin") String vin, @HeaderMap Map<String, String> headers);

    /**
     * Sends an HTTP DELETE for one pro value; getProValue reads pro values with the vin as a query
     * parameter instead.
     */
    @DELETE("vehicle/{vin}/provalue/{serverId}")
    ApiCall<okhttp3.ResponseBody> postProValue(@Path("vin") String vin, @Path("serverId") long serverId, @HeaderMap Map<String, String> headers);

    /**
     * Sends an HTTP DELETE for one fuel log entry.
     */
    @DELETE("vehicle/{vin}/fuellog/{serverID}")
    ApiCall<okhttp3.ResponseBody> postFuelLog(@Path("vin") String vin, @Path("serverID") long serverId, @HeaderMap Map<String, String> headers);

    @GET("vehicles")
    ApiCall<okhttp3.ResponseBody> getVehicles(@HeaderMap Map<String, String> headers);

    /**
     * Paged list: page 2 with limit 20 requests challenges/v2?page=2&limit=20.
     */
    @GET("challenges/v2")
    ApiCall<okhttp3.ResponseBody> getChallenges(@Query("page") int page, @Query("limit") int limit, @HeaderMap Map<String, String> headers);

    @GET("vehicle/{vin}/appointment/{appointmentID}/images")
    ApiCall<okhttp3.ResponseBody> getAppointmentImages(@Path("vin") String vin, @Path("appointmentID") long appointmentId, @HeaderMap Map<String, String> headers);

    /**
     * Multipart upload of one image part; the timestamp is sent as a query parameter, not inside
     * the multipart body.
     */
    @POST("vehicle/{vin}/appointment/{serverID}/image")
    @Multipart
    ApiCall<okhttp3.ResponseBody> uploadAppointmentImage(@Part okhttp3.MultipartBody.Part part, @Path("vin") String vin, @Path("serverID") long serverId, @Query("timestamp") long timestamp, @HeaderMap Map<String, String> headers);

    @PUT("vehicle/{vin}/details")
    ApiCall<okhttp3.ResponseBody> updateVehicleDetails(@Path("vin") String vin, @Body okhttp3.RequestBody body, @HeaderMap Map<String, String> headers);

    /**
     * The key fills one path segment, so characters such as a slash in it are percent-encoded
     * rather than adding segments.
     */
    @PUT("user-settings/{key}")
    ApiCall<okhttp3.ResponseBody> updateUserSetting(@Path("key") String key, @Body okhttp3.RequestBody body, @HeaderMap Map<String, String> headers);

    @GET("vehicle/{vin}/warning-lights")
    ApiCall<okhttp3.ResponseBody> getWarningLights(@Path("vin") String vin, @HeaderMap Map<String, String> headers);

    @DELETE("vehicle/{vin}/appointment/{appointmentID}/image/{imageID}")
    ApiCall<okhttp3.ResponseBody> deleteAppointmentImage(@Path("vin") String vin, @Path("appointmentID") long appointmentId, @Path("imageID") long imageId, @HeaderMap Map<String, String> headers);

    /**
     * Sends an HTTP DELETE to the vehicle's specific-dealer path; updateSpecificDealer sends a PUT
     * to the same path with an added kvps segment.
     */
    @DELETE("vehicle/{vin}/specificDealer")
    ApiCall<okhttp3.ResponseBody> getSpecificDealer(@Path("vin") String vin, @HeaderMap Map<String, String> headers);

    @DELETE("vehicle/{vin}/attachment/{attachmentID}")
    ApiCall<okhttp3.ResponseBody> deleteAttachment(@Path("vin") String vin, @Path("attachmentID") long attachmentId, @HeaderMap Map<String, String> headers);

    /**
     * The url argument replaces the path: a relative value is resolved against the base URL, and
     * an absolute one is used as is.
     */
    @POST
    ApiCall<okhttp3.ResponseBody> postResource(@Url String url, @Body okhttp3.RequestBody body, @HeaderMap Map<String, String> headers);

    @POST("vehicle/{vin}/driverlogs/{id}/attachment")
    @Multipart
    ApiCall<okhttp3.ResponseBody> uploadDriverLogAttachment(@Part okhttp3.MultipartBody.Part part, @Path("vin") String vin, @Path("id") long id, @HeaderMap Map<String, String> headers);

    @GET("user-settings/{key}")
    ApiCall<okhttp3.ResponseBody> getUserSetting(@Path("key") String key, @HeaderMap Map<String, String> headers);

    @POST("vehicle/{vin}")
    ApiCall<okhttp3.ResponseBody> postVehicleInfo(@Path("vin") String vin, @HeaderMap Map<String, String> headers);

    /**
     * kvps is sent as one encoded path segment after specificDealer.
     */
    @PUT("vehicle/{vin}/specificDealer/{kvps}")
    ApiCall<okhttp3.ResponseBody> updateSpecificDealer(@Path("vin") String vin, @Path("kvps") String kvps, @HeaderMap Map<String, String> headers);

    @PUT
    ApiCall<okhttp3.ResponseBody> updateResource(@Url String url, @Body okhttp3.RequestBody body, @HeaderMap Map<String, String> headers);

    @GET("vehicle/{vin}/last-parking-position")
    ApiCall<okhttp3.ResponseBody> getLastParkingPosition(@Path("vin") String vin, @HeaderMap Map<String, String> headers);

    @POST("vehicle/{vin}/attachment")
    @Multipart
    ApiCall<okhttp3.ResponseBody> uploadAttachment(@Part okhttp3.MultipartBody.Part part, @Path("vin") String vin, @HeaderMap Map<String, String> headers);

    /**
     * Sends an HTTP DELETE to the fixed delete path; only the headers vary between calls.
     */
    @DELETE("delete")
    ApiCall<okhttp3.ResponseBody> deleteRecords(@HeaderMap Map<String, String> headers);

    @GET("user/fuellog/{vin}")
    ApiCall<okhttp3.ResponseBody> getUserFuelLogs(@Path("vin") String vin, @Query("page") int page, @Query("limit") int limit, @HeaderMap Map<String, String> headers);

    @DELETE("vehicle/{vin}/driverlogs/{id}/attachment/{attId}")
    ApiCall<okhttp3.ResponseBody> deleteDriverLogAttachment(@Path("vin") String vin, @Path("id") long id, @Path("attId") long attachmentId, @HeaderMap Map<String, String> headers);

    @GET("vehicle/{vin}/driverlogs/{id}/attachment/{attId}")
    ApiCall<okhttp3.ResponseBody> getDriverLogAttachment(@Path("vin") String vin, @Path("id") long id, @Path("attId") long attachmentId, @HeaderMap Map<String, String> headers);

    @GET("vehicle/{vin}/attachment")
    ApiCall<okhttp3.ResponseBody> getAttachments(@Path("vin") String vin, @HeaderMap Map<String, String> headers);

    @GET("vehicle/provalue")
    ApiCall<okhttp3.ResponseBody> getProValue(@Query("vin") String vin, @HeaderMap Map<String, String> headers);

    @GET("vehicle/{vin}/appointment/{appointmentID}/image/{imageID}")
    ApiCall<okhttp3.ResponseBody> getAppointmentImage(@Path("vin") String vin, @Path("appointmentID") long appointmentId, @Path("imageID") long imageId, @HeaderMap Map<String, String> headers);

    @GET("vehicle/{vin}/driverlogs/{id}/attachment")
    ApiCall<okhttp3.ResponseBody> getDriverLogAttachments(@Path("vin") String vin, @Path("id") long id, @HeaderMap Map<String, String> headers);

    @GET("user/achievements/v2")
    ApiCall<okhttp3.ResponseBody> getAchievements(@Query("page") int page, @Query("limit") int limit, @HeaderMap Map<String, String> headers);

    /**
     * Pages through the poll data of one driver log, using the same page and limit query form as
     * the other paged lists.
     */
    @GET("vehicle/{vin}/driverlogs/{serverID}/polldata")
    ApiCall<okhttp3.ResponseBody> getDriverLogPollData(@Path("vin") String vin, @Path("serverID") long serverId, @Query("page") int page, @Query("limit") int limit, @HeaderMap Map<String, String> headers);

    /**
     * Sends an HTTP DELETE for the whole vehicle at vehicle/{vin}; postVehicleInfo posts to the
     * same path.
     */
    @DELETE("vehicle/{vin}")
    ApiCall<okhttp3.ResponseBody> postVehicle(@Path("vin") String vin, @HeaderMap Map<String, String> headers);

    @GET("vehicle/{vin}/attachment/{id}/file")
    ApiCall<okhttp3.ResponseBody> getAttachmentFile(@Path("vin") String vin, @Path("id") long id, @HeaderMap Map<String, String> headers);

    /**
     * Sends an HTTP DELETE for one appointment.
     */
    @DELETE("vehicle/{vin}/appointment/{serverID}")
    ApiCall<okhttp3.ResponseBody> postAppointment(@Path("vin") String vin, @Path("serverID") long serverId, @HeaderMap Map<String, String> headers);

    /**
     * returnPollData is sent as the text true or false, next to the page and limit parameters.
     */
    @GET("vehicle/{vin}/driverlogs")
    ApiCall<okhttp3.ResponseBody> getDriverLogs(@Path("vin") String vin, @Query("page") int page, @Query("limit") int limit, @Query("returnPollData") boolean returnPollData, @HeaderMap Map<String, String> headers);

    /**
     * Fetches any URL, resolved against the base URL in the same way as postResource.
     */
    @GET
    ApiCall<okhttp3.ResponseBody> getResource(@Url String url, @HeaderMap Map<String, String> headers);

    /** Removes the resource at a full URL. */
    @DELETE
    ApiCall<okhttp3.ResponseBody> deleteResource(@Url String url, @HeaderMap Map<String, String> headers);

    @GET("vehicle/{vin}/tires")
    ApiCall<okhttp3.ResponseBody> getTires(@Path("vin") String vin, @HeaderMap Map<String, String> headers);

    /**
     * Sends an HTTP DELETE for one driver log by its server id.
     */
    @DELETE("vehicle/{vin}/driverlogs/{serverID}")
    ApiCall<okhttp3.ResponseBody> postDriverLog(@Path("vin") String vin, @Path("serverID") long serverId, @HeaderMap Map<String, String> headers);

    /**
     * Plain GET with no path or query arguments; the answer is left as a raw body for the caller
     * to read.
     */
    @GET("isBackupNecessary")
    ApiCall<okhttp3.ResponseBody> isBackupNecessary(@HeaderMap Map<String, String> headers);
}
