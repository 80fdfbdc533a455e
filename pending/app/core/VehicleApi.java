package app.core;

import java.util.Map;

/**
 * Request declarations. Every method returns an ApiCall of okhttp3.Rx2kTxWlTJ and takes a header
 * map that is added to that single request. Each {vin} segment is filled from the vin argument.
 */
public interface VehicleApi {
    @GetRequest(value="user-settings")
    ApiCall<okhttp3.Rx2kTxWlTJ> getUserSettings(@HeaderMap Map<String, String> headers);

    /**
     * Issues an HTTP DELETE on the poll data of the given trip.
     */
    @DeleteRequest(value="vehicle/{vin}/driverlogs/{tripId}/polldata")
    ApiCall<okhttp3.Rx2kTxWlTJ> postTripPollData(@Path(value="vin") String vin, @Path(value="tripId") long tripId, @HeaderMap Map<String, String> headers);

    /**
     * Issues an HTTP DELETE for the tire with this server id.
     */
    @DeleteRequest(value="vehicle/{vin}/tires/{serverID}")
    ApiCall<okhttp3.Rx2kTxWlTJ> postTire(@Path(value="vin") String vin, @Path(value="serverID") long serverId, @HeaderMap Map<String, String> headers);

    /**
     * Sends the body as a POST to the log's poll data, and getDriverLogPollData reads from the
     * same path.
     */
    @PostRequest(value="vehicle/{vin}/driverlogs/{serverID}/polldata")
    ApiCall<okhttp3.Rx2kTxWlTJ> updateDriverLogPollData(@Path(value="vin") String vin, @Path(value="serverID") long serverId, @Body okhttp3.ScmaJ9NSAf body, @HeaderMap Map<String, String> headers);

    @GetRequest(value="vehicle/{vin}/appointment")
    ApiCall<okhttp3.Rx2kTxWlTJ> getAppointment(@Path(value="vin") String vin, @HeaderMap Map<String, String> headers);

    /**
     * Issues an HTTP DELETE for this pro value entry.
     */
    @DeleteRequest(value="vehicle/{vin}/provalue/{serverId}")
    ApiCall<okhttp3.Rx2kTxWlTJ> postProValue(@Path(value="vin") String vin, @Path(value="serverId") long serverId, @HeaderMap Map<String, String> headers);

    /**
     * Issues an HTTP DELETE for this fuel log entry.
     */
    @DeleteRequest(value="vehicle/{vin}/fuellog/{serverID}")
    ApiCall<okhttp3.Rx2kTxWlTJ> postFuelLog(@Path(value="vin") String vin, @Path(value="serverID") long serverId, @HeaderMap Map<String, String> headers);

    @GetRequest(value="vehicles")
    ApiCall<okhttp3.Rx2kTxWlTJ> getVehicles(@HeaderMap Map<String, String> headers);

    /**
     * Paged request, with page and limit sent as query parameters.
     */
    @GetRequest(value="challenges/v2")
    ApiCall<okhttp3.Rx2kTxWlTJ> getChallenges(@Query(value="page") int page, @Query(value="limit") int limit, @HeaderMap Map<String, String> headers);

    @GetRequest(value="vehicle/{vin}/appointment/{appointmentID}/images")
    ApiCall<okhttp3.Rx2kTxWlTJ> getAppointmentImages(@Path(value="vin") String vin, @Path(value="appointmentID") long appointmentId, @HeaderMap Map<String, String> headers);

    /**
     * Multipart upload of one part. The timestamp goes in the query string, not the path.
     */
    @PostRequest(value="vehicle/{vin}/appointment/{serverID}/image")
    @Multipart
    ApiCall<okhttp3.Rx2kTxWlTJ> uploadAppointmentImage(@Part okhttp3.FSTlk0QgEC.PqlzvK4sV3 part, @Path(value="vin") String vin, @Path(value="serverID") long serverId, @Query(value="timestamp") long timestamp, @HeaderMap Map<String, String> headers);

    @PutRequest(value="vehicle/{vin}/details")
    ApiCall<okhttp3.Rx2kTxWlTJ> updateVehicleDetails(@Path(value="vin") String vin, @Body okhttp3.ScmaJ9NSAf body, @HeaderMap Map<String, String> headers);

    @PutRequest(value="user-settings/{key}")
    ApiCall<okhttp3.Rx2kTxWlTJ> updateUserSetting(@Path(value="key") String key, @Body okhttp3.ScmaJ9NSAf body, @HeaderMap Map<String, String> headers);

