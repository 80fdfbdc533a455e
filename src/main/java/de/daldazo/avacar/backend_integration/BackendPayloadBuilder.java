package de.daldazo.avacar.backend_integration;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import app.core.PersistedItem;
import app.core.UnitFormatter;
import app.core.VwcLogger;
import app.core.SmoothDriveMeasurement;
import app.core.CachedRecord;
import app.core.SupportRequest;
import app.core.DongleConnectionManager;
import app.core.ServiceController;
import app.core.AccessibilityHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendPayloadBuilder {

    private static BackendPayloadBuilder instance = null;


    private BackendPayloadBuilder() {
    }

    /**
     * Gets the Singleton instance.
     *
     * @return
     */
    public static BackendPayloadBuilder getInstance() {
        // The instance is created lazily on the first call.
        if (instance == null) {
            instance = new BackendPayloadBuilder();
        }

        return instance;
    }

    /**
     * Puts a string to the JSONObject and guards against null.
     *
     * @param object
     * @param key
     * @param value
     */
    private void putStringOrEmpty(JSONObject object, String key, String value) throws JSONException {
        // Null becomes "" so the key is always present; org.json put with a null value would
        // remove the key instead.
        object.put(key, (value == null) ? "" : value);
    }

    /**
     * Puts a double to the JSONObject and guards against negative numbers.
     *
     * @param object
     * @param key
     * @param value
     */
    private void putNonNegativeDouble(JSONObject object, String key, double value) throws JSONException {
        // Negatives and NaN fail the test and are sent as 0, so -3.5 becomes 0.0. Infinity passes
        // the test, and org.json rejects it with JSONException.
        if (value >= 0d) {
            object.put(key, value);
        } else {
            object.put(key, 0d);
        }
    }

    /**
     * Puts a long to the JSONObject and guards against negative numbers.
     *
     * @param object
     * @param key
     * @param value
     */
    private void putNonNegativeLong(JSONObject object, String key, long value) throws JSONException {
        // Int arguments from callers are widened to long; negatives are sent as 0.
        if (value >= 0) {
            object.put(key, value);
        } else {
            object.put(key, 0);
        }
    }

    /**
     * Builds a poll data object as JSONObject.
     *
     * @param instantaneousValuePerMileage
     * @param odometer
     * @param tankFuelAmount
     * @param recordedAt
     * @param totalDayMileage
     * @param averageValuePerMileage
     * @param latitude
     * @param longitude
     * @param vehicleIdentificationNumber
     * @param gpsStatus
     * @param adapterId
     * @param oilChangeMileage
     * @param oilChangeInterval
     * @param nextServiceMilage
     * @param nextServiceTime
     * @return
     */
    public JSONObject buildPollDataObject(double instantaneousValuePerMileage, double odometer, double tankFuelAmount, double recordedAt, double totalDayMileage, double averageValuePerMileage, double latitude, double longitude, String vehicleIdentificationNumber, String gpsStatus, String adapterId, double oilChangeMileage, int oilChangeInterval, double nextServiceMilage, int nextServiceTime) throws JSONException {
        // create the own pollData object
        JSONObject pollData = new JSONObject();

        // instantaneousValuePerMileage
        this.putNonNegativeDouble(pollData, "instantaneousValuePerMileage", instantaneousValuePerMileage);

        // instantaneousValuePerMileageUnit - string
        this.putStringOrEmpty(pollData, "instantaneousValuePerMileageUnit", "l/100 km");

        // odometer
        this.putNonNegativeDouble(pollData, "odometer", odometer);

        // odometerUnit - string
        this.putStringOrEmpty(pollData, "odometerUnit", "km");

        // tankFuelAmount
        this.putNonNegativeDouble(pollData, "tankFuelAmount", tankFuelAmount);

        // tankFuelAmountUnit - string
        this.putStringOrEmpty(pollData, "tankFuelAmountUnit", "l");

        // recordedAt - time
        this.putNonNegativeDouble(pollData, "recordedAt", recordedAt);

        // totalDayMileage
        this.putNonNegativeDouble(pollData, "totalDayMileage", totalDayMileage);

        // tripMileageUnit - string
        this.putStringOrEmpty(pollData, "tripMileageUnit", "km");

        // averageValuePerMileage
        this.putNonNegativeDouble(pollData, "averageValuePerMileage", averageValuePerMileage);

        // averageValuePerMileageUnit - string
        this.putStringOrEmpty(pollData, "averageValuePerMileageUnit", "l/100 km");

        // gpsLocation
        JSONObject gpsLocation = new JSONObject();
        // --latitude - double
        gpsLocation.put("latitude", latitude);
        // --longitude - double
        gpsLocation.put("longitude", longitude);
        // gpsLocation
        pollData.put("gpsLocation", gpsLocation);

        // vehicleIdentificationNumber - string (17)
        this.putStringOrEmpty(pollData, "vehicleIdentificationNumber", !TextUtils.isEmpty(vehicleIdentificationNumber) ? vehicleIdentificationNumber : "unknownvin1234567");

        // gpsStatus
        this.putStringOrEmpty(pollData, "gpsStatus", gpsStatus);

        // adapterId - string
        this.putStringOrEmpty(pollData, "adapterId", ((adapterId == null) || (adapterId.length() == 0)) ? "unknownAdapter" : adapterId);

        // oilChangeMileage
        this.putNonNegativeDouble(pollData, "oilChangeMileage", oilChangeMileage);

        // oilChangeMileageUnit - string
        this.putStringOrEmpty(pollData, "oilChangeMileageUnit", "km");

        // oilChangeInterval - int
        this.putNonNegativeLong(pollData, "oilChangeInterval", oilChangeInterval);

        // oilChangeIntervalUnit - string
        this.putStringOrEmpty(pollData, "oilChangeIntervalUnit", "Days");

        // nextServiceMilage
        this.putNonNegativeDouble(pollData, "nextServiceMilage", nextServiceMilage);

        // nextServiceMilageUnit - string
        this.putStringOrEmpty(pollData, "nextServiceMilageUnit", "km");

        // nextServiceTime - int
        this.putNonNegativeLong(pollData, "nextServiceTime", nextServiceTime);

        // nextServiceTimeUnit - string
        this.putStringOrEmpty(pollData, "nextServiceTimeUnit", "Days");

        // Distances go out in km, volumes in litres, consumption in l/100 km and intervals in
        // days. Latitude and longitude skip the non-negative guard because negative coordinates
        // are valid. An empty VIN or adapter id is replaced by a fixed placeholder.
        return pollData;
    }

    /**
     * Builds the poll request (for dashboard indicators) as json string.
     *
     * @param vehicle
     * @param targetIndicatorKey
     * @param notes
     * @param useHelp
     * @param servicePartnerId
     * @return
     */
    public String buildPollRequest(Vehicle vehicle, String targetIndicatorKey, String notes, boolean useHelp, String servicePartnerId) throws JSONException {
        // create the own pollData object
        JSONObject pollData = buildPollData(vehicle);

        // create the top section
        JSONObject data = new JSONObject();

        // add the poll data
        data.put("pollData", pollData);

        // create the indicators section
        JSONObject dashboardIndicators = new JSONObject();
        // targetIndicatorKey must be non-null. The flag is sent as the string "true" or "false",
        // not as a JSON boolean.
        this.putStringOrEmpty(dashboardIndicators, targetIndicatorKey.toLowerCase(), useHelp ? "true" : "false");
        data.put("dashboardIndicators", dashboardIndicators);

        // add the service partner id
        data.put("customServicePartnerId", servicePartnerId);

        // add the notes if available
        if (AccessibilityHelper.hasText(notes)) {
            // A null servicePartnerId above drops its key, since put with null removes it. Notes
            // without text leave customMessage out.
            data.put("customMessage", notes);
        }

        // return
        return data.toString();
    }

    /**
     * Builds a poll data object.
     *
     * @param vehicle
     * @return
     */
    private JSONObject buildPollData(Vehicle vehicle) throws JSONException {
        // values
        double instantaneousValuePerMileage = 0;
        double odometer = 0;
        double tankFuelAmount = 0;
        // Epoch milliseconds stored as a double; both branches below assign it again.
        double recordedAt = new Date().getTime();
        double totalDayMileage = 0;
        double averageValuePerMileage = 0;
        double latitude = 0;
        double longitude = 0;
        String vehicleIdentificationNumber = null;
        String gpsStatus;
        String adapterId = "unknownAdapter";
        // Remaining oil, service distance and service time values below zero are clamped to 0
        // before sending.
        double oilChangeMileage = vehicle.getOilChangeDistanceLeft() > 0 ? vehicle.getOilChangeDistanceLeft() : 0;
        int oilChangeInterval = vehicle.getOilChangeRemaining() > 0 ? (int) vehicle.getOilChangeRemaining() : 0;
        double nextServiceMilage = vehicle.getRemainingServiceDistance() > 0 ? vehicle.getRemainingServiceDistance() : 0;
        int nextServiceTime = vehicle.getRemainingServiceTime() >= 0 ? vehicle.getRemainingServiceTime() : 0;

        // determine the values from bluetooth connection
        if (!DongleConnectionManager.instance.isConnected()) {
            // neutral values ---> null is not allowed
            instantaneousValuePerMileage = 0;
            odometer = vehicle.getOdometerValue() > 0 ? vehicle.getOdometerValue() : 0;
            tankFuelAmount = 0;
            vehicleIdentificationNumber = vehicle.getVin();
            recordedAt = new Date().getTime();
            // Without an adapter connection the GPS status is the string "1" and the position
            // stays at 0,0.
            gpsStatus = 1 + "";
            adapterId = "unknownAdapter";
        } else {
            // get the tracker instance
            ServiceController tracker = ServiceController.instance;

            // get the latest GPS location
            Location location = tracker.getLastLocation();
            // A null location leaves latitude and longitude at 0.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            // gps status
            gpsStatus = tracker.getTrackingStatus() + "";
            // The adapter id is the dongle's friendly name, or the text "No dongle used." when
            // there is none.
            PersistedItem dongle = AvaCarDatabase.getInstance().getEventDao().getFirst();
            if (dongle != null) {
                adapterId = dongle.getValue();
            } else {
                adapterId = "No dongle used.";
            }

            // get the trip
            Trip trip = AvaCarDatabase.getInstance().getAssetDao().findActiveTrip(vehicle);
            // With no current trip the last trip is used; with neither, consumption is sent as 0.
            if (trip == null) {
                trip = AvaCarDatabase.getInstance().getAssetDao().findLastTrip(vehicle);
            }

            // instantaneous value per mileage from the trip
            instantaneousValuePerMileage = trip != null ? trip.getAverageFuelUse() : 0;

            // values, calculate them
            odometer = vehicle.getOdometerValue() > 0 ? vehicle.getOdometerValue() : 0;
            tankFuelAmount = vehicle.getFuelValue();
            if (trip != null) {
                totalDayMileage = trip.getTripLength();
            }
            averageValuePerMileage = vehicle.getAverageFuelConsumption();
            vehicleIdentificationNumber = vehicle.getVin();
            recordedAt = new Date().getTime();
        }

        // create the own pollData object
        return buildPollDataObject(instantaneousValuePerMileage, odometer, tankFuelAmount, recordedAt, totalDayMileage, averageValuePerMileage, latitude, longitude, vehicleIdentificationNumber, gpsStatus, adapterId, oilChangeMileage, oilChangeInterval, nextServiceMilage, nextServiceTime);
    }

    /**
     * Returns the boolean record.
     *
     * @param vehicle
     * @param attributeKey
     * @param attributeValue
     * @return
     */
    public JSONObject buildBooleanAttributeRecord(Vehicle vehicle, String attributeKey, int attributeValue) {
        // Returns null when the header cannot be built and when JSON building fails. The trigger
        // flag is 1 here; attributeValue is 0 for false and 1 for true.
        try {
            // build the header
            JSONObject result = buildRecordHeader(vehicle, 1);
            if (result != null) {
                // type of the value
                result.put("attribute", attributeKey);

                // value as int, 0 = false, 1 = true
                result.put("attributeValue", attributeValue);

                // its a bool
                result.put("attributeUnit", "bool");
            }

            // return
            return result;
        } catch (JSONException e) {
            VwcLogger.logThrowable(e);
        }
        return null;
    }

    /**
     * Builds the record header.
     *
     * @param vehicle
     * @return
     */
    public JSONObject buildRecordHeader(Vehicle vehicle, int triggerFlag) throws JSONException {
        // sanity check
        if (vehicle.getVin() == null || vehicle.getVin().equals("") || vehicle.getVin().length() < 12) {
            // A null, empty or shorter than 12 characters VIN yields no header. vid needs the
            // first 11 characters.
            return null;
        }

        // create the hash object
        MessageDigest digest = null;
        try {
            // Every Java platform must support SHA-256, so the catch branch is not expected to
            // run.
            digest = java.security.MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            VwcLogger.trace(BackendPayloadBuilder.class.getSimpleName(), "The hashing algorithm SHA-256 cannot be loaded.");
        }

        // sanity check
        if (digest == null)
            return null;

        // build the header
        JSONObject result = new JSONObject();
        // vin
        String vin = vehicle.getVin();
        // The full VIN is never sent; vin is an empty string and vid carries only the first 11
        // characters.
        result.put("vin", "");
        // vid
        result.put("vid", vin.substring(0, 11));
        // dongle id
        digest.reset();

        // dongle id
        PersistedItem dongle = AvaCarDatabase.getInstance().getEventDao().getFirst();
        // has a dongle a name
        if (dongle != null) {
            // The reset before and after keeps other input out of this digest. dongleId is the hex
            // SHA-256 of the friendly name, so the name itself is not sent.
            digest.update(dongle.getValue().getBytes());
            result.put("dongleId", UnitFormatter.toHex(digest.digest()));
        } else
            result.put("dongleId", "unknown");
        digest.reset();

        // app version
        try {
            // If the app's own package cannot be found, appVersion falls back to "unknown".
            String version =
                    AvaCarApp.getInstance().getPackageManager().getPackageInfo(AvaCarApp.getInstance().getPackageName(), 0)
                            .versionName;
            result.put("appVersion", version);
        } catch (PackageManager.NameNotFoundException e) {
            // use unknown version
            VwcLogger.trace(BackendPayloadBuilder.class.getSimpleName(), "App Version could not be loaded.");
            result.put("appVersion", "unknown");
        }

        // app code
        result.put("appCountryCode", AvaCarApp.getChosenCountry().getIsoCode());

        // preferred dealer - add now information to the request
        String prefDealer = vehicle.getFavouriteServicePartnerId();
        // prefDealer must be non-null; an empty id is sent as "not chosen".
        result.put("preferredDealerId", prefDealer.equals("") ? "not chosen" : prefDealer);

        // trigger flag
        result.put("triggerFlag", triggerFlag);

        // recorded at
        result.put("recordedAt", System.currentTimeMillis());

        // return
        return result;
    }

    /**
     * Builds an odometer record.
     *
     * @return
     * @throws JSONException
     */
    public String buildOdometerRecord(Vehicle vehicle, int triggerFlag) throws JSONException {
        // build the header
        JSONObject result = buildRecordHeader(vehicle, triggerFlag);
        if (result != null) {
            // create the sub object
            // type of the value
            result.put("attribute", "odometer");

            // unit of the value
            result.put("attributeUnit", "km");

            // odometer
            result.put("attributeValue", vehicle.getOdometerValue() < 0 ? 0 : vehicle.getOdometerValue());

            // return the record
            return result.toString();
        }
        // Returns null when the header cannot be built, for example when the VIN is too short.
        return null;
    }

    /**
     * Builds the ServiceLead record.
     *
     * @return
     */
    public String buildServiceLeadRecord(Vehicle vehicle) {
        // check which record to send
        JSONObject result = null;
        // oil type
        if (vehicle.getAutomaticServiceLeadOil() && vehicle.getAutomaticServiceLeadInspection()) {
            // Both flags send "both" 1, oil alone sends "oil" 1, neither sends "both" 0, and
            // inspection alone sends "inspection" 1.
            result = buildBooleanAttributeRecord(vehicle, "automaticServiceLead.both", 1);
        } else if (vehicle.getAutomaticServiceLeadOil())
            result = buildBooleanAttributeRecord(vehicle, "automaticServiceLead.oil", 1);
        else if (!vehicle.getAutomaticServiceLeadInspection())
            result = buildBooleanAttributeRecord(vehicle, "automaticServiceLead.both", 0);
        else
            result = buildBooleanAttributeRecord(vehicle, "automaticServiceLead.inspection", 1);

        if (result != null) {
            return result.toString();
        }
        return null;
    }

    /**
     * Builds the support ticket record.
     *
     * @return
     */
    public String buildSupportTicketJson(SupportRequest request) throws JSONException {
        // create the object
        JSONObject result = new JSONObject();

        // country
        result.put("country", request.getTenantCountry());
        // tenant
        result.put("tenant", request.getTenantCode());
        // vin
        result.put("vin", request.getVin());
        // mqb flag
        if ("MQB".equals(request.getLabelledValue())) {
            // mqbFlag is set only for the labels "MQB" (true) and "PQ" (false); any other label
            // leaves the key out.
            result.put("mqbFlag", true);
        } else if ("PQ".equals(request.getLabelledValue())) {
            result.put("mqbFlag", false);
        }
        // ticket text
        result.put("ticketText", request.getTicketText());
        // app version
        result.put("appVersion", request.getAppVersion());

        // serial number
        result.put("appSerNo", request.getDataplugSerialNumber());
        // dongle firmware
        result.put("dongleFirmware", request.getDataplugFirmware());
        // database version
        result.put("dongleVersionMappingTable", request.getDataplugDatabaseVersion());

        // phone model
        result.put("phoneModel", request.getSmartphoneModel() + " (" + Build.HARDWARE + ")");
        // os name
        result.put("phoneOS", request.getOsName());
        // os version
        result.put("phoneOSVersion", request.getOsVersion());

        // return the record
        return result.toString();
    }

    /**
     * Joins all data lines to a json string.
     *
     * @param records
     * @return
     */
    String joinDataJson(List<String> records) {
        // Records are pasted in verbatim, so each must already be valid JSON text. For example,
        // {"x":1} and {"y":2} give { "data" : [ {"x":1}, {"y":2} ]  }. An empty list gives an
        // empty array.
        StringBuilder builder = new StringBuilder();

        // build info section
        builder.append("{ \"data\" : [ ");
        for (int i = 0; i < records.size(); i++) {
            // add the record
            builder.append(records.get(i));

            // add a comma if needed
            if (i < records.size() - 1) {
                builder.append(", ");
            }
        }
        builder.append(" ] ").append(" } ");

        // return the content
        return builder.toString();
    }

    /**
     * Builds a settings json for service lead backup.
     *
     * @param settings
     * @return
     */
    public static String buildSettingsJson(List<CachedRecord> settings) {
        // A setting that fails to serialize is logged and skipped, and the rest are still sent.
        // setting_enabled is true only for "true" in any case; null or any other text gives false.
        JSONArray array = new JSONArray();
        for (CachedRecord setting : settings) {
            try {
                // create the object
                JSONObject obj = new JSONObject();

                // name
                obj.put("setting_name", setting.getTitle());

                // enabled
                obj.put("setting_enabled", Boolean.parseBoolean(setting.getSubtitle()));

                // write to array
                array.put(obj);
            } catch (JSONException e) {
                VwcLogger.logThrowable(e);
            }
        }

        // wrap into JSONObject
        JSONObject content = new JSONObject();
        try {
            content.put("settings", array);
        } catch (JSONException e) {
            VwcLogger.logThrowable(e);
        }

        // return it as string
        return content.toString();
    }

    /**
     * Build a list containing locations as json.
     *
     * @return
     */
    public static String buildLocationsJson(List<SmoothDriveMeasurement> measurements) {
        // create the array
        JSONArray array = new JSONArray();

        // iterate
        for (SmoothDriveMeasurement measurement : measurements) {
            // A measurement that org.json rejects, such as one with NaN coordinates, is logged and
            // left out of the array.
            try {
                // create the object
                JSONObject obj = new JSONObject();

                // latitude
                obj.put("latitude", measurement.getLatitude());

                // longitude
                obj.put("longitude", measurement.getLongitude());

                // write to array
                array.put(obj);
            } catch (JSONException e) {
                VwcLogger.logThrowable(e);
            }
        }

        // return it as string
        return array.toString();
    }

}
