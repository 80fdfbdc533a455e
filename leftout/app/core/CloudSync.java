/*
 * Wraps the app's backend REST calls for syncing its records: settings, vehicles, attachments,
 * trips and their poll data, appointments, challenges, tires, refuelling stops, usage records,
 * service reminders, vehicle statuses, location info, automatic service leads and entry images.
 * Each public method builds a URL from EnvironmentProvider, usually by replacing "{vin}" in a
 * template through endpointFor or resolveEndpoint. It sends the request through the app's service
 * manager and turns the ProfileResult into a boolean, an id, a list or null. Single records go
 * through sendRecord (POST to create, PUT to update) and collections go through uploadInBatches.
 * Paged GETs loop until the server's "totalPages", retrying a failing page.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.LabeledEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static and LOG_TAG is the only field, so all methods
 * can be called without setup, in any order, and each call makes its own request.
 */
@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class CloudSync {

    /**
     * Every request URL, request body and response in this class is logged under this tag at error
     * level, whatever the outcome.
     */
    private static final String LOG_TAG = "BnUSbrDTdt";

    /**
     * Reads the integer "errorCode" from the response body parsed as a JSON object. It returns -1
     * when the body is null, is not a JSON object, or lacks a numeric "errorCode", because getInt
     * throws JSONException in the last two cases. The delete methods compare this result with
     * specific codes.
     */
    private static int parseErrorCode(ProfileResult response) {
        int errorCode = -1;
        String statusMessage = response.getStatusMessage();
        if (statusMessage != null) {
            try {
                JSONObject json = new JSONObject(statusMessage);
                errorCode = json.getInt("errorCode");
            } catch (JSONException e) {
                AppLog.logException(e);
            }
        }
        return errorCode;
    }

    // Settings endpoints

    public static boolean saveSetting(String key, String name) {
        // First tries a direct PUT of the key with index 1. Only when that PUT does not return
        // exactly 200 does it fall back to saveSettingRecord, which looks the key up and then
        // either updates it by id or creates it. The fallback counts as success for any id of 0 or
        // more, so a fallback that ends in -1 returns false.
        LabeledEntry setting = new LabeledEntry(key, name);
        setting.setIndex(1);
        boolean result = pushSetting(setting);
        if (!result) {
            return saveSettingRecord(setting) >= 0;
        }
        return result;
    }

    public static long saveSettingByKey(String key, String name) {
        // Skips the direct PUT and goes straight to the lookup in saveSettingRecord. It returns
        // the stored id, or -1 when the create fails. Index 0 only survives when no stored value
        // is found, because an update overwrites it with 1.
        LabeledEntry setting = new LabeledEntry(key, name);
        setting.setIndex(0);
        return saveSettingRecord(setting);
    }

    public static long saveSettingRecord(LabeledEntry setting) {
        // An existing entry with a non-null description is updated in place: the fetched id is
        // copied over, the entry is PUT, and that id is returned without checking the PUT's
        // outcome. Every other case falls through to a POST. That includes the 404 placeholder
        // from fetchSetting, which has a null description, and a failed fetch that returns null.
        // The POST returns the "id" field of the response body, or -1.
        LabeledEntry existing = fetchSetting(setting.getTitle());
        if (existing != null && existing.getDescription() != null) {
            setting.setIndex(1);
            setting.setId(existing.getId());
            pushSetting(setting);
            return setting.getId();
        }
        return parseLongField(sendRecord(setting, false, null), "id");
    }

    private static boolean pushSetting(LabeledEntry setting) {
        EntityCodec codec = EntityCodec.forInstance(setting);
        // With a null vehicle, endpointFor yields a URL only for LabeledEntry. The setting's title
        // becomes the last path segment, so it must be usable in a URL path.
        String url = resolveEndpoint(setting, null) + "/" + setting.getTitle();
        String requestJson = codec.serialize(setting);
        // A setting the codec cannot serialize fails here without any network request.
        if (requestJson == null) {
            return false;
        }
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "PUT", requestJson);
        AppLog.error(LOG_TAG, "PUT:" + url);
        AppLog.error(LOG_TAG, "requestJson:" + requestJson);
        AppLog.error(LOG_TAG, "response:" + response.getStatusCode() + response.getStatusMessage());
        // Only an exact 200 counts as success, so other 2xx codes such as 204 also lead
        // saveSetting into its fallback.
        return response.getStatusCode() == 200;
    }

    public static LabeledEntry fetchSetting(String key) {
        // Has three outcomes. A success result with a body returns the parsed entry. A 404 returns
        // a placeholder entry with the key and a null second field, meaning nothing is stored
        // under that key. Any other failure returns null. saveSettingRecord treats the placeholder
        // and null alike and creates the entry.
        EntityCodec codec = EntityCodec.forType(LabeledEntry.class);
        // The cast picks the endpointFor(Class, String) overload instead of the Vehicle one. With
        // a null vin, that overload returns the labeled-entries URL for LabeledEntry and null for
        // every other class.
        String url = endpointFor(LabeledEntry.class, (String) null) + "/" + key;
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "GET", null);
        AppLog.error(LOG_TAG, "GET" + url);
        AppLog.error(LOG_TAG, "JSON" + response.getStatusMessage());

        if (response.getRequest() == ResultCode.VWProfileSuccess && response.getStatusMessage() != null) {
            return (LabeledEntry) codec.parse(response.getStatusMessage());
        } else if (response.getStatusCode() == 404) {
            return new LabeledEntry(key, null);
        }

        return null;
    }

    public static List<LabeledEntry> fetchSettings() {
        // Returns every stored setting parsed from the collection GET, or null when the result
        // code is not success.
        EntityCodec codec = EntityCodec.forType(LabeledEntry.class);
        String url = endpointFor(LabeledEntry.class, (String) null);
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "GET", null);

        if (response.getRequest() == ResultCode.VWProfileSuccess) {
            String statusMessage = response.getStatusMessage();
            AppLog.error(LOG_TAG, url);
            AppLog.error(LOG_TAG, "JSON" + statusMessage);
            return codec.parseAll(statusMessage);
        }

        return null;
    }

    // Vehicle detail and dealer endpoints

    public static String pushDetails(Vehicle vehicle) {
        // PUTs the serialized vehicle to its own URL plus "/details". It returns the response body
        // when the result code is success and null otherwise, and also null when serialization
        // fails. readBody is called twice on the same response object, which reads it again
        // without a second request.
        EntityCodec codec = EntityCodec.forType(Vehicle.class);
        // The vehicle supplies both parts of the URL: its runtime class selects the vehicle URL
        // template, and its getName() value replaces "{vin}" in it.
        String url = resolveEndpoint(vehicle, vehicle) + "/details";
        String requestJson = codec.serialize(vehicle);
        if (requestJson == null) {
            return null;
        }
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "PUT", requestJson);
        AppLog.error(LOG_TAG, url);
        AppLog.error(LOG_TAG, requestJson);
        AppLog.error(LOG_TAG, "Response: " + readBody(response));
        return readBody(response);
    }

    public static boolean setSpecificDealer(Vehicle vehicle) {
        // The vehicle's label is appended as the last path segment, and the PUT carries no body.
        String url = resolveEndpoint(vehicle, vehicle) + "/specificDealer/" + vehicle.getLabel();
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "PUT", null);
        AppLog.error(LOG_TAG, url);
        AppLog.error(LOG_TAG, "Response: " + response.getStatusMessage());
        return response.getRequest() == ResultCode.VWProfileSuccess;
    }

    public static boolean deleteSpecificDealer(Vehicle vehicle) {
        String url = resolveEndpoint(vehicle, vehicle) + "/specificDealer";
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "DELETE", null);
        AppLog.error(LOG_TAG, "DELETE:" + url);
        AppLog.error(LOG_TAG, "Response: " + response.getStatusMessage());
        // A failed delete whose body carries errorCode 1179 is reported exactly like a successful
        // one.
        return response.getRequest() == ResultCode.VWProfileSuccess || 1179 == parseErrorCode(response);
    }

    // Vehicle endpoints

    public static List<Vehicle> fetchVehicles() {
        EntityCodec codec = EntityCodec.forType(Vehicle.class);
        // Uses the fixed vehicles URL rather than a "{vin}" template, because the list covers
        // every vehicle. It returns null when the result code is not success.
        String url = EnvironmentProvider.getInstance().getVehiclesUrl();
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "GET", null);

        if (response.getRequest() == ResultCode.VWProfileSuccess) {
            String statusMessage = response.getStatusMessage();
            AppLog.error(LOG_TAG, url);
            AppLog.error(LOG_TAG, statusMessage);
            return codec.parseAll(statusMessage);
        }
        return null;
    }

    public static String postVehicle(Vehicle vehicle) {
        // POSTs with no request body to the vehicle's own URL. It returns the response body on
        // success and null otherwise.
        String url = resolveEndpoint(vehicle, vehicle);
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "POST", null);
        AppLog.error(LOG_TAG, url);
        AppLog.error(LOG_TAG, "Response: " + readBody(response));
        return readBody(response);
    }

    public static boolean deleteVehicle(String vin) {
        String url = endpointFor(Vehicle.class, vin);
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "DELETE", null);
        AppLog.error(LOG_TAG, "DELETE:" + url);
        AppLog.error(LOG_TAG, "Response: " + readBody(response));
        String statusMessage = response.getStatusMessage();
        // Besides a success result code, a body containing the text "1182" or "1029" also counts
        // as deleted. This is a plain substring test on the raw body, unlike the parsed errorCode
        // that parseErrorCode reads.
        return response.getRequest() == ResultCode.VWProfileSuccess
                || (statusMessage != null
                && (statusMessage.contains("1182") || statusMessage.contains("1029")));
    }

    // Attachment endpoints

    public static boolean deleteAllAttachments() {
        // Deletes on the fixed attachments URL without a vin, and only an exact 200 counts as
        // success.
        String url = EnvironmentProvider.getInstance().getAttachmentsUrl();
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "DELETE", null);
        AppLog.error(LOG_TAG, url);
        AppLog.error(LOG_TAG, "DELETE" + response.getStatusCode());
        return response.getStatusCode() == 200;
    }

    public static boolean deleteAttachment(String vin, long id) {
        // String.replace throws NullPointerException for a null replacement, so vin must be
        // non-null here and in the other attachment methods.
        String folder = EnvironmentProvider.getInstance().getVehicleUrlTemplate().replace("{vin}", vin);
        String url = folder + "/attachment/" + id;
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "DELETE", null);
        AppLog.error(LOG_TAG, url);
        AppLog.error(LOG_TAG, "DELETE" + response.getStatusCode());
        return response.getStatusCode() == 200;
    }

    /**
     * Re-encodes the given image bytes as a JPEG in the cache file tmp.jpg, uploads that file, and
     * returns "attachmentId" from the response body. It returns -1 when the upload fails or the id
     * is missing. Bytes that do not decode to a bitmap return -1 before any request is made. I/O
     * errors while writing the file are only logged, and the upload then still goes ahead with
     * whatever the file holds. downloadAttachment writes the same cache file, so the two calls
     * must not overlap.
     */
    public static long uploadAttachment(String vin, byte[] body) {
        String folder = EnvironmentProvider.getInstance().getVehicleUrlTemplate().replace("{vin}", vin);
        String url = folder + "/attachment";

        //create new img file in app cache folder
        File file = new File(AvaCarApp.getInstance().getApplicationContext().getCacheDir(), "tmp.jpg");

        try {
            // createNewFile returns false when tmp.jpg already exists. The FileOutputStream opened
            // next truncates it anyway, so output left by an earlier call is overwritten.
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                //save received byte array to file as JPEG
                Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
                // decodeByteArray returns null for bytes that are not a decodable image. body
                // itself must be non-null, because body.length is read before the call.
                if (bitmap == null) {
                    return -1;
                }
                // Quality 100 is the highest JPEG setting. The uploaded bytes are always a fresh
                // encoding, so they can differ from the input even when it was already a JPEG.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }

        } catch (FileNotFoundException e) {
            AppLog.warnWithException(LOG_TAG, "File does not exist", e);

        } catch (IOException e) {
            AppLog.warnWithException(LOG_TAG, "Problem with i/o", e);
        }

        // The upload is built from the file on disk rather than from body, so the re-encoding
        // above must finish first. Closing the stream before this point is what makes the written
        // bytes complete.
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createUploadRequest(url, "POST", file, null, true);
        AppLog.error(LOG_TAG, url);
        AppLog.error(LOG_TAG, "POST" + response.getStatusMessage());
        return readIdFromResponse(response, "attachmentId");
    }

    /**
     * GETs the attachment's raw bytes from "/attachment/{id}/file", writes them to tmp.jpg, and
     * reads them back through BadgeRenderer.readBytes. It returns null when the response carries
     * no body, and also when writing or reading the file fails.
     */
    public static byte[] downloadAttachment(String vin, long id) {
        byte[] content = null;
        String folder = EnvironmentProvider.getInstance().getVehicleUrlTemplate().replace("{vin}", vin);
        String url = folder + "/attachment/" + id + "/file";
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "GET", null);

        if (response.getBody() == null) {
            return null;
        }

        File file = new File(AvaCarApp.getInstance().getApplicationContext().getCacheDir(), "tmp.jpg");

        // Deleting and recreating the file gives an empty tmp.jpg, so no bytes from an earlier
        // upload or download remain.
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            AppLog.logException(e);
            AppLog.warnWithException(LOG_TAG, "File does not exist", e);
        }

        // The bytes are stored exactly as received, with no bitmap decoding. This is unlike
        // uploadAttachment, which re-encodes its input.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(response.getBody());
            fos.flush();
            fos.close();
            content = BadgeRenderer.readBytes(file);
        } catch (FileNotFoundException e) {
            AppLog.warnWithException(LOG_TAG, "File does not exist", e);

        } catch (IOException e) {
            AppLog.warnWithException(LOG_TAG, "Problem with i/o", e);
        }

        return content;
    }

    /**
     * Lists a vehicle's attachments and returns the "id" of the first element, in the order the
     * server sends them. It returns -1 for an empty array or a body that is not a JSON array of
     * objects with a numeric "id".
     */
    public static long fetchAttachmentId(String vin) {
        long id = -1;
        String folder = EnvironmentProvider.getInstance().getVehicleUrlTemplate().replace("{vin}", vin);
        String url = folder + "/attachment";
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "GET", null);

        AppLog.error(LOG_TAG, url);
        AppLog.error(LOG_TAG, response.getStatusMessage());

        try {
            JSONArray json = new JSONArray(response.getStatusMessage());

            if (json.length() > 0) {
                id = json.getJSONObject(0).getLong("id");
            }

        } catch (JSONException e) {
            AppLog.errorWithException(LOG_TAG, "JSON error", e);
        }

        return id;
    }

    // Trip / PollData endpoints

    public static List<List<Model>> fetchTrips(Vehicle vehicle) {
        // Pages through a vehicle's trips, 100 per page and with poll data included.
        // codec.partitionText groups each page's models into inner lists that are all collected in
        // one list. The sort casts the first element of each inner list to Trip, so every group
        // must be non-empty and must start with a Trip.
        EntityCodec codec = EntityCodec.forType(Trip.class);
        String url = endpointFor(Trip.class, vehicle);
        List<List<Model>> result = new LinkedList<>();

        // Starts at 1 so that page 0 is always requested. The real count then comes from
        // "totalPages" in each parsed page; if that never parses, only page 0 is fetched.
        int totalPages = 1;
        // failed attempts on the current page, reset after each successful page
        int retry = 0;

        for (int page = 0; page < totalPages; ) {
            ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(
                    url + "?page=" + page + "&limit=100&returnPollData=true",
                    "GET", null);
            String statusMessage = response.getStatusMessage();

            if (statusMessage != null) {

                try {
                    AppLog.error(LOG_TAG, url);
                    AppLog.error(LOG_TAG, statusMessage);
                    JSONObject jsonObj = new JSONObject(statusMessage);
                    totalPages = jsonObj.getInt("totalPages");

                    List<List<Model>> parsed = codec.partitionText(statusMessage);

                    result.addAll(parsed);

                } catch (JSONException e) {
                    AppLog.errorWithException(LOG_TAG, "JSON Object creating failed", e);
                }
            }

            int statusCode = response.getStatusCode();
            boolean success = statusCode == 200;

            // A failing page is requested again without advancing, up to four requests in all. On
            // the fourth failure the whole result becomes null, even if earlier pages were read.
            // Example: pages 0 and 1 succeed and page 2 fails four times, so retry goes 1, 2, 3
            // and then 4 > 3, and null is returned.
            if (!success) {
                retry++;
                if (retry > 3) {
                    result = null;
                    break;
                }
                AppLog.error(LOG_TAG, "get tips failed; Retry Same:" + success);
                continue;
            }

            // Success resets the counter, so each page gets its own budget of three retries
            // instead of sharing one across the whole loop.
            retry = 0;
            page++;
        }

        // Groups are ordered by the start time of their leading Trip, earliest first.
        // Long.valueOf(...).compareTo autoboxes the other long.
        if (result != null) {
            Collections.sort(result, (trips1, trips2) -> Long.valueOf(((Trip) trips1.get(0)).getStartTime())
                    .compareTo(((Trip) trips2.get(0)).getStartTime()));
        }
        return result;
    }

    public static boolean deleteTrip(long id, String vin) {
        // The trip id is appended to the vin-specific trip URL, and only an exact 200 counts as
        // deleted.
        String url = endpointFor(Trip.class, vin) + "/" + id;
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "DELETE", null);
        AppLog.error(LOG_TAG, url);
        AppLog.error(LOG_TAG, "" + response.getStatusMessage());
        return response.getStatusCode() == 200;
    }

    public static boolean postPollData(Trip trip, List<RoutePoint> tips) {
        // The vehicle is looked up through the notification DAO with trip.getPreviousTripId(), and
        // its vin selects the trip URL template. The poll-data path is appended per request below.
        String url = resolveEndpoint(trip, AvaCarDatabase.requireInstance().getNotificationDao().findVehicle(trip.getPreviousTripId()));
        EntityCodec codec = EntityCodec.forType(RoutePoint.class);

        boolean status = false;
        int retryCount = 0;
        int offset = 0;

        do {
            List<RoutePoint> part = new ArrayList<>();

            // Takes the next chunk of at most 300 points. Points outside the trip's time window
            // are pulled just inside it, which changes the caller's RoutePoint objects. Example:
            // with start 1000 and end 2000, a point at 950 becomes 1001 and one at 2050 becomes
            // 1999. Points inside the window, including those exactly at start or end, are left
            // alone.
            for (int i = 0; i < 300 && offset + i < tips.size(); i++) {
                RoutePoint tip = tips.get(offset + i);

                if (tip.getTimestamp4() < trip.getStartTime()) {
                    tip.setTimestamp4(trip.getStartTime() + 1);
                } else if (tip.getTimestamp4() > trip.getEndTime()) {
                    tip.setTimestamp4(trip.getEndTime() - 1);
                }
                part.add(tip);
            }

            String requestJson = codec.serializeAll(part);
            String urlTripId = url + "/" + trip.getId() + "/polldata";
            ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(urlTripId, "POST", requestJson);
            AppLog.error(LOG_TAG, urlTripId);
            AppLog.error(LOG_TAG, requestJson);
            AppLog.error(LOG_TAG, "Length:" + requestJson.length());
            AppLog.error(LOG_TAG, "" + response.getStatusMessage());

            status = response.getStatusCode() == 200;

            // A failure keeps status true for up to three retries of the same chunk, because
            // offset does not move. The fourth failure sets status false, which ends the loop and
            // makes the method return false. A success advances by 300 and resets the counter.
            // Example: 650 points with no failures produce three POSTs of 300, 300 and 50. An
            // empty list still runs the loop once and POSTs an empty chunk.
            if (!status) {
                retryCount++;
                status = retryCount <= 3;
                AppLog.error(LOG_TAG, "Post polldata failed; Retry Same:" + status);
            } else {
                offset += 300;
                retryCount = 0;
            }

        } while (status && offset < tips.size());

        return status;
    }

    public static boolean deletePollData(Trip trip) {
        // Uses the same vehicle lookup and poll-data path as postPollData. Like
        // deleteSpecificDealer, it accepts errorCode 1179 as a successful delete.
        String url = resolveEndpoint(trip, AvaCarDatabase.requireInstance().getNotificationDao().findVehicle(trip.getPreviousTripId()));
        url += ("/" + trip.getId() + "/polldata");
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "DELETE", null);
        AppLog.error(LOG_TAG, url);
        AppLog.error(LOG_TAG, "Response: " + response.getStatusMessage());
        return response.getRequest() == ResultCode.VWProfileSuccess || 1179 == parseErrorCode(response);
    }

    public static List<RoutePoint> fetchPollData(Trip trip) {
        // Reads a trip's poll data in pages of 300 and sorts all points by getTimestamp4, earliest
        // first. A page whose result code is not success makes readBody return null. That stops
        // the loop and discards every page already read, and there is no retry. A page that fails
        // JSON parsing is only logged: the loop moves on, and totalPages keeps its last parsed
        // value.
        List<RoutePoint> result = new LinkedList<>();
        String url = resolveEndpoint(trip, AvaCarDatabase.requireInstance().getNotificationDao().findVehicle(trip.getPreviousTripId()));
        url += ("/" + trip.getId() + "/polldata");
        EntityCodec codec = EntityCodec.forType(RoutePoint.class);
        int totalPages = 1;
        boolean error = false;

        for (int page = 0; page < totalPages; page++) {
            ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url + "?page=" + page + "&limit=300", "GET", null);
            String statusMessage = readBody(response);
            AppLog.error(LOG_TAG, url + "?page=" + page + "&limit=300");
            AppLog.error(LOG_TAG, "" + statusMessage);

            if (statusMessage == null) {
                error = true;
                break;
            }

            try {
                JSONObject jsonObj = new JSONObject(statusMessage);

                totalPages = jsonObj.getInt("totalPages");
                List<RoutePoint> parsed = codec.parseAll(statusMessage);
                result.addAll(parsed);
            } catch (JSONException e) {
                AppLog.errorWithException(LOG_TAG, "JSON Object creating failed", e);
            }
        }

        Collections.sort(result, (trp, trp1) -> Long.valueOf(trp.getTimestamp4()).compareTo(trp1.getTimestamp4()));

        return error ? null : result;
    }

    /**
     * Sets each trip's poll-uploaded flag to the update value before sending. This changes the
     * caller's Trip objects even if a request then fails. Trips go out in batches of 50 by PUT
     * when update is true and by POST otherwise. The returned map comes from uploadInBatches.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static Map<String, Long> uploadPollData(List<Trip> trips, boolean update) {
        List<Model> batch = new ArrayList<>();

        for (Trip trip : trips) {
            trip.setPollUploaded(update);
            batch.add(trip);
        }

        return uploadInBatches(batch, update, Trip.class, 50);
    }

    // Appointment / Entry endpoints

    public static List<Appointment> fetchEntries(Vehicle vehicle) {
        // Returns the vehicle's appointments, or null when the result code is not success. A null
        // vehicle yields a null URL, because endpointFor only builds per-vehicle URLs from a vin.
        EntityCodec codec = EntityCodec.forType(Appointment.class);
        String url = endpointFor(Appointment.class, vehicle);
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "GET", null);

        if (response.getRequest() == ResultCode.VWProfileSuccess) {
            String statusMessage = response.getStatusMessage();
            AppLog.error(LOG_TAG, "GET : " + url);
            AppLog.error(LOG_TAG, "Response: " + response.getStatusMessage());
            return codec.parseAll(statusMessage);
        }

        return null;
    }

    public static long createRecord(Appointment entry) {
        // The vehicle is found through findVehicle(entry.getNotifyBefore()). sendRecord falls back
        // to the current profile when that lookup gives null. The create is a POST to the
        // collection URL and returns the new "id", or -1.
        return parseLongField(sendRecord(entry, true, AvaCarDatabase.requireInstance().getNotificationDao().findVehicle(entry.getNotifyBefore())), "id");
    }

    public static long updateRecord(Appointment entry) {
        // Same vehicle lookup as createRecord, but sends a PUT to the collection URL plus "/" and
        // the entry's id. It returns the "id" echoed in the response body, or -1.
        return parseLongField(sendRecord(entry, false, AvaCarDatabase.requireInstance().getNotificationDao().findVehicle(entry.getNotifyBefore())), "id");
    }

    public static boolean deleteEntry2(long id, String vin) {
        // Deletes an appointment by id under the vin's URL, and only an exact 200 counts as
        // success.
        String url = endpointFor(Appointment.class, vin) + "/" + id;
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "DELETE", null);
        return response.getStatusCode() == 200;
    }

    // Challenge endpoints

    public static List<Challenge> fetchChallenges() {
        // Pages through the fixed challenges URL, 100 per page, with the same four-request budget
        // per page as fetchTrips. Items are added whenever the result code is success, even when
        // "totalPages" failed to parse. Whether to retry depends only on the status code being
        // exactly 200. No sort is applied.
        EntityCodec codec = EntityCodec.forType(Challenge.class);
        String url = EnvironmentProvider.getInstance().getChallengesUrl();
        List<Challenge> result = new LinkedList<>();

        boolean retrySame;
        int totalPages = 1;
        // failed attempts on the current page, reset after each successful page
        int retry = 0;

        for (int page = 0; page < totalPages; ) {
            ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url + "?page=" + page + "&limit=100", "GET", null);

            if (response.getRequest() == ResultCode.VWProfileSuccess) {
                String statusMessage = response.getStatusMessage();
                AppLog.error(LOG_TAG, url);
                AppLog.error(LOG_TAG, statusMessage);
                JSONObject jsonObj;
                if (statusMessage != null) {
                    try {
                        jsonObj = new JSONObject(statusMessage);
                        totalPages = jsonObj.getInt("totalPages");
                    } catch (JSONException e) {
                        AppLog.warn(LOG_TAG, "getAllChallenges Exception" + e);
                    }
                }
                List<Challenge> parsed = codec.parseAll(statusMessage);
                result.addAll(parsed);
            }

            retrySame = response.getStatusCode() != 200;

            if (retrySame) {
                retry++;
                if (retry > 3) {
                    result = null;
                    break;
                }
                AppLog.error(LOG_TAG, "get Challenges failed; Retry Same:" + true);
                continue;
            }

            retry = 0;
            page++;
        }

        return result;
    }

    public static Map<String, Long> uploadChallenges(List<Challenge> challenges, boolean update) {
        List<Model> batch = new ArrayList<>();
        batch.addAll(challenges);
        // Sends challenges in batches of 100 to the collection URL returned by
        // endpointFor(Challenge.class).
        return uploadInBatches(batch, update, Challenge.class, 100);
    }

    // Tire / Reminder endpoints

    public static List<Tire> fetchReminders(Vehicle vehicle) {
        // Returns the vehicle's tire list, or null when the result code is not success.
        EntityCodec codec = EntityCodec.forType(Tire.class);
        String url = endpointFor(Tire.class, vehicle);
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "GET", null);

        if (response.getRequest() == ResultCode.VWProfileSuccess) {
            String statusMessage = response.getStatusMessage();
            AppLog.error(LOG_TAG, url);
            AppLog.error(LOG_TAG, statusMessage);
            return codec.parseAll(statusMessage);
        }

        return null;
    }

    public static long createRecord(Tire entry) {
        // The vehicle is found by id through findById(entry.getVehicleId()), unlike the
        // appointment methods, which look it up by another field. Returns the "id" from the
        // response body, or -1.
        return parseLongField(sendRecord(entry, true, AvaCarDatabase.requireInstance().getNotificationDao().findById(entry.getVehicleId())), "id");
    }

    public static long updateRecord(Tire entry) {
        // Sends a PUT to the collection URL plus "/" and the tire's id, and returns the echoed
        // "id" or -1.
        return parseLongField(sendRecord(entry, false, AvaCarDatabase.requireInstance().getNotificationDao().findById(entry.getVehicleId())), "id");
    }

    public static boolean deleteEntry(long id, String vin) {
        String url = endpointFor(Tire.class, vin) + "/" + id;
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "DELETE", null);
        // Only 204 counts as success here, so a 200 reply is reported as a failure. The other
        // delete methods expect 200.
        return response.getStatusCode() == 204;
    }

    // Refuel / FuelStop endpoints

    public static List<RefuellingStop> fetchFuelStops(Vehicle vehicle) {
        EntityCodec codec = EntityCodec.forType(RefuellingStop.class);
        List<RefuellingStop> result = new LinkedList<>();
        // The vehicle's getName() value fills "{vin}" in the fuel-stops template, so vehicle must
        // be non-null.
        String url = EnvironmentProvider.getInstance().getFuelStopsUrlTemplate().replace("{vin}", vehicle.getName());

        boolean retrySame;
        int totalPages = 1;
        // failed attempts on the current page, reset after each successful page
        int retry = 0;

        // Fetches 50 items per page with the same four-request budget per page. After paging, the
        // stops are sorted by getTimestamp, earliest first. If any page fails four times, null is
        // returned and the sort is skipped.
        for (int page = 0; page < totalPages; ) {
            ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url + "?page=" + page + "&limit=50", "GET", null);

            if (response.getRequest() == ResultCode.VWProfileSuccess) {
                String statusMessage = response.getStatusMessage();
                AppLog.error(LOG_TAG, url);
                AppLog.error(LOG_TAG, statusMessage);
                JSONObject jsonObj;
                if (statusMessage != null) {
                    try {
                        jsonObj = new JSONObject(statusMessage);
                        totalPages = jsonObj.getInt("totalPages");
                    } catch (JSONException e) {
                        AppLog.warn(LOG_TAG, "getFuelStops Exception" + e);
                    }
                }
                List<RefuellingStop> parsed = codec.parseAll(statusMessage);
                result.addAll(parsed);
            }

            retrySame = response.getStatusCode() != 200;

            if (retrySame) {
                retry++;
                if (retry > 3) {
                    result = null;
                    break;
                }
                AppLog.error(LOG_TAG, "get fuelstops failed; Retry Same:" + true);
                continue;
            }

            retry = 0;
            page++;
        }

        if (result != null) {
            Collections.sort(result, (zc, zc1) -> Long.valueOf(zc.getTimestamp()).compareTo(zc1.getTimestamp()));
        }
        return result;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static Map<String, Long> uploadBatch(List<RefuellingStop> entries, boolean update) {
        List<Model> batch = new ArrayList<>();
        batch.addAll(entries);
        // Sends refuelling stops in batches of 200 to the collection URL returned by
        // endpointFor(RefuellingStop.class).
        return uploadInBatches(batch, update, RefuellingStop.class, 200);
    }

    public static boolean deleteFuelStop(long id, String vin) {
        // Deletes a refuelling stop by id under the vin's URL, and only an exact 200 counts as
        // success.
        String url = endpointFor(RefuellingStop.class, vin) + "/" + id;
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "DELETE", null);
        return response.getStatusCode() == 200;
    }

    // Usage endpoints

    public static List<UsageRecord> fetchAchievements() {
        // Pages through usage records on the fixed achievements URL, 100 per page, with the same
        // four-request budget per page as fetchChallenges. Results are sorted by
        // getRecordTimestamp, earliest first, unless the result is null.
        EntityCodec codec = EntityCodec.forType(UsageRecord.class);
        List<UsageRecord> result = new LinkedList<>();
        String url = EnvironmentProvider.getInstance().getAchievementsUrl();

        int totalPages = 1;
        // failed attempts on the current page, reset after each successful page
        int retry = 0;

        for (int page = 0; page < totalPages; ) {
            ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url + "?page=" + page + "&limit=100", "GET", null);

            if (response.getRequest() == ResultCode.VWProfileSuccess) {
                String statusMessage = response.getStatusMessage();
                AppLog.error(LOG_TAG, url);
                AppLog.error(LOG_TAG, statusMessage);
                JSONObject jsonObj;
                if (statusMessage != null) {
                    try {
                        jsonObj = new JSONObject(statusMessage);
                        totalPages = jsonObj.getInt("totalPages");
                    } catch (JSONException e) {
                        AppLog.warn(LOG_TAG, "getAchievements Exception" + e);
                    }
                }
                List<UsageRecord> parsed = codec.parseAll(statusMessage);
                result.addAll(parsed);
            }

            boolean success = response.getStatusCode() == 200;

            if (!success) {
                retry++;
                if (retry > 3) {
                    result = null;
                    break;
                }
                AppLog.error(LOG_TAG, "get Achievements failed; Retry Same:" + true);
                continue;
            }

            retry = 0;
            page++;
        }

        if (result != null) {
            Collections.sort(result, (zc, zc1) -> Long.valueOf(zc.getRecordTimestamp()).compareTo(zc1.getRecordTimestamp()));
        }
        return result;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static Map<String, Long> uploadAchievements(List<UsageRecord> entries, boolean update) {
        List<Model> batch = new ArrayList<>();
        batch.addAll(entries);
        // Sends usage records in batches of 200 to the collection URL returned by
        // endpointFor(UsageRecord.class).
        return uploadInBatches(batch, update, UsageRecord.class, 200);
    }

    // Flag / VehicleStatus endpoints

    public static List<ServiceReminder> fetchFlags() {
        // Reads service reminders from one fixed URL with no vin. It returns null when the result
        // code is not success.
        String url = EnvironmentProvider.getInstance().getServiceReminderUrl();
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "GET", null);

        if (response.getRequest() == ResultCode.VWProfileSuccess) {
            String statusMessage = response.getStatusMessage();
            AppLog.error(LOG_TAG, url);
            AppLog.error(LOG_TAG, statusMessage);
            EntityCodec codec = EntityCodec.forType(ServiceReminder.class);
            return codec.parseAll(statusMessage);
        }

        return null;
    }

    public static long createRecord(ServiceReminder flag) {
        // POSTs to the reminder URL, with the vehicle found through findVehicle(flag.getLabel()).
        // The constant 1 is returned whatever the response says; updateRecord does the same but
        // sends a PUT with the id appended.
        sendRecord(flag, false, AvaCarDatabase.requireInstance().getNotificationDao().findVehicle(flag.getLabel()));
        return 1;
    }

    public static long updateRecord(ServiceReminder flag) {
        sendRecord(flag, true, AvaCarDatabase.requireInstance().getNotificationDao().findVehicle(flag.getLabel()));
        return 1;
    }

    public static List<VehicleStatus> fetchVehicleStatuses(String vin) {
        // The vin fills "{vin}" in the vehicle-status template, so it must be non-null.
        String url = EnvironmentProvider.getInstance().getVehicleStatusUrlTemplate().replace("{vin}", vin);
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "GET", null);

        if (response.getRequest() == ResultCode.VWProfileSuccess) {
            String statusMessage = response.getStatusMessage();
            AppLog.error(LOG_TAG, url);
            AppLog.error(LOG_TAG, statusMessage);
            EntityCodec codec = EntityCodec.forType(VehicleStatus.class);
            return codec.parseAll(statusMessage);
        }

        return null;
    }

    public static long createRecord(VehicleStatus status) {
        // The vehicle comes straight from status.getVehicle(). This create passes update true, so
        // it sends a PUT to the URL plus "/" and the id, while updateRecord below sends a POST to
        // the bare URL. Both return the constant 1 whatever the response says.
        sendRecord(status, true, status.getVehicle());
        return 1;
    }

    public static long updateRecord(VehicleStatus status) {
        sendRecord(status, false, status.getVehicle());
        return 1;
    }

    // LocationInfo / Profile endpoints

    public static LocationInfo fetchProfile(Vehicle vehicle) {
        // Reads the vehicle's single location record, or returns null when the result code is not
        // success.
        EntityCodec codec = EntityCodec.forType(LocationInfo.class);
        String url = endpointFor(LocationInfo.class, vehicle);
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "GET", null);

        if (response.getRequest() == ResultCode.VWProfileSuccess) {
            String statusMessage = response.getStatusMessage();
            AppLog.error(LOG_TAG, url);
            AppLog.error(LOG_TAG, "JSON" + statusMessage);
            return (LocationInfo) codec.parse(statusMessage);
        }

        return null;
    }

    public static long createRecord(LocationInfo profile) {
        // The vehicle is found through findVehicle(profile.getCreatedAt()). sendRecord never
        // appends an id for LocationInfo, so create (POST) and update (PUT) both target the same
        // per-vehicle URL. Both return the "id" from the response body, or -1.
        return parseLongField(sendRecord(profile, true, AvaCarDatabase.requireInstance().getNotificationDao().findVehicle(profile.getCreatedAt())), "id");
    }

    public static long updateRecord(LocationInfo profile) {
        return parseLongField(sendRecord(profile, false, AvaCarDatabase.requireInstance().getNotificationDao().findVehicle(profile.getCreatedAt())), "id");
    }

    // AutomaticServiceLead / AutoService endpoints

    public static List<AutomaticServiceLead> fetchAutoServices(Vehicle vehicle) {
        // Makes no request built in this class. The JSON comes from the service manager's
        // getSetting, keyed by the vehicle's getName() value. It returns null when that lookup
        // yields null.
        String statusMessage = AvaCarApp.getInstance().getServiceManager().getSetting(vehicle.getName());
        AppLog.error(LOG_TAG, "getAutoService");
        AppLog.error(LOG_TAG, "response:" + statusMessage);

        if (statusMessage != null) {
            EntityCodec codec = EntityCodec.forType(AutomaticServiceLead.class);
            return codec.parseAll(statusMessage);
        }

        return null;
    }

    public static boolean updateAutoServices(Vehicle vehicle, List<AutomaticServiceLead> list) {
        // The codec is chosen from the runtime class of the first element, so list must be
        // non-empty; get(0) throws IndexOutOfBoundsException otherwise.
        EntityCodec codec = EntityCodec.forInstance(list.get(0));
        String requestJson = codec.serializeAll(list);
        if (requestJson == null) {
            return false;
        }
        // The string returned by buildUrl is treated as the response JSON.
        String responseJson = AvaCarApp.getInstance().getServiceManager().buildUrl(vehicle.getName(), requestJson);

        AppLog.error(LOG_TAG, "updateAutoService");
        AppLog.error(LOG_TAG, "requestJson:" + requestJson);
        AppLog.error(LOG_TAG, "response:" + responseJson);

        // Counts as success only when the returned JSON parses into at least as many items as were
        // sent. Example: sending 3 leads and getting 2 back returns false.
        return responseJson != null && codec.parseAll(responseJson).size() >= list.size();
    }

    // Generic helpers

    private static long parseLongField(String statusMessage, String field) {
        // Returns the named long field from the body parsed as a JSON object. It returns -1 for a
        // null body, a body that is not an object, or a missing or non-numeric field.
        long result = -1;
        if (statusMessage != null) {
            try {
                JSONObject jsonObj = new JSONObject(statusMessage);
                result = jsonObj.getLong(field);
            } catch (JSONException e) {
                AppLog.errorWithException(LOG_TAG, "JSON Object creating failed", e);
            }
        }
        return result;
    }

    private static long readIdFromResponse(ProfileResult response, String field) {
        // readBody gives null when the result code is not success, so any failed request comes
        // back as -1 here.
        return parseLongField(readBody(response), field);
    }

    /**
     * Gives the collection URLs used for batch uploads, which contain no vin. Only these four
     * classes have one; every other type returns null.
     */
    private static String endpointFor(Class<?> cls) {
        if (Challenge.class.equals(cls)) return EnvironmentProvider.getInstance().getChallengeUrl();
        if (UsageRecord.class.equals(cls)) return EnvironmentProvider.getInstance().getUsageUrl();
        if (Trip.class.equals(cls)) return EnvironmentProvider.getInstance().getTripUrl();
        if (RefuellingStop.class.equals(cls)) return EnvironmentProvider.getInstance().getRefuelUrl();
        return null;
    }

    /**
     * With a non-null vin, the class picks a template and "{vin}" is replaced by the vin; unlisted
     * classes return null. With a null vin, only LabeledEntry gets a URL. This means LabeledEntry
     * returns null when a vin is given, so its callers pass null.
     */
    private static String endpointFor(Class<?> cls, String vin) {
        String template = null;

        if (vin != null) {
            if (Challenge.class.equals(cls)) template = EnvironmentProvider.getInstance().getChallengeUrl();
            else if (UsageRecord.class.equals(cls)) template = EnvironmentProvider.getInstance().getUsageUrlTemplate();
            else if (Vehicle.class.equals(cls)) template = EnvironmentProvider.getInstance().getVehicleUrlTemplate();
            else if (Trip.class.equals(cls)) template = EnvironmentProvider.getInstance().getTripUrlTemplate();
            else if (LocationInfo.class.equals(cls)) template = EnvironmentProvider.getInstance().getLocationUrlTemplate();
            else if (Tire.class.equals(cls)) template = EnvironmentProvider.getInstance().getTireUrlTemplate();
            else if (RefuellingStop.class.equals(cls)) template = EnvironmentProvider.getInstance().getRefuelUrlTemplate();
            else if (Appointment.class.equals(cls)) template = EnvironmentProvider.getInstance().getAppointmentUrlTemplate();
            else if (ServiceReminder.class.equals(cls)) template = EnvironmentProvider.getInstance().getServiceReminderUrl();
            else if (VehicleStatus.class.equals(cls)) template = EnvironmentProvider.getInstance().getVehicleStatusUrlTemplate();

            return template != null ? template.replace("{vin}", vin) : null;
        } else if (LabeledEntry.class.equals(cls)) {
            return EnvironmentProvider.getInstance().getLabeledEntriesUrl();
        }

        return null;
    }

    private static String endpointFor(Class<?> cls, Vehicle vehicle) {
        // A null vehicle becomes a null vin, so every class except LabeledEntry resolves to null.
        String vin = vehicle == null ? null : vehicle.getName();
        return endpointFor(cls, vin);
    }

    private static String resolveEndpoint(Model entry, Vehicle vehicle) {
        // The class is matched by equals, so a subclass would get no URL. Any Challenge subclass
        // is therefore mapped to Challenge.class first; subclasses of the other types are not.
        Class<?> cls = entry.getClass();
        if (entry instanceof Challenge) {
            cls = Challenge.class;
        }
        return endpointFor(cls, vehicle);
    }

    /**
     * Serializes the entry and sends it, returning the response body on a success result code and
     * null otherwise. It also returns null, with no request, when serialization fails.
     * LabeledEntry ignores the vehicle. The other types fall back to CarProfileManager's current
     * profile when no vehicle is given.
     */
    private static String sendRecord(Model entry, boolean update, Vehicle vehicle) {
        EntityCodec codec = EntityCodec.forInstance(entry);
        String requestJson = codec.serialize(entry);
        if (requestJson == null) {
            return null;
        }

        String url;
        if (entry instanceof LabeledEntry) {
            url = resolveEndpoint(entry, null);
        } else {
            url = resolveEndpoint(entry, vehicle != null ? vehicle : CarProfileManager.getInstance().getCurrentProfile());
        }

        // Updates go to the URL plus "/" and the entry's id. LocationInfo has one record per
        // vehicle and keeps the bare URL.
        if (update && !(entry instanceof LocationInfo)) {
            url += "/" + entry.getId();
        }

        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, update ? "PUT" : "POST", requestJson);
        AppLog.error(LOG_TAG, "iBackupable: " + entry);
        AppLog.error(LOG_TAG, (update ? "PUT:" : "POST:") + url);
        AppLog.error(LOG_TAG, "Request : " + requestJson);
        AppLog.error(LOG_TAG, "Response: " + response.getStatusMessage());
        return readBody(response);
    }

    private static String readBody(ProfileResult response) {
        // Returns the body only for the success result code, so error bodies never reach the
        // parsers. Methods that need the error text read getStatusMessage directly instead.
        return response.getRequest() == ResultCode.VWProfileSuccess ? response.getStatusMessage() : null;
    }

    // Image upload/download (uses buildImageUrl directly)

    public static String buildImageUrl(AdditionalUrl.EntryType type, long entryId, String vin) {
        // Builds the URL of one entry's image folder by filling "{vin}" and "{id}". Only
        // SERVICE_AND_DATE with a non-null vin produces a URL; every other case returns null.
        String folder = null;

        if (vin != null && type == AdditionalUrl.EntryType.SERVICE_AND_DATE) {
            folder = EnvironmentProvider.getInstance().getEntryUrlTemplate()
                    .replace("{vin}", vin)
                    .replace("{id}", "" + entryId);
        }

        return folder;
    }

    public static List<AdditionalUrl> fetchImages(long entryId, Vehicle vehicle, boolean full) {
        EntityCodec codec = EntityCodec.forType(AdditionalUrl.class);
        // Appending "s" to the single-entry folder URL gives the image list endpoint.
        String url = buildImageUrl(AdditionalUrl.EntryType.SERVICE_AND_DATE, entryId, vehicle != null ? vehicle.getName() : null) + "s";
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "GET", null);

        if (response.getRequest() == ResultCode.VWProfileSuccess) {
            String responseJson = response.getStatusMessage();
            AppLog.error(LOG_TAG, "GET : " + url);
            AppLog.error(LOG_TAG, "Response: " + response.getStatusMessage());
            List<AdditionalUrl> imageUrls = codec.parseAll(responseJson);

            // Every parsed image is tagged as a SERVICE_AND_DATE image. When full is true,
            // downloadImage also stores its file locally and sets its url on the same object. That
            // is why its return value can be ignored.
            for (AdditionalUrl image : imageUrls) {
                image.setRefType(AdditionalUrl.EntryType.SERVICE_AND_DATE);
                image.setType(AdditionalUrl.ContentKind.IMG);

                if (full) {
                    downloadImage(entryId, image, vehicle);
                }
            }
            return imageUrls;
        }
        return null;
    }

    public static long uploadImage(long entryId, AdditionalUrl image, Vehicle vehicle) {
        // The image timestamp is sent as a query parameter alongside the upload.
        List<Pair<String, ?>> queryParams = new ArrayList<>();
        queryParams.add(Pair.<String, Object>create("timestamp", image.getTimestamp()));

        String url = buildImageUrl(AdditionalUrl.EntryType.SERVICE_AND_DATE, entryId, vehicle != null ? vehicle.getName() : null);
        // image.getUrl() must hold a local file path at this point. It is the path that
        // downloadImage stores, or one set elsewhere for a new image.
        File file = new File(image.getUrl());
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createUploadRequest(url, "POST", file, queryParams, true);
        AppLog.error(LOG_TAG, "POST " + url);
        AppLog.error(LOG_TAG, "POST" + response.getStatusMessage());
        // Returns the server's "id" for the image, or -1 on failure.
        return readIdFromResponse(response, "id");
    }

    public static boolean deleteImage(long entryId, long imageId, String vin) {
        // The image id is appended to the entry's image folder URL, and only an exact 200 counts
        // as deleted.
        String url = buildImageUrl(AdditionalUrl.EntryType.SERVICE_AND_DATE, entryId, vin) + "/" + imageId;
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "DELETE", null);
        return response.getStatusCode() == 200;
    }

    private static AdditionalUrl downloadImage(long entryId, AdditionalUrl image, Vehicle vehicle) {
        String folder = buildImageUrl(AdditionalUrl.EntryType.SERVICE_AND_DATE, entryId, vehicle != null ? vehicle.getName() : null);
        String url = folder + "/" + image.getId();
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "GET", null);

        // With no body, the image is returned unchanged and keeps its remote url.
        if (response.getBody() == null) {
            return image;
        }

        // The file name joins the type value, entry id, image id and a formatted timestamp.
        // MessageFormat renders the numbers with locale grouping, so in an English locale an
        // entryId of 12345 appears as "12,345".
        String name = MessageFormat.format("{0}_{1}_{2}_{3}.jpg", AdditionalUrl.EntryType.SERVICE_AND_DATE.getValue(),
                entryId, image.getId(), DateUtils.formatFileTimestamp(image.getTimestamp()));
        File file = CameraFileStore.getImageFile(AdditionalUrl.EntryType.SERVICE_AND_DATE.getValue(), name);

        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            AppLog.warnWithException(LOG_TAG, "File does not exist", e);
        }

        // The local path is stored on the image only after the write succeeds. On an I/O error the
        // image keeps its previous url.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(response.getBody());
            fos.flush();
            fos.close();
            image.setUrl(file.getPath());
        } catch (FileNotFoundException e) {
            AppLog.warnWithException(LOG_TAG, "File does not exist", e);

        } catch (IOException e) {
            AppLog.warnWithException(LOG_TAG, "Problem with i/o", e);
        }

        return image;
    }

    public static Map<String, Long> uploadInBatches(List<Model> list, boolean update, Class<?> type, int batch) {
        // Only Challenge, UsageRecord, Trip and RefuellingStop have a collection URL here; any other
        // type yields null.
        String url = endpointFor(type);
        EntityCodec codec = EntityCodec.forType(type);
        HashMap<String, Long> uploaded = new HashMap<>();
        int offset = 0;

        do {
            List<Model> part = new ArrayList<>();

            // Slices list into chunks of batch items. Example: 250 refuelling stops with batch 200
            // make two requests, of 200 and 50 items. An empty list still runs the loop once with
            // an empty chunk. A chunk that fails to serialize is skipped without a request. A
            // failed request adds nothing and is not retried.
            for (int i = 0; i < batch && offset + i < list.size(); i++) {
                part.add(list.get(offset + i));
            }

            String requestJson = codec.serializeAll(part);

            if (requestJson != null) {
                ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, update ? "PUT" : "POST", requestJson);
                AppLog.error(LOG_TAG, url);
                AppLog.error(LOG_TAG, requestJson);
                AppLog.error(LOG_TAG, "Size" + requestJson.length());
                AppLog.error(LOG_TAG, "" + response.getStatusMessage());
                // Each reply is turned into a map from the codec's describe() field to its id
                // column, then merged in. A key that appears again in a later batch overwrites the
                // earlier id.
                uploaded.putAll(parseResponseMap(response, codec.describe(), codec.getIdColumn()));
            }

            offset += batch;
        } while (offset < list.size());

        return uploaded;
    }

    /**
     * Expects a JSON array of objects and maps each object's keyField string to its valueField
     * long. An object missing either field is logged and skipped. A body that is not an array, or
     * a failed request, gives an empty map. Duplicate keys keep the last value.
     */
    private static Map<String, Long> parseResponseMap(ProfileResult response, String keyField, String valueField) {
        Map<String, Long> result = new HashMap<>();
        String responseJson = readBody(response);

        if (responseJson != null) {
            try {
                JSONArray arr = new JSONArray(responseJson);

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObj = arr.getJSONObject(i);
                    try {
                        result.put(jsonObj.getString(keyField), jsonObj.getLong(valueField));

                    } catch (JSONException e) {
                        AppLog.warn(LOG_TAG, "" + jsonObj);
                        AppLog.logException(e);
                    }
                }
            } catch (JSONException e) {
                AppLog.logException(e);
            }
        }
        return result;
    }

    // Ping

    public static boolean pingServer() {
        // Returns true only when the ping returns a success result code and a non-empty body; a
        // null or empty body both give false.
        String url = EnvironmentProvider.getInstance().getPingUrl();
        ProfileResult response = AvaCarApp.getInstance().getServiceManager().createRequest(url, "GET", null);
        AppLog.error(LOG_TAG, url);
        AppLog.error(LOG_TAG, "" + readBody(response));
        return !TextUtils.isEmpty(readBody(response));
    }

}