    @GetRequest(value="vehicle/{vin}/warning-lights")
    ApiCall<okhttp3.Rx2kTxWlTJ> getWarningLights(@Path(value="vin") String vin, @HeaderMap Map<String, String> headers);

    @DeleteRequest(value="vehicle/{vin}/appointment/{appointmentID}/image/{imageID}")
    ApiCall<okhttp3.Rx2kTxWlTJ> deleteAppointmentImage(@Path(value="vin") String vin, @Path(value="appointmentID") long appointmentId, @Path(value="imageID") long imageId, @HeaderMap Map<String, String> headers);

    /**
     * Issues an HTTP DELETE on the dealer resource and returns no dealer data of its own.
     */
    @DeleteRequest(value="vehicle/{vin}/specificDealer")
    ApiCall<okhttp3.Rx2kTxWlTJ> getSpecificDealer(@Path(value="vin") String vin, @HeaderMap Map<String, String> headers);

    @DeleteRequest(value="vehicle/{vin}/attachment/{attachmentID}")
    ApiCall<okhttp3.Rx2kTxWlTJ> deleteAttachment(@Path(value="vin") String vin, @Path(value="attachmentID") long attachmentId, @HeaderMap Map<String, String> headers);

    /**
     * Has no fixed path. The url argument supplies the whole target.
     */
    @PostRequest
    ApiCall<okhttp3.Rx2kTxWlTJ> postResource(@ParameterMarker String url, @Body okhttp3.ScmaJ9NSAf body, @HeaderMap Map<String, String> headers);

    @PostRequest(value="vehicle/{vin}/driverlogs/{id}/attachment")
    @Multipart
    ApiCall<okhttp3.Rx2kTxWlTJ> uploadDriverLogAttachment(@Part okhttp3.FSTlk0QgEC.PqlzvK4sV3 part, @Path(value="vin") String vin, @Path(value="id") long id, @HeaderMap Map<String, String> headers);

    @GetRequest(value="user-settings/{key}")
    ApiCall<okhttp3.Rx2kTxWlTJ> getUserSetting(@Path(value="key") String key, @HeaderMap Map<String, String> headers);

    /**
     * POST with no request body. The vin in the path is the only input.
     */
    @PostRequest(value="vehicle/{vin}")
    ApiCall<okhttp3.Rx2kTxWlTJ> postVehicleInfo(@Path(value="vin") String vin, @HeaderMap Map<String, String> headers);

    /**
     * kvps is placed into the path as a single segment.
     */
    @PutRequest(value="vehicle/{vin}/specificDealer/{kvps}")
    ApiCall<okhttp3.Rx2kTxWlTJ> updateSpecificDealer(@Path(value="vin") String vin, @Path(value="kvps") String kvps, @HeaderMap Map<String, String> headers);

    /**
     * Has no fixed path. The url argument supplies the whole target.
     */
    @PutRequest
    ApiCall<okhttp3.Rx2kTxWlTJ> updateResource(@ParameterMarker String url, @Body okhttp3.ScmaJ9NSAf body, @HeaderMap Map<String, String> headers);

    @GetRequest(value="vehicle/{vin}/last-parking-position")
    ApiCall<okhttp3.Rx2kTxWlTJ> getLastParkingPosition(@Path(value="vin") String vin, @HeaderMap Map<String, String> headers);

    @PostRequest(value="vehicle/{vin}/attachment")
    @Multipart
    ApiCall<okhttp3.Rx2kTxWlTJ> uploadAttachment(@Part okhttp3.FSTlk0QgEC.PqlzvK4sV3 part, @Path(value="vin") String vin, @HeaderMap Map<String, String> headers);

    /**
     * Takes no path arguments. The target is set entirely by the headers and the fixed path.
     */
    @DeleteRequest(value="delete")
    ApiCall<okhttp3.Rx2kTxWlTJ> deleteRecords(@HeaderMap Map<String, String> headers);

    @GetRequest(value="user/fuellog/{vin}")
    ApiCall<okhttp3.Rx2kTxWlTJ> getUserFuelLogs(@Path(value="vin") String vin, @Query(value="page") int page, @Query(value="limit") int limit, @HeaderMap Map<String, String> headers);

    @DeleteRequest(value="vehicle/{vin}/driverlogs/{id}/attachment/{attId}")
    ApiCall<okhttp3.Rx2kTxWlTJ> deleteDriverLogAttachment(@Path(value="vin") String vin, @Path(value="id") long id, @Path(value="attId") long attachmentId, @HeaderMap Map<String, String> headers);

