/*
 * Moves the app's vehicle data between the local database and the backend service. Entities are
 * serialized by ModelSerializer, sent or fetched through the service manager of AvaCarApp, and the
 * replies are read as text by HttpJsonParser. Single entities go through sendEntity, which picks
 * an endpoint by class through buildUrlForEntity and buildUrlTemplate, fills in the vehicle's VIN
 * and, for updates, appends the entity's interval; bulk lists go through syncInChunks. Most fetch
 * methods share one retry loop that gives up after the fourth failed response in a row, usually
 * returning null, while paged fetches read "totalPages" from each page to know when to stop. Image
 * helpers write response bytes to files and store the local path in the CarDocument title, which
 * the file upload methods read back as the file to send.
 */
package de.daldazo.avacar.backend_integration.backup_restore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.configuration.ConfigurationHolder;
import de.daldazo.avacar.model.backend.ServiceEntry;
import de.daldazo.avacar.model.car.CarDocument;
import de.daldazo.avacar.model.car.CarDocument.DocumentCategory;
import de.daldazo.avacar.model.car.CarDocument.FileType;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import app.core.IntervalHolder;
import app.core.AccessibilityHelper;
import app.core.AdditionalUrlDao;
import app.core.Achievement;
import app.core.ActiveVehicleManager;
import app.core.ApiEndpoints;
import app.core.ApiResponse;
import app.core.AutomaticServiceLead;
import app.core.Model;
import app.core.BitmapUtils;
import app.core.Challenge;
import app.core.ChallengeRecord;
import app.core.DateUtils;
import app.core.HttpJsonParser;
import app.core.ImageFileUtils;
import app.core.VwcLogger;
import app.core.ModelSerializer;
import app.core.ProValue;
import app.core.ProValueDao;
import app.core.ProValuesEyecatcher;
import app.core.RefuellingStop;
import app.core.SmoothDriveMeasurement;
import de.daldazo.avacar.settings.LabeledEntry;
import app.core.VehicleDao2;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BackendDataSync {

    /**
     * Set once in the static initializer near the end of the class and passed as the tag to the
     * VwcLogger calls here.
     */
    private static final String logTag;

    /**
     * Sends the stops in chunks of 200 through syncInChunks and returns the merged map of entity
     * key to server id from every chunk's response.
     */
    public static Map<String, Long> syncFuelStops(List<RefuellingStop> stops, boolean logEntries) {
        return syncInChunks(new ArrayList<Model>(stops), logEntries, RefuellingStop.class, 200);
    }

    /**
     * Each trip's synced flag is set to logEntries before anything is sent, so the trips stay
     * marked even if a chunk's request fails. Trips then go out in chunks of 50.
     */
    public static Map<String, Long> syncTrips(List<Trip> pairList, boolean logEntries) {
        List<Model> localList = new ArrayList<>();
        for ( Trip pair : pairList) {
            pair.setSynced(logEntries);
            localList.add(pair);
        }
        return syncInChunks(localList, logEntries, Trip.class, 50);
    }

    /**
     * Challenges go out 100 per request; the returned map merges the key to id pairs of all
     * chunks.
     */
    public static Map<String, Long> syncChallenges(List<Challenge> list, boolean logEntries) {
        return syncInChunks(new ArrayList<Model>(list), logEntries, Challenge.class, 100);
    }

    /**
     * Achievements go out 200 per request, like fuel stops.
     */
    public static Map<String, Long> syncAchievements(List<Achievement> list, boolean logEntries) {
        return syncInChunks(new ArrayList<Model>(list), logEntries, Achievement.class, 200);
    }

    /**
     * Cuts entityList into chunks of i entries, formats each chunk as one request body and posts
     * it to the class's configured path, passing apply as the request flag. For example, 450
     * entities with i = 200 give chunks 0 to 199, 200 to 399 and 400 to 449, so three requests.
     * Only the four classes handled by getConfigPathForClass get a URL; any other class leaves
     * urlForClass null. i must be positive, or chunkStart never advances.
     */
    public static Map<String, Long> syncInChunks(List<Model> entityList, boolean apply, Class cls, int i) {
        String urlForClass = getConfigPathForClass(cls);
        ModelSerializer forClass = ModelSerializer.forClass(cls);
        HashMap<String, Long> result = new HashMap<>();
        int chunkStart = 0;
        // A do-while, so an empty list still makes one pass with an empty chunk, and a request is
        // sent if formatList returns a body for it.
        do {
            List chunk = new ArrayList();
            for (int offset = 0; offset < i; offset++) {
                int index = chunkStart + offset;
                if (index >= entityList.size()) {
                    break;
                }
                chunk.add(entityList.get(index));
            }
            // Without a serializer the chunk is skipped and the loop just moves on, so the result
            // simply lacks those ids.
            if (forClass != null) {
                String formatted = forClass.formatList(chunk);
                if (formatted != null) {
                    // Keys are read from the field the serializer names as its schema and ids from
                    // its id key; when two chunks return the same key, the later chunk's id
                    // replaces the earlier one.
                    result.putAll(parseIdMap(AvaCarApp.getInstance().getServiceManager().sendRequest(urlForClass, formatted, apply), forClass.getSchema(), forClass.getIdKey()));
                }
            }
            chunkStart += i;
        } while (chunkStart < entityList.size());
        return result;
    }

    /**
     * Expects a JSON array of objects and maps the value under keyField to the long under idField. Objects
     * missing either field are logged and skipped. A body that is not an array gives an empty map,
     * and for duplicate keys the later entry wins.
     */
    private static Map<String, Long> parseIdMap(ApiResponse<ResponseBody> apiResponse, String keyField, String idField) {
        Map<String, Long> hashMap = new HashMap<>();
        String body = HttpJsonParser.Companion.readBody(apiResponse);
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONArray jsonArray = new JSONArray(body);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject sits outside the inner try, so an array element that is not an
                    // object jumps to the outer catch and ends parsing, keeping only the entries
                    // read before it.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    try {
                        hashMap.put(jsonObject.getString(keyField), jsonObject.getLong(idField));
                    } catch (JSONException e) {
                        VwcLogger.trace(logTag,"" + jsonObject);
                        VwcLogger.logThrowable(e);
                    }
                }
            } catch (JSONException e) {
                VwcLogger.logThrowable(e);
            }
        }
        return hashMap;
    }

    /**
     * Tries up to four times in a row to load the account list; a successful response ends the
     * loop at once, and the fourth failure returns null.
     */
    public static List<LabeledEntry> fetchAllAccounts() {
        List arrayList = new LinkedList();
        int i = 0;
        int failCount = 0;
        // i only serves as a one-shot success flag: it reaches 1 on the first successful response,
        // which ends the loop.
        while (i < 1) {
            ModelSerializer serializerForClass = ModelSerializer.forClass(LabeledEntry.class);
            ApiResponse<ResponseBody> allAccounts = AvaCarApp.getInstance().getServiceManager().getAccounts();
            if (allAccounts.isSuccessful()) {
                i++;
                String readBody = HttpJsonParser.Companion.readBody(allAccounts);
                if (serializerForClass != null) {
                    // If no serializer exists, the empty LinkedList created above is returned even
                    // though the request succeeded.
                    arrayList = serializerForClass.parseList(readBody);
                }
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                arrayList = null;
                break;
            }
        }
        return arrayList;
    }

    /**
     * Serializes the entry and posts it under its title; the result is the response's success
     * flag, or false when no serializer is available.
     */
    public static boolean saveAccount(LabeledEntry localAccount) {
        ModelSerializer<LabeledEntry> modelSerializer = ModelSerializer.forClass(LabeledEntry.class);
        boolean complete = false;
        if(modelSerializer != null) {
            String json_str = modelSerializer.toJson(localAccount);
            ApiResponse<ResponseBody> response = AvaCarApp.getInstance().getServiceManager().
                    postAccount(localAccount.getTitle(), json_str);
            return response.isSuccessful();
        }

        return complete;

    }

    /**
     * The vehicle is found by treating the entry's label as a VIN. Only a null body from
     * sendEntity gives 0; any other body, including the empty string returned when no serializer
     * exists, gives 1.
     */
    public static long pushEntityResult(ServiceEntry entry) {
        Vehicle theCar = AvaCarDatabase.getInstance().getNotificationDao().findByVin(entry.getLabel());
        return sendEntity(entry, false, theCar) == null ? 0L : 1L;
    }

    public static long pushEntity(ServiceEntry entry) {

        return pushEntityResult(entry);

    }


    /**
     * Any non-empty response body counts as available, whatever the status code.
     */
    public static boolean isBackendAvailable() {
        ApiResponse<ResponseBody> backendStatus = AvaCarApp.getInstance().getServiceManager().getBackendStatus();

        return !TextUtils.isEmpty(HttpJsonParser.Companion.readBody(backendStatus));


    }

    /**
     * Wraps the title and description in a new LabeledEntry and posts it through saveAccount.
     */
    public static boolean registerAccount(String title, String description) {

        LabeledEntry pair = new LabeledEntry(title, description);
        return saveAccount(pair);
    }

    public static boolean deleteAccount(long j, String str) {
        return AvaCarApp.getInstance().getServiceManager().deleteAccount(str, j).isSuccessful();
    }

    public static boolean deleteRecord(long j, String str) {
        return AvaCarApp.getInstance().getServiceManager().deleteRecord(str, j).isSuccessful();
    }

    /**
     * Returns the parsed account on success. A 404 gives a new entry holding only carIdentifier,
     * so callers can tell "not yet stored" from a failure; any other failure, or a missing
     * serializer, gives null.
     */
    public static  LabeledEntry fetchAccount(String carIdentifier) {
        ModelSerializer serializerForClass = ModelSerializer.forClass(LabeledEntry.class);
        ApiResponse<ResponseBody> account = AvaCarApp.getInstance().getServiceManager().getAccount(carIdentifier);

        if(account.isSuccessful() && account.getBody() != null) {
            String body = HttpJsonParser.Companion.readBody(account);
            if (serializerForClass != null)
                return (LabeledEntry)serializerForClass.parse(body);
        } else if (account.getCode() == 404) {
            return new LabeledEntry(carIdentifier, null);
        }

        return null;
    }


    public static boolean isDataAvailable() {
        return AvaCarApp.getInstance().getServiceManager().checkConnection().isSuccessful();
    }

    /**
     * Queries records and returns the "id" of the first element in the returned JSON array. An
     * empty array or unreadable JSON on a successful response ends the loop with -1, as do four
     * failed responses in a row.
     */
    public static long fetchFirstId(String query) {
        int i = 0;
        int failCount = 0;
        while (i < 1) {
            ApiResponse<ResponseBody> response = AvaCarApp.getInstance().getServiceManager().queryRecords(query);
            if (response.isSuccessful()) {
                try {
                    JSONArray jsonArray = new JSONArray(HttpJsonParser.Companion.readBody(response));
                    if (jsonArray.length() > 0) {
                        return jsonArray.getJSONObject(0).getLong("id");
                    }
                } catch (JSONException e) {
                    VwcLogger.warn(logTag, "JSON error", e);
                }
            }
            if (response.isSuccessful()) {
                i++;
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                break;
            }
        }
        return -1L;
    }

    // Error codes 1182 and 1029 in the response also count as accepted
    public static boolean isRequestAccepted(String value) {
        // The codes are matched as plain substrings of the error body, so they count wherever they
        // appear in it. A successful response is always accepted without reading the body.
        ApiResponse<ResponseBody> response = AvaCarApp.getInstance().getServiceManager().submitValue(value);
        boolean successful = response.isSuccessful();
        boolean accepted = true;
        if (!successful) {
            String body = HttpJsonParser.Companion.readBody(response);
            if (!body.contains("1182") && !body.contains("1029")) {
                accepted = false;
            }
        }
        return accepted;
    }

    /**
     * Returns the "id" from the server's reply, or -1 when the reply is null or has no readable
     * id. With flag false, sendEntity posts to the base URL without an interval.
     */
    public static long createEntityRecord(Tire entity) {
        Vehicle theCar = AvaCarDatabase.getInstance().getNotificationDao().findById(entity.getVehicleId());
        return parseLongField(sendEntity(entity, false, theCar), "id");
    }

    public static long createServiceAppointment(ServiceAppointment entity) {
        Vehicle theCar = AvaCarDatabase.getInstance().getNotificationDao().findById(entity.getVehicleId());
        return parseLongField(sendEntity(entity, false, theCar), "id");
    }

    /**
     * With flag true, sendEntity appends "/" and the appointment's interval to the URL before
     * sending.
     */
    public static long updateServiceAppointment(ServiceAppointment entity) {
        Vehicle theCar = AvaCarDatabase.getInstance().getNotificationDao().findById(entity.getVehicleId());
        return parseLongField(sendEntity(entity, true, theCar), "id");
    }

    /**
     * The update form of createEntityRecord: the URL gets "/" plus the tire's interval.
     */
    public static long updateEntityRecord(Tire entity) {
        Vehicle theCar = AvaCarDatabase.getInstance().getNotificationDao().findById(entity.getVehicleId());
        return parseLongField(sendEntity(entity, true, theCar), "id");
    }

    /**
     * The vehicle is looked up through getVehicleId. As a Parking update, the URL gets no interval
     * appended.
     */
    public static long updateCarRecord(Parking parking) {
        Vehicle theCar = AvaCarDatabase.getInstance().getNotificationDao().
                findById(parking.getVehicleId());
        return parseLongField(sendEntity(parking, true, theCar), "id");
    }

    public static long createCarRecord(Parking parking) {
        Vehicle theCar = AvaCarDatabase.getInstance().getNotificationDao().
                findById(parking.getVehicleId());
        return parseLongField(sendEntity(parking, false, theCar), "id");
    }

    /**
     * The vehicle for the URL comes from entity.getAction(). The method returns 1 whatever the
     * server answers; the response is not read.
     */
    public static long updateWarning(Warning entity) {
        sendEntity(entity, true, entity.getAction());
        return 1;
    }

    /**
     * Same as updateWarning but without the interval suffix; it also always returns 1.
     */
    public static long uploadWarning(Warning entity) {
        sendEntity(entity, false, entity.getAction());
        return 1;
    }

    public static boolean deleteWarning(long id, String vin) {
        ApiResponse<ResponseBody> response = AvaCarApp.getInstance().getServiceManager().deleteWarning(vin, id);
        return response.isSuccessful();
    }

    /**
     * Sends the update and returns the entity's own interval rather than anything from the
     * response. The URL is replaced by the ProValue PUT URL inside sendEntity.
     */
    public static long updateRecord(ProValue entity) {
        Vehicle theCar = AvaCarDatabase.getInstance().getNotificationDao().
                findById(entity.getVehicleId());
         sendEntity(entity, true, theCar);

        return entity.getInterval();
    }

    /**
     * The create path uses the ProValue GET URL from buildUrlTemplate and returns the new "id", or
     * -1.
     */
    public static long createRecord(ProValue entity)
    {
        Vehicle theCar = AvaCarDatabase.getInstance().getNotificationDao().
                findById(entity.getVehicleId());
        return parseLongField(sendEntity(entity, false, theCar), "id");

    }



    public static boolean updateAchievementProgress(long interVal,long progress,String carVin) {
        ApiResponse<ResponseBody> response = AvaCarApp.getInstance().getServiceManager().postAchievementProgress(carVin, interVal, progress);
        return response.isSuccessful();
    }

    public static boolean deleteTrip(long id, String vin) {
        ApiResponse<ResponseBody> response = AvaCarApp.getInstance().getServiceManager().deleteTrip(vin, id);
        return response.isSuccessful();
    }

    /**
     * entities must not be empty, because the serializer is taken from the first element. The
     * result is true only when the server echoes back a parsed list at least as long as the
     * submitted one, for example 3 items sent and 3 returned.
     */
    public static boolean verifyUploadedItems(Vehicle vehicle, List<AutomaticServiceLead> entities)
    {

        boolean bResult = false;
        ModelSerializer<AutomaticServiceLead> serializer = ModelSerializer.forInstance(entities.get(0));
        String requestContent = serializer.formatList(entities);
        if (requestContent == null ) return bResult;
        if (vehicle.getVin() != null) {
            String response = HttpJsonParser.Companion.readBody(AvaCarApp.getInstance().
                    getServiceManager().verifyItems(vehicle.getVin(), requestContent));
            if (vehicle.getVin() != null && serializer.parseList(response).size() >= entities.size()) {
                bResult = true;
            }
        }
        return bResult;
    }
    /**
     * Builds the class URL with no VIN. A template that contains "{vin}" would then reach
     * String.replace with a null replacement, which throws NullPointerException.
     */
    static String buildEndpointUrlForClass(Class cls) {
        return buildUrlTemplate(cls, null);
    }

    /**
     * Resolves the bulk sync path for Challenge, Achievement, Trip and RefuellingStop only; every
     * other class gives null. These are different getters from the single-entity ones in
     * buildUrlTemplate, and no VIN is filled in.
     */
    private static String getConfigPathForClass(Class cls) {
        return Challenge.class.equals(cls) ? ConfigurationHolder.getConfiguration().getChallengesUrl() : Achievement.class.equals(cls) ? ConfigurationHolder.getConfiguration().getAchievementsUrl() : Trip.class.equals(cls) ? ConfigurationHolder.getConfiguration().getDriverLogsUrl() : RefuellingStop.class.equals(cls) ? ConfigurationHolder.getConfiguration().getFuelLogsUrl() : null;
    }

    /**
     * Serializes the entity, builds its URL, sends it, and returns the response body text. flag
     * marks an update, which adds the interval to the URL and is also passed on to sendRequest. It
     * returns "" when no serializer exists and null when serialization yields empty text, so
     * callers can tell these two cases apart.
     */
    private static String sendEntity(Object entity, boolean flag, Vehicle vehicle) {
        ModelSerializer<Object> forInstance = ModelSerializer.forInstance(entity);
        if (forInstance == null) {
            return "";
        }
        String json = forInstance.toJson(entity);
        String buildEndpointUrl = null;
        // An entity that serializes to empty text is never sent, and its URL is not built.
        if (AccessibilityHelper.isEmptyText(json)) {
            return null;
        }
        // LabeledEntry URLs are always built without a vehicle. Every other entity falls back
        // to the current vehicle when none is passed, so its URL can carry a VIN.
        if(entity instanceof LabeledEntry) {
            buildEndpointUrl = buildUrlForEntity(entity,null);
        } else {
            if (vehicle == null) {
                vehicle = ActiveVehicleManager.instance.ensureCurrentVehicle();
            }

            buildEndpointUrl = buildUrlForEntity(entity, vehicle);
        }


        // Updates require the entity to be an IntervalHolder, or the cast throws
        // ClassCastException. For example, a base URL U and interval 42 give U + "/42". Parking
        // updates keep the bare URL.
        if (flag && !(entity instanceof Parking)) {
            buildEndpointUrl = buildEndpointUrl + "/" + ((IntervalHolder) entity).getInterval();
        }
        if(entity instanceof ProValue && flag) {
            // The ProValue update URL is rebuilt from scratch: the PUT URL with the interval
            // appended directly, with no "/" added here and no VIN filled in.
            buildEndpointUrl = ConfigurationHolder.getConfiguration().getProvalueUrl("PUT") + ((IntervalHolder) entity).getInterval();
        }

        //send request
        ApiResponse<ResponseBody> apiResponse = AvaCarApp.getInstance().getServiceManager().sendRequest(buildEndpointUrl, json, flag);

        //check response
        String body = HttpJsonParser.Companion.readBody(apiResponse);

        return body;
    }

    private static String sendEntityWithoutCar(Object entity, boolean flag) {
        return sendEntity(entity, flag, null);
    }

    /**
     * Sends the record with no vehicle and reads "id" as an int widened to long. A null body makes
     * JSONObject throw NullPointerException, which is caught like a JSON error, so both give -1.
     */
    public static long sendAndGetId(ChallengeRecord record, boolean flag) {
        String udm = sendEntityWithoutCar(record, flag);

        try {
            return new JSONObject(udm).getInt("id");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Returns -1 for null input, input that is not a JSON object, or an object without a long
     * under the given key.
     */
    private static long parseLongField(String input, String id) {
        if (input != null) {
            try {
                return new JSONObject(input).getLong(id);
            } catch (JSONException e) {
                VwcLogger.warn(logTag, "JSON Object creating failed", e);
            }
        }
        return -1;
    }


    /**
     * Uploads the measurements in chunks of 300 for the trip's server id, first moving every
     * timestamp into the trip's time range. The measurements are changed in place, so the caller's
     * objects keep the clamped timestamps.
     */
    public static boolean uploadTripPoints(Trip trip, List<SmoothDriveMeasurement> list) {
        ModelSerializer<SmoothDriveMeasurement> forClass = ModelSerializer.forClass(SmoothDriveMeasurement.class);
        // The vehicle comes from VehicleDao2 here, whereas the other methods use the notification
        // DAO of AvaCarDatabase.
        Vehicle tripRecord = VehicleDao2.Companion.getInstance().findById(trip.getVehicleId());
        boolean z = true;
        int i = 0;
        int failCount = 0;
        // With an empty list, chunk is empty and z starts out true. If the vehicle has a VIN, one
        // empty chunk is still posted and its result is returned; otherwise the method returns
        // true.
        do {
            List chunk = new ArrayList();
            for (int offset = 0; offset < 300; offset++) {
                int index = i + offset;
                if (index >= list.size()) {
                    break;
                }
                SmoothDriveMeasurement smoothDriveMeasurement = list.get(index);
                // Clamping keeps each point strictly inside the trip. For example, with start 1000
                // and end 2000, timestamp 900 becomes 1001 and timestamp 2500 becomes 1999.
                // Retried chunks pass through here again, which changes nothing because the values
                // are already in range.
                if (smoothDriveMeasurement.getTimestamp() < trip.getStartTime()) {
                    smoothDriveMeasurement.setTimestamp(trip.getStartTime() + 1);
                } else if (smoothDriveMeasurement.getTimestamp() > trip.getEndTime()) {
                    smoothDriveMeasurement.setTimestamp(trip.getEndTime() - 1);
                }
                chunk.add(smoothDriveMeasurement);
            }
            // A chunk that cannot be posted (no serializer, vehicle or VIN) ends the upload as failed.
            z = chunk.isEmpty();
            if (forClass != null) {
                String formatted = forClass.formatList(chunk);
                if (tripRecord != null && tripRecord.getVin() != null) {
                    // A failed post leaves i unchanged, so the same chunk is sent again. failCount counts
                    // consecutive failures, so each chunk gets the first try plus three retries.
                    // The fourth failure in a row ends the loop and the method returns false.
                    z = AvaCarApp.getInstance().getServiceManager().postTripPoints(tripRecord.getVin(), trip.getServerId(), formatted).isSuccessful();
                    if (z) {
                        i += 300;
                        failCount = 0;
                    } else {
                        if (++failCount <= 3) {
                            z = true;
                        }
                        VwcLogger.debug(logTag,"Post polldata failed; Retry Same:" + z);
                    }
                }
            }
        } while (z && i < list.size());
        return z;
    }


    /**
     * Loads the vehicle's trips 50 per page and returns them as groups of models sorted by the
     * start time of each group's first trip. After four failed responses in a row it returns null
     * and discards the pages already read.
     */
    public static List<List<Model>> fetchTripGroups(final Vehicle vehicle) {
        List allTrips = new LinkedList();
        int pageCount = 1;
        int pageNo = 0;
        int failCount = 0;
        while (pageNo < pageCount) {
            ApiResponse<ResponseBody> response = AvaCarApp.getInstance().getServiceManager().getTripPage(vehicle.getVin(), pageNo, 50);
            String responseBody = HttpJsonParser.Companion.readBody(response);
            ModelSerializer serializer = ModelSerializer.forClass(Trip.class);

            // The page counter moves on only after a successful response.
            // The total page count is taken from each page that has "totalPages", starting from 1.
            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    JSONObject jSONObject = new JSONObject(responseBody);
                    if (jSONObject.has("totalPages")) {
                        // A page without "totalPages" adds no trips and leaves the page count
                        // unchanged.
                        pageCount = jSONObject.getInt("totalPages");
                        if (serializer != null) {
                            allTrips.addAll(serializer.parseNestedList(responseBody));
                        }
                    }
                } catch (JSONException e) {
                    VwcLogger.warn(logTag, "JSON Object creating failed", e);
                }
            }
            if (response.isSuccessful()) {
                pageNo++;
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                return null;
            }
            VwcLogger.debug(logTag,"get tips failed; Retry Same:");
        }

        // Each group must be non-empty and start with a Trip, since compareTripGroups casts its
        // first element. Sorting is ascending by start time.
        allTrips.sort((Comparator<List>) (o1, o2) -> compareTripGroups(o1, o2));
        return allTrips;
    }

    private static  int compareTripGroups(List<Model> group1, List<Model> group2) {
        Trip trip1 = (Trip) group1.get(0);
        Trip trip2 = (Trip) group2.get(0);
        return Long.compare(trip1.getStartTime(), trip2.getStartTime());
    }

    /**
     * Here success means a non-empty body, not a successful status. A non-empty body ends the
     * loop, and the fourth empty body in a row returns null.
     */
    public static List<Warning> fetchWarnings(String str) {
        List<Warning> arrayList = new LinkedList<Warning>();
        int i = 0;
        int failCount = 0;
        while (i < 1) {
            ApiResponse<ResponseBody> warningsJson = AvaCarApp.getInstance().getServiceManager().getWarningsJson(str);
            String readBody = HttpJsonParser.Companion.readBody(warningsJson);
            if (!TextUtils.isEmpty(readBody)) {
                i++;
                ModelSerializer<Warning> forClass = ModelSerializer.forClass(Warning.class);

                if (forClass != null) {
                    arrayList = forClass.parseList(readBody);
                }
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                return null;
            }
        }
        return arrayList;
    }

    /**
     * Fetches the vehicle's tire list, despite the method name, retrying failed responses up to
     * four times in a row before returning null.
     */
    public static List<Tire> fetchCarTrips(Vehicle vehicle) {
        List<Tire> arrayList = new LinkedList<Tire>();
        int i = 0;
        int failCount = 0;
        while (i < 1) {
            ApiResponse<ResponseBody> tires = AvaCarApp.getInstance().getServiceManager().getTires(vehicle.getVin());
            ModelSerializer<Tire> forClass = ModelSerializer.forClass(Tire.class);
            if (tires.isSuccessful()) {
                String readBody = HttpJsonParser.Companion.readBody(tires);
                if (forClass != null) {
                    arrayList = forClass.parseList(readBody);
                }
            }
            if (tires.isSuccessful()) {
                i++;
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                return null;
            }
            VwcLogger.debug(logTag,"get tips failed; Retry Same:");
        }
        return arrayList;
    }

    public static boolean isRecordPresent(String str, long j) {
        return AvaCarApp.getInstance().getServiceManager().checkRecord(str, j).isSuccessful();
    }

    /**
     * getLeadsByVin returns the body text directly, so success is judged only by the text being
     * non-empty.
     */
    public static List<AutomaticServiceLead> fetchCarEntries(Vehicle vehicle) {
        List<AutomaticServiceLead> arrayList = new LinkedList<AutomaticServiceLead>();
        int i = 0;
        int failCount = 0;
        while (i < 1) {
            String leadsByVin = AvaCarApp.getInstance().getServiceManager().getLeadsByVin(vehicle.getVin());
            ModelSerializer<AutomaticServiceLead> forClass = ModelSerializer.forClass(AutomaticServiceLead.class);
            if (!TextUtils.isEmpty(leadsByVin)) {
                i++;
                if (forClass != null) {
                    arrayList = forClass.parseList(leadsByVin);
                }
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                return null;
            }
        }
        return arrayList;
    }

    public static boolean isCarSynced(Vehicle carRecord) {
        // A vehicle without a VIN is never checked against the server and counts as not synced.
        if (carRecord.getVin() != null) {
            ApiResponse<ResponseBody> carSyncStatus = AvaCarApp.getInstance().getServiceManager().getCarSyncStatus(carRecord.getVin());
            if (carSyncStatus.isSuccessful()) {
                return true;
            }
            // Error code 1179 is treated the same as a successful status check. The code comes in
            // the failed answer's error body; parseErrorCode reads that stream, so it cannot be read
            // again after this.
            if (1179 == parseErrorCode(carSyncStatus.getErrorBody())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The VIN comes from the locally stored vehicle; a missing vehicle or VIN gives false without
     * a request. A failed status with error code 1179 still counts as synced, as in isCarSynced.
     */
    public static boolean isTripSynced(Trip trip) {
        Vehicle vehicle = AvaCarDatabase.getInstance().getNotificationDao().findById(trip.getVehicleId());
        boolean synced = false;
        if (vehicle != null && vehicle.getVin() != null) {
            ApiResponse<ResponseBody> tripSyncStatus = AvaCarApp.getInstance().getServiceManager().getTripSyncStatus(vehicle.getVin(), trip.getServerId());
            if (tripSyncStatus.isSuccessful()) {
                return true;
            }
            if (1179 == parseErrorCode(tripSyncStatus.getErrorBody())) {
                synced = true;
            }
        }
        return synced;
    }

    /**
     * Returns the parsed profile from the first successful response. A missing serializer also
     * ends the loop, with null, because i is already 1 by then; four failures in a row return null
     * too.
     */
    public static Parking fetchCarProfile(Vehicle vehicle) {
        int i = 0;
        int failCount = 0;
        while (i < 1) {
            ApiResponse<ResponseBody> carProfile = AvaCarApp.getInstance().getServiceManager().getCarProfile(vehicle.getVin());
            ModelSerializer<Parking> forClass = ModelSerializer.forClass(Parking.class);
            if (carProfile.isSuccessful()) {
                i++;
                String readBody = HttpJsonParser.Companion.readBody(carProfile);
                if (forClass != null) {
                    return forClass.parse(readBody);
                }
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                break;
            }
        }
        return null;
    }

    /**
     * Classes are matched exactly in buildUrlTemplate, so any Challenge subclass is mapped onto
     * Challenge.class first to get the challenges URL. Other subclasses get no template and a null
     * URL.
     */
    private static String buildUrlForEntity(Object entity, Vehicle vehicle) {
        Class cls = entity.getClass();
        if (entity instanceof Challenge) {
            cls = Challenge.class;
        }
        return buildEndpointUrl(cls, vehicle);
    }

    private static String buildEndpointUrl(Class cls, Vehicle vehicle) {
        return buildUrlTemplate(cls, vehicle == null ? null : vehicle.getVin());
    }

    /**
     * Picks the configured template for the exact class and replaces every "{vin}" with the VIN.
     * For example, "a/{vin}/b" with VIN "X1" gives "a/X1/b". Unknown classes give null, and
     * templates without the placeholder are returned unchanged.
     */
    private static String buildUrlTemplate(Class cls, String vin) {
        ApiEndpoints endpointConfig = ConfigurationHolder.getConfiguration();
        String endpointTemplate = null;
        if (Challenge.class.equals(cls)) {
            endpointTemplate = endpointConfig.getChallengesUrl();
        } else if (Achievement.class.equals(cls)) {
            endpointTemplate = endpointConfig.getAchievementsPath();
        } else if (Vehicle.class.equals(cls)) {
            endpointTemplate = endpointConfig.getVehicleUrl();
        } else if (Trip.class.equals(cls)) {
            endpointTemplate = endpointConfig.getDriverLogsByVinUrl();
        } else if (Parking.class.equals(cls)) {
            endpointTemplate = endpointConfig.getLastParkingPositionUrl();
        } else if (Tire.class.equals(cls)) {
            endpointTemplate = endpointConfig.getTiresUrl();
        } else if (RefuellingStop.class.equals(cls)) {
            endpointTemplate = endpointConfig.getFuelLogUrl();
        } else if (ServiceAppointment.class.equals(cls)) {
            endpointTemplate = endpointConfig.getAppointmentUrl();
        } else if (ServiceEntry.class.equals(cls)) {
            endpointTemplate = endpointConfig.getUserConsentUrl();
        } else if (Warning.class.equals(cls)) {
            endpointTemplate = endpointConfig.getWarningLightsUrl();
        } else if (ChallengeRecord.class.equals(cls)) {
            endpointTemplate = endpointConfig.getInsuranceUrl();
        } else if (LabeledEntry.class.equals(cls)) {
            endpointTemplate = endpointConfig.getUserSettingsUrl();
        } else if (ProValue.class.equals(cls)) {
            endpointTemplate = ConfigurationHolder.getConfiguration().getProvalueUrl("GET");
        }



        if (endpointTemplate == null || !endpointTemplate.contains("{vin}")) {
            return endpointTemplate;
        }
        return endpointTemplate.replace("{vin}", vin);
    }



    static {
        logTag = "ofb3ZUVsCX";
    }

     /**
      * Reads the error body and returns its "errorCode", or -1 on any exception, including a null
      * body, unreadable JSON or a missing field.
      */
     private static int parseErrorCode(ResponseBody responseBody)
    {
        try {
            String udm = responseBody.string();
            if (udm != null) {
                return new JSONObject(udm).getInt("errorCode");
            }

        } catch (Exception e) {
            VwcLogger.logThrowable(e);

        }
        return -1;
    }

    /**
     * Both the VIN and the favourite service partner id must be set; otherwise the method answers
     * false without a request.
     */
    public static boolean isCarRegistered(Vehicle carRecord) {
        if (carRecord.getVin() == null || carRecord.getFavouriteServicePartnerId() == null) {
            return false;
        }
        return AvaCarApp.getInstance().getServiceManager().isRegistered(carRecord.getVin(), carRecord.getFavouriteServicePartnerId()).isSuccessful();
    }

    /**
     * Downloads the image of one service document and writes it to a local file. On success the
     * document's title is set to that file's path, which uploadFileAndGetId later opens as the
     * file to send. Without a VIN or a response body the document is returned unchanged.
     */
    private static CarDocument downloadServiceImage(long j, CarDocument carDocument, Vehicle carRecord) {

        if (carRecord.getVin() != null) {
            ApiResponse<ResponseBody> serviceImage = AvaCarApp.getInstance().getServiceManager().getServiceImage(carRecord.getVin(), j, carDocument.getInterval());
            if (serviceImage.getBody() == null) {
                return carDocument;
            }
            // The name is "short name_j_interval_time.jpg". MessageFormat formats the long values
            // with the default locale's number format, so in an English locale 12345 appears as
            // "12,345".
            File imageFile = ImageFileUtils.getImageFile(DocumentCategory.SERVICE_AND_DATE.getShortName(), MessageFormat.format("{0}_{1}_{2}_{3}.jpg", new Object[]{DocumentCategory.SERVICE_AND_DATE.getShortName(), j, carDocument.getInterval(), DateUtils.formatImageTime(carDocument.getUpdatedAt())}));
            if (imageFile != null) {
                // An older file with the same name is removed so the new bytes replace it; a
                // failed delete is only logged, and FileOutputStream truncates the file anyway.
                if (imageFile.exists() && !imageFile.delete()) {
                    VwcLogger.info(logTag,String.format("File \"%s\"does not exist", new Object[]{imageFile.getName()}));
                }
                try {
                    if (!imageFile.createNewFile()) {
                        VwcLogger.info(logTag,String.format("File \"%s\" does not exist", new Object[]{imageFile.getName()}));
                    }
                } catch (IOException e) {
                    VwcLogger.error(logTag,"File does not exist", e);
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                    fileOutputStream.write(serviceImage.getBody().bytes());
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // The title is set only after the bytes are written; a write error leaves the
                    // previous title in place.
                    carDocument.setTitle(imageFile.getPath());
                } catch (FileNotFoundException e) {
                    VwcLogger.error(logTag,"File does not exist", e);
                } catch (IOException e) {
                    VwcLogger.error(logTag,"Problem with i/o", e);
                }
            }
        }
        return carDocument;
    }

    /**
     * Works like downloadServiceImage for trip note images, but also stores the document through
     * AdditionalUrlDao. That update runs unless the image response had no body, including when the
     * vehicle has no VIN.
     */
    private static CarDocument downloadTripNotesImage(long j, CarDocument carDocument, Vehicle carRecord) {
        if (carRecord.getVin() != null) {
            ApiResponse<ResponseBody> tripNotesImage = AvaCarApp.getInstance().getServiceManager().
                    getTripNotesImage(carRecord.getVin(), j, carDocument.getInterval());
            if (tripNotesImage.getBody() == null) {
                return carDocument;
            }
            File imageFile = ImageFileUtils.getImageFile(DocumentCategory.TRIP_NOTES.getShortName(), MessageFormat.format("{0}_{1}_{2}_{3}.jpg", new Object[]{DocumentCategory.TRIP_NOTES.getShortName(), j, carDocument.getInterval(), DateUtils.formatImageTime(carDocument.getUpdatedAt())}));
            if (imageFile != null) {
                if (imageFile.exists() && !imageFile.delete()) {
                    VwcLogger.info(logTag,String.format("File \"%s\" wasn't removed", new Object[]{imageFile.getName()}));
                }
                try {
                    if (!imageFile.createNewFile()) {
                        VwcLogger.trace(logTag,String.format("File \"%s\" does not exist", new Object[]{imageFile.getName()}));
                    }
                } catch (IOException e) {
                    VwcLogger.error(logTag,"File does not exist", e);
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                    fileOutputStream.write(tripNotesImage.getBody().bytes());
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    carDocument.setTitle(imageFile.getPath());
                } catch (FileNotFoundException e) {
                    VwcLogger.error(logTag,"File does not exist", e);
                } catch (IOException e) {
                    VwcLogger.error(logTag,"Problem with i/o", e);
                }
            }
        }
        AdditionalUrlDao.getInstance().update(carDocument);
        return carDocument;
    }

    /**
     * Fetches the service documents for id j, marks each as a service image and, when asked,
     * downloads each image one after another. Returns null for a missing VIN, a failed response or
     * a missing serializer, with no retries.
     */
    public static List<CarDocument> fetchServiceRecords(long j, Vehicle vehicle, boolean downloadImages) {
        ModelSerializer<CarDocument> serializer = ModelSerializer.forClass(CarDocument.class);
        if (vehicle.getVin() == null) {
            return null;
        }
        ApiResponse<ResponseBody> serviceRecords = AvaCarApp.getInstance().getServiceManager().getServiceRecords(vehicle.getVin(), j);
        if (!serviceRecords.isSuccessful()) {
            return null;
        }
        String readBody = HttpJsonParser.Companion.readBody(serviceRecords);
        if (serializer == null) {
            return null;
        }
        List<CarDocument> parseList = serializer.parseList(readBody);
        for (CarDocument carDocument : parseList) {
            carDocument.setCategory(DocumentCategory.SERVICE_AND_DATE);
            carDocument.setFileType(FileType.IMG);
            if (downloadImages) {
                downloadServiceImage(j, carDocument, vehicle);
            }
        }
        return parseList;
    }

    /**
     * tripId is stored as each note's creation time, while tripServerId selects the notes on the server and goes
     * into the image file names.
     */
    public static List<CarDocument> fetchTripNotes(long tripId, long tripServerId, Vehicle carRecord, boolean downloadImages) {
        ModelSerializer<CarDocument> serializer = ModelSerializer.forClass(CarDocument.class);
        if (carRecord.getVin() == null) {
            return null;
        }
        ApiResponse<ResponseBody> tripNotes = AvaCarApp.getInstance().getServiceManager().getTripNotes(carRecord.getVin(), tripServerId);
        if (!tripNotes.isSuccessful()) {
            return null;
        }
        String readBody = HttpJsonParser.Companion.readBody(tripNotes);
        if (serializer == null) {
            return null;
        }
        // The null cases match fetchServiceRecords: no VIN, a failed response or no serializer,
        // each without a retry.
        List<CarDocument> parseList = serializer.parseList(readBody);
        for (CarDocument carDocument : parseList) {
            carDocument.setCategory(DocumentCategory.TRIP_NOTES);
            carDocument.setFileType(FileType.IMG);
            carDocument.setCreatedAt(tripId);
            if (downloadImages) {
                downloadTripNotesImage(tripServerId, carDocument, carRecord);
            }
        }
        return parseList;
    }

    /**
     * Loads all backend entries with the shared retry loop; the fourth failed response in a row
     * gives null, and a missing serializer gives an empty list.
     */
    public static List<ServiceEntry> fetchBackendEntities() {
        List<ServiceEntry> arrayList = new LinkedList<ServiceEntry>();
        int i = 0;
        int failCount = 0;
        while (i < 1) {
            ApiResponse<ResponseBody> entities = AvaCarApp.getInstance().getServiceManager().getEntities();
            if (entities.isSuccessful()) {
                i++;
                String readBody = HttpJsonParser.Companion.readBody(entities);
                ModelSerializer<ServiceEntry> forClass = ModelSerializer.forClass(ServiceEntry.class);
                if (forClass != null) {
                    arrayList = forClass.parseList(readBody);
                }
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                arrayList = null;
                break;
            }
        }
        return arrayList;
    }

    /**
     * For each locally stored vehicle, clears the stored ProValues, fetches the server's values,
     * and merges them with placeholder values so every type from ProValuesEyecatcher appears once.
     * A vehicle whose fetch fails contributes only the placeholders.
     */
    public static List<ProValue> fetchMergedRecords() {
        List<Vehicle> vehicles = AvaCarDatabase.getInstance().getNotificationDao().findAll();
        List<ProValue> arrayList = new LinkedList<>();
        for (Vehicle localRecord : vehicles) {
            Vehicle cachedVehicle = VehicleDao2.Companion.getInstance().findByVin(localRecord.getVin());
            if (cachedVehicle != null) {
                // Stored values are deleted by the id of the vehicle found through VehicleDao2 by
                // VIN, before the fetch, so they are gone even if the fetch then fails.
                ProValueDao.getInstance().deleteByTrip(cachedVehicle.getId());
            }
            List<ProValue> records = fetchCarRecords(localRecord);
            List<ProValue> dummyForVehicle = ProValuesEyecatcher.buildProValues(localRecord);
            if (records != null) {
                for (ProValue proValue : records) {
                    // Server values are tied to the local vehicle id so they match the
                    // placeholders built for the same vehicle.
                    proValue.setVehicleId(localRecord.getId());
                }
                // A placeholder is added only when no server value has the same type. For example,
                // server types A and B with placeholders A, B and C give A and B from the server
                // plus placeholder C.
                for (ProValue dummy : dummyForVehicle) {
                    boolean found = false;
                    for (ProValue record : records) {
                        if (dummy.getType() == record.getType()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        records.add(dummy);
                    }
                }
                arrayList.addAll(records);
            } else {
                arrayList.addAll(dummyForVehicle);
            }

        }
        return arrayList;
    }

    /**
     * A vehicle without a VIN returns null at once, the same result as four failed responses in a
     * row.
     */
    public static List<ProValue> fetchCarRecords(Vehicle localRecord) {
        List<ProValue> arrayList = new LinkedList<ProValue>();
        int i = 0;
        int failCount = 0;
        while (i < 1) {
            if (localRecord.getVin() == null) {
                return null;
            }

            ApiResponse<ResponseBody> carRecords = AvaCarApp.getInstance().getServiceManager().getCarRecords(localRecord.getVin());
            ModelSerializer<ProValue> forClass = ModelSerializer.forClass(ProValue.class);
            if (carRecords.isSuccessful()) {
                i++;
                String readBody = HttpJsonParser.Companion.readBody(carRecords);
                if (forClass != null) {
                    arrayList = forClass.parseList(readBody);
                }
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                return null;
            }
        }
        return arrayList;
    }

    /**
     * Fetches the vehicle's appointments with the shared retry loop, returning null after the
     * fourth failed response in a row.
     */
    public static List<ServiceAppointment> fetchServiceAppointments(Vehicle vehicle) {
        List<ServiceAppointment> arrayList = new LinkedList<ServiceAppointment>();
        int i = 0;
        int failCount = 0;
        while (i < 1) {
            ApiResponse<ResponseBody> appointments = AvaCarApp.getInstance().getServiceManager().getAppointments(vehicle.getVin());
            ModelSerializer<ServiceAppointment> forClass = ModelSerializer.forClass(ServiceAppointment.class);
            if (appointments.isSuccessful()) {
                String readBody = HttpJsonParser.Companion.readBody(appointments);
                if (forClass != null) {
                    arrayList = forClass.parseList(readBody);
                }
            }

            if (appointments.isSuccessful()) {
                i++;
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                return null;
            }
            VwcLogger.debug(logTag,"get tips failed; Retry Same:");
        }
        return arrayList;
    }

    /**
     * Loads the trip's points 300 per page and returns them sorted by timestamp. This loop has no
     * retries: a missing vehicle or any empty page body returns null, even if earlier pages were
     * read.
     */
    public static List<SmoothDriveMeasurement> fetchTripPoints(Trip pair) {
        List<SmoothDriveMeasurement> arrayList = new LinkedList<>();
        Vehicle vehicleRecord = AvaCarDatabase.getInstance().getNotificationDao().findById(pair.getVehicleId());
        ModelSerializer<SmoothDriveMeasurement> forClass = ModelSerializer.forClass(SmoothDriveMeasurement.class);
        boolean failed = false;
        int pageNo = 0;
        int pageCount = 1;
        while (pageNo < pageCount) {
            if (vehicleRecord == null) {
                failed = true;
                break;
            }
            String vin = vehicleRecord.getVin();
            // A stored vehicle with a null VIN makes this throw NullPointerException instead of
            // returning null.
            Objects.requireNonNull(vin);
            ApiResponse<ResponseBody> response = AvaCarApp.getInstance().getServiceManager().
                    getTripPointsPage(vin, pair.getServerId(), pageNo, 300);
            String body = HttpJsonParser.Companion.readBody(response);
            if (TextUtils.isEmpty(body)) {
                failed = true;
                break;
            }
            try {
                JSONObject jSONObject = new JSONObject(body);
                if (jSONObject.has("totalPages")) {
                    pageCount = jSONObject.getInt("totalPages");
                    if (forClass != null) {
                        arrayList.addAll(forClass.parseList(body));
                    }
                }
            } catch (JSONException e) {
                VwcLogger.warn(logTag, "JSON Object creating failed", e);
            }
            // The page counter advances even when a page cannot be parsed, so that page's points
            // are left out and the loop still ends.
            pageNo++;
        }



        // Sorting runs even on failure, but a failed load returns null anyway.
        arrayList.sort(((o1, o2) -> compareTripPoints(o1, o2)));

        return failed ? null : arrayList;
    }

    private static int compareTripPoints(final SmoothDriveMeasurement p1, final SmoothDriveMeasurement p2) {
        return Long.compare(p1.getTimestamp(), p2.getTimestamp());
    }

    /**
     * Loads fuel stops 50 per page and returns them sorted by timestamp, or null after four failed
     * responses in a row.
     */
    public static List<RefuellingStop> fetchFuelStops(Vehicle vehicle) {
        List<RefuellingStop> arrayList = new LinkedList<RefuellingStop>();
        int pageCount = 1;
        int pageNo = 0;
        int failCount = 0;
        while (pageNo < pageCount) {
            ApiResponse<ResponseBody> fuelStops = AvaCarApp.getInstance().getServiceManager().getFuelStopsPage(vehicle.getVin(), pageNo, 50);
            ModelSerializer<RefuellingStop> forClass = ModelSerializer.forClass(RefuellingStop.class);
            if (fuelStops.isSuccessful()) {
                String readBody = HttpJsonParser.Companion.readBody(fuelStops);
                if (!TextUtils.isEmpty(readBody)) {
                    try {
                        // The page count is updated from every successful page; a page without
                        // "totalPages" keeps the previous count.
                        pageCount = new JSONObject(readBody).getInt("totalPages");
                    } catch (JSONException e) {
                        VwcLogger.trace(logTag,"getFuelStops Exception" + e);
                    }
                }
                if (forClass != null) {
                    // The same paged body is handed to parseList, so the serializer has to find
                    // the stops inside the page object.
                    arrayList.addAll(forClass.parseList(readBody));
                }
            }
            if (fuelStops.isSuccessful()) {
                pageNo++;
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                return null;
            }
        }

        arrayList.sort((o1, o2) -> compareFuelStops(o1, o2));

        return arrayList;
    }

    private static int compareFuelStops(final RefuellingStop stop1, final RefuellingStop stop2) {
        return Long.compare(stop1.getTimestamp(), stop2.getTimestamp());
    }

    /**
     * Same paging as fetchFuelStops, but the challenges keep server order because no sort is
     * applied.
     */
    public static List<Challenge> fetchChallenges() {
        List<Challenge> arrayList = new LinkedList<>();
        int pageCount = 1;
        int pageNo = 0;
        int failCount = 0;
        while (pageNo < pageCount) {
            ApiResponse<ResponseBody> allChallenges = AvaCarApp.getInstance().getServiceManager().getChallengesPage(pageNo, 50);
            ModelSerializer<Challenge> modelSerializer = ModelSerializer.forClass(Challenge.class);
            if (allChallenges.isSuccessful()) {
                String body = HttpJsonParser.Companion.readBody(allChallenges);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        pageCount = new JSONObject(body).getInt("totalPages");
                    } catch (JSONException e) {
                        VwcLogger.trace(logTag, "getAllChallenges Exception" + e);
                    }
                }
                if (modelSerializer != null) {
                    arrayList.addAll(modelSerializer.parseList(body));
                }
            }
            if (allChallenges.isSuccessful()) {
                pageNo++;
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                arrayList = null;
                break;
            }
            VwcLogger.debug(logTag,"get Challenges failed; Retry Same:true");
        }
        return arrayList;
    }

    /**
     * Loads achievements 50 per page and returns them sorted by timestamp, or null after four
     * failed responses in a row.
     */
    public static List<Achievement> fetchAchievements() {
        ModelSerializer<Achievement> modelSerializer = ModelSerializer.forClass(Achievement.class);
        List<Achievement> arrayList = new LinkedList<>();
        int pageCount = 1;
        int pageNo = 0;
        int failCount = 0;
        while (pageNo < pageCount) {
            ApiResponse<ResponseBody> achievementsPage = AvaCarApp.getInstance().getServiceManager().getAchievementsPage(pageNo, 50);
            // A successful response without a body adds nothing, but the page counter still
            // advances below.
            if (achievementsPage.isSuccessful() && achievementsPage.getBody() != null) {
                String readBody = HttpJsonParser.Companion.readBody(achievementsPage);
                if (!TextUtils.isEmpty(readBody)) {
                    try {
                        pageCount = new JSONObject(readBody).getInt("totalPages");
                    } catch (JSONException e) {
                        VwcLogger.trace(logTag,"getAchievements Exception" + e);
                    }
                }
                if (modelSerializer != null) {
                    arrayList.addAll(modelSerializer.parseList(readBody));
                }
            }

            if (achievementsPage.isSuccessful()) {
                pageNo++;
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                return null;
            }
            VwcLogger.debug(logTag,"get Achievements failed; Retry Same:true");
        }

        arrayList.sort((o1, o2) -> compareAchievements(o1, o2));

        return arrayList;
    }

    private static int compareAchievements(final Achievement achi1, final Achievement achi2) {
        return Long.compare(achi1.getTimestamp(), achi2.getTimestamp());
    }

    public static boolean deleteAttachment(long id, String vin) {
        return AvaCarApp.getInstance().getServiceManager().deleteFile(vin, id).isSuccessful();
    }

    public static boolean deleteVehicle(String vin) {
        return AvaCarApp.getInstance().getServiceManager().deleteVehicle(vin).isSuccessful();
    }

    public static boolean deleteServiceAppointmentImage(long appointmentId, long imageId, String vin) {
        return AvaCarApp.getInstance().getServiceManager().deleteServiceImage(vin, appointmentId, imageId).isSuccessful();
    }

    /**
     * Decodes the bytes as an image, re-encodes them into the shared cache file "tmp.jpg", uploads
     * that file to attachmentURL and returns the reply's "attachmentId", or -1.
     */
    public static long uploadAttachmentBytes(String attachmentURL, byte[] attachmentData) {
        File tempFile = new File(AvaCarApp.getInstance().getApplicationContext().getCacheDir(), "tmp.jpg");
        try {
            // createNewFile returns false when the file already exists; that is only logged,
            // because FileOutputStream truncates it before writing.
            if (!tempFile.createNewFile()) {
                VwcLogger.info(logTag,String.format("File \"%s\" wasn't created", new Object[]{tempFile.getName()}));
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                // attachmentData must decode as an image. BitmapFactory returns null for data it
                // cannot decode, and then nothing is uploaded. The bitmap is re-encoded as JPEG at
                // quality 100.
                Bitmap decodeByteArray = BitmapFactory.decodeByteArray(attachmentData, 0, attachmentData.length);
                if (decodeByteArray == null) {
                    return -1;
                }
                decodeByteArray.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            VwcLogger.error(logTag,"File does not exist", e);
        } catch (IOException e) {
            VwcLogger.error(logTag,"Problem with i/o", e);
        }
        // Reached after a file error as well; the upload then sends whatever the cache file holds.
        return parseLongFromResponse(AvaCarApp.getInstance().getServiceManager().uploadAttachment(tempFile, attachmentURL), "attachmentId");
    }

    /**
     * Downloads the image bytes, writes them to the shared cache file "tmp.jpg" and reads them
     * back through BitmapUtils. Missing bodies are retried up to four times in a row, then null is
     * returned.
     */
    public static byte[] downloadImageBytes(String str, long j) {
        int i = 0;
        int failCount = 0;
        while (i < 1) {
            ApiResponse<ResponseBody> imageBytes = AvaCarApp.getInstance().getServiceManager().getImageBytes(str, j);
            if (imageBytes.getBody() != null) {
                i++;
                File tempFile = new File(AvaCarApp.getInstance().getApplicationContext().getCacheDir(), "tmp.jpg");
                if (tempFile.exists() && !tempFile.delete()) {
                    VwcLogger.info(logTag,String.format("File \"%s\" wasn't created", new Object[]{tempFile.getName()}));
                }
                try {
                    if (!tempFile.createNewFile()) {
                        VwcLogger.info(logTag,String.format("File \"%s\" does not exist", new Object[]{tempFile.getName()}));
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                        fileOutputStream.write(imageBytes.getBody().bytes());
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    return BitmapUtils.readBytes(tempFile);
                } catch (FileNotFoundException e) {
                    VwcLogger.error(logTag,"File does not exist", e);
                } catch (IOException e) {
                    VwcLogger.error(logTag,"Problem with i/o", e);
                }
                // After a file error i is already 1, so the loop ends and the method returns null
                // without another download.
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                break;
            }
        }
        return null;
    }

    /**
     * carDocument's title must hold a local file path, as set by the download helpers, and the
     * vehicle must have a VIN, or requireNonNull throws. Returns the reply's "id", or -1.
     */
    public static long uploadFileAndGetId(long j, CarDocument carDocument, Vehicle vehicle) {
        File file = new File(carDocument.getTitle());
        String vin = vehicle.getVin();
        Objects.requireNonNull(vin);
        return parseLongFromResponse(AvaCarApp.getInstance().getServiceManager().uploadFile(file, vin, j), "id");
    }

    private static long parseLongFromResponse(ApiResponse<ResponseBody> response, String key) {
        return parseLongField(HttpJsonParser.Companion.readBody(response), key);
    }

    /**
     * Like uploadFileAndGetId, but also sends the document's updatedAt time with the file.
     */
    public static long uploadFileWithVersion(long j, CarDocument carDocument, Vehicle vehicle) {
        File file = new File(carDocument.getTitle());
        long updatedAt = carDocument.getUpdatedAt();
        String vin = vehicle.getVin();
        Objects.requireNonNull(vin);
        return parseLongFromResponse(AvaCarApp.getInstance().getServiceManager().uploadFileVersioned(file, updatedAt, vin, j), "id");
    }

    /**
     * Returns the raw status body for the vehicle, or "" when it has no VIN.
     */
    public static String fetchCarStatus(Vehicle carRecord) {
        if (carRecord.getVin() != null) {
            return HttpJsonParser.Companion.readBody(AvaCarApp.getInstance().getServiceManager().getCarStatus(carRecord.getVin()));
        }
        return "";
    }

    public static boolean updateTripStatus(long tripId, long attachmentId, String tagString) {
        return AvaCarApp.getInstance().getServiceManager().updateTripStatus(tagString, tripId, attachmentId).isSuccessful();
    }

    /**
     * Posts the serialized vehicle and returns the server's reply body. Returns null if
     * serialization yields null, and "" if no serializer exists or the vehicle has no VIN.
     */
    public static String fetchCarDetailsJson(Vehicle carRecord) {
        ModelSerializer<Vehicle> forClass = ModelSerializer.forClass(Vehicle.class);
        if (forClass != null) {
            String json = forClass.toJson(carRecord);
            if (json == null) {
                return null;
            }
            if (carRecord.getVin() != null) {
                return HttpJsonParser.Companion.readBody(AvaCarApp.getInstance().getServiceManager().postVehicle(carRecord.getVin(), json));
            }
        }
        return "";
    }



    /**
     * Loads all vehicles with the shared retry loop, returning null after the fourth failed
     * response in a row.
     */
    public static List<Vehicle> fetchAllCars() {
        ModelSerializer<Vehicle> modelSerializer = ModelSerializer.forClass(Vehicle.class);
        List<Vehicle> arrayList = new LinkedList<Vehicle>();
        int i = 0;
        int failCount = 0;
        while (i < 1) {
            ApiResponse<ResponseBody> successful = AvaCarApp.getInstance().getServiceManager().getAllVehicles();
            String body = HttpJsonParser.Companion.readBody(successful);
            // The body is parsed whenever it is non-empty, before the status is checked, so the
            // list is replaced by the latest non-empty body even on a failed attempt.
            if (modelSerializer != null && !TextUtils.isEmpty(body)) {
                arrayList = modelSerializer.parseList(body);
            }

            if (successful.isSuccessful()) {
                i++;
                failCount = 0;
                continue;
            }
            if (++failCount > 3) {
                return null;
            }
            VwcLogger.debug(logTag,"get tips failed; Retry Same:");
        }
        return arrayList;
    }

}