    @GetRequest(value="vehicle/{vin}/driverlogs/{id}/attachment/{attId}")
    ApiCall<okhttp3.Rx2kTxWlTJ> getDriverLogAttachment(@Path(value="vin") String vin, @Path(value="id") long id, @Path(value="attId") long attachmentId, @HeaderMap Map<String, String> headers);

    @GetRequest(value="vehicle/{vin}/attachment")
    ApiCall<okhttp3.Rx2kTxWlTJ> getAttachments(@Path(value="vin") String vin, @HeaderMap Map<String, String> headers);

    /**
     * Here vin is a query parameter, unlike the path segment used elsewhere.
     */
    @GetRequest(value="vehicle/provalue")
    ApiCall<okhttp3.Rx2kTxWlTJ> getProValue(@Query(value="vin") String vin, @HeaderMap Map<String, String> headers);

    @GetRequest(value="vehicle/{vin}/appointment/{appointmentID}/image/{imageID}")
    ApiCall<okhttp3.Rx2kTxWlTJ> getAppointmentImage(@Path(value="vin") String vin, @Path(value="appointmentID") long appointmentId, @Path(value="imageID") long imageId, @HeaderMap Map<String, String> headers);

    @GetRequest(value="vehicle/{vin}/driverlogs/{id}/attachment")
    ApiCall<okhttp3.Rx2kTxWlTJ> getDriverLogAttachments(@Path(value="vin") String vin, @Path(value="id") long id, @HeaderMap Map<String, String> headers);

    @GetRequest(value="user/achievements/v2")
    ApiCall<okhttp3.Rx2kTxWlTJ> getAchievements(@Query(value="page") int page, @Query(value="limit") int limit, @HeaderMap Map<String, String> headers);

    /**
     * Paged read of the same path that updateDriverLogPollData posts to.
     */
    @GetRequest(value="vehicle/{vin}/driverlogs/{serverID}/polldata")
    ApiCall<okhttp3.Rx2kTxWlTJ> getDriverLogPollData(@Path(value="vin") String vin, @Path(value="serverID") long serverId, @Query(value="page") int page, @Query(value="limit") int limit, @HeaderMap Map<String, String> headers);

    /**
     * Issues an HTTP DELETE on the vehicle itself.
     */
    @DeleteRequest(value="vehicle/{vin}")
    ApiCall<okhttp3.Rx2kTxWlTJ> postVehicle(@Path(value="vin") String vin, @HeaderMap Map<String, String> headers);

    @GetRequest(value="vehicle/{vin}/attachment/{id}/file")
    ApiCall<okhttp3.Rx2kTxWlTJ> getAttachmentFile(@Path(value="vin") String vin, @Path(value="id") long id, @HeaderMap Map<String, String> headers);

    /**
     * Issues an HTTP DELETE for this appointment.
     */
    @DeleteRequest(value="vehicle/{vin}/appointment/{serverID}")
    ApiCall<okhttp3.Rx2kTxWlTJ> postAppointment(@Path(value="vin") String vin, @Path(value="serverID") long serverId, @HeaderMap Map<String, String> headers);

    /**
     * returnPollData is sent as a query flag alongside the paging values.
     */
    @GetRequest(value="vehicle/{vin}/driverlogs")
    ApiCall<okhttp3.Rx2kTxWlTJ> getDriverLogs(@Path(value="vin") String vin, @Query(value="page") int page, @Query(value="limit") int limit, @Query(value="returnPollData") boolean returnPollData, @HeaderMap Map<String, String> headers);

    /**
     * Has no fixed path. The url argument supplies the whole target.
     */
    @GetRequest
    ApiCall<okhttp3.Rx2kTxWlTJ> getResource(@ParameterMarker String url, @HeaderMap Map<String, String> headers);

    @GetRequest(value="vehicle/{vin}/tires")
    ApiCall<okhttp3.Rx2kTxWlTJ> getTires(@Path(value="vin") String vin, @HeaderMap Map<String, String> headers);

    /**
     * Issues an HTTP DELETE for this driver log.
     */
    @DeleteRequest(value="vehicle/{vin}/driverlogs/{serverID}")
    ApiCall<okhttp3.Rx2kTxWlTJ> postDriverLog(@Path(value="vin") String vin, @Path(value="serverID") long serverId, @HeaderMap Map<String, String> headers);

    @GetRequest(value="isBackupNecessary")
    ApiCall<okhttp3.Rx2kTxWlTJ> isBackupNecessary(@HeaderMap Map<String, String> headers);
}
