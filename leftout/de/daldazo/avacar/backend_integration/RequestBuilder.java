/*
 * Builds JSON request bodies, as strings or JSONObjects, for GPS tracks, settings lists, odometer
 * records, alerts and support tickets. For an alert, buildAlertRequest calls buildPollData.
 * buildPollData gathers vehicle values and, while the dongle is connected, the adapter id,
 * location and a trip, then passes them to buildVehicleData. buildVehicleData writes them with
 * fixed units through putDouble, putLong and putString, which turn negative numbers into zero and
 * null strings into empty strings. joinDataArray wraps already-serialized entries in a data array.
 * The two static converters need no instance; the other methods are reached through the lazily
 * created object from getInstance.
 */
package de.daldazo.avacar.backend_integration;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import app.core.DongleConnectionManager;
import app.core.AppLog;
import app.core.CachedRecord;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.LocationTracker;
import app.core.UnitFormatter;
import app.core.PersistedItem;
import app.core.RoutePoint;
import app.core.SupportRequest;
import app.core.TextHelper;
import de.daldazo.avacar.model.car.Trip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

    /**
     * Instance of the class.
     */
    private static RequestBuilder instance;

    /**
     * Private constructor; use {@link #getInstance()}.
     */
    private RequestBuilder() {
    }

    /**
     * Each point becomes an object with latitude and longitude. If a put throws (org.json rejects
     * NaN and infinite doubles), that point is logged and left out, so the array can be shorter
     * than the input list. An empty list yields "[]".
     */
    public static String gpsTrackToJson(List<RoutePoint> gpsCoordinates) {
        JSONArray track = new JSONArray();
        for(RoutePoint rp : gpsCoordinates) {
            try {
                JSONObject coordinates = new JSONObject();
                coordinates.put("latitude", rp.getLatitude());
                coordinates.put("longitude", rp.getLongitude());
                track.put(coordinates);
            } catch (JSONException e) {
                AppLog.logException(e);
            }
        }
        return track.toString();
    }
    
    /**
     * Returns {"settings":[...]} with one entry per record: the title becomes setting_name and the
     * parsed subtitle becomes setting_enabled. Boolean.parseBoolean gives true only for "true" in
     * any letter case, so a null subtitle or one such as "yes" is sent as false.
     */
    public static String settingsToJson(List<CachedRecord> settings) {
        JSONArray settingsArray = new JSONArray();
        for(CachedRecord r : settings) {
            JSONObject settingsObject = new JSONObject();
            try {
                settingsObject.put("setting_name", r.getTitle());
                settingsObject.put("setting_enabled", Boolean.parseBoolean(r.getSubtitle()));
                settingsArray.put(settingsObject);
            } catch (JSONException e) {
                AppLog.logException(e);
            }
        }
        
        JSONObject array = new JSONObject();
        try {
            array.put("settings", settingsArray);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
        
        return array.toString();
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RequestBuilder getInstance() {
        if (instance == null) {
            instance = new RequestBuilder();
        }
        return instance;
    }

    /**
     * Collects the values that buildVehicleData serializes. Each getter is clamped so non-positive
     * values become 0, except getChargeDelta, which keeps 0 itself. For example, a getAltitude()
     * of 12.7 gives an oilChangeInterval of 12 by truncation, and -3 gives 0.
     */
    private JSONObject buildPollData(Vehicle vehicleData) throws JSONException {
        int oilChangeInterval = vehicleData.getAltitude() > 0 ? (int) vehicleData.getAltitude() : 0;
        double oilChangeMileage = vehicleData.getLatitude() > 0 ? (double) vehicleData.getLatitude() : 0;
        int nextServiceTime = vehicleData.getChargeDelta() >= 0 ? vehicleData.getChargeDelta() : 0;
        double nextServiceMileage = vehicleData.getTripDistance() > 0 ? (double) vehicleData.getTripDistance() : 0;
        
        // These defaults are sent when no dongle is connected: coordinates 0/0, gpsStatus 1, and
        // maxSpeed and volumeOfCombustion of 0. totalDayMileage and averageValuePerMileage are not
        // changed below, so they are always sent as 0.
        String adapterId = "unknownAdapter";
        String vehicleIdentificationNumber;
        double latitude = 0;
        double longitude = 0;
        int gpsStatus = 1;
        double maxSpeed = 0.0;
        double odometer = (vehicleData.getRange() > 0 ? vehicleData.getRange() : 0);
        double volumeOfCombustion = 0.0;
        double recordedAt = (new Date()).getTime();
        
        double totalDayMileage = 0;
        double averageValuePerMileage = 0;
        
        
        
        // Location, GPS status, adapter id, trip and fuel rate are read only while connected;
        // otherwise the defaults above go out.
        if (DongleConnectionManager.instance.isConnected()) {
            Location location = LocationTracker.getInstance().getLastLocation();

            // A missing last fix keeps the 0/0 coordinates instead of failing.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            gpsStatus = LocationTracker.getInstance().getLocationStatus();

            PersistedItem dongle = AvaCarDatabase.requireInstance().getEventDao().getFirst();

            // When connected but with no stored item, the adapter id becomes "No dongle used."
            // instead of the unconnected default.
            adapterId = dongle != null ? dongle.getName() : "No dongle used.";

            // Looks up the trip for this vehicle and falls back to the latest one; if both are
            // null, maxSpeed stays 0.
            Trip trip = AvaCarDatabase.requireInstance().getTripDao().findByVehicle(vehicleData);
            if (trip == null) {
                trip = AvaCarDatabase.requireInstance().getTripDao().findLatest(vehicleData);
            }
            maxSpeed = trip != null ? trip.getMaxSpeed() : 0;

            volumeOfCombustion = vehicleData.getFuelRate(); 
            
            
            double totalAverageDayMileage = trip != null ? trip.getScore() : 0;
            vehicleData.getDistanceKm();
        }
        
        // Read whether or not the dongle is connected; buildVehicleData replaces a null or empty
        // name with a placeholder.
        vehicleIdentificationNumber = vehicleData.getName();
        
        return  buildVehicleData(maxSpeed,odometer,volumeOfCombustion,recordedAt,totalDayMileage,averageValuePerMileage,
                latitude,longitude,vehicleIdentificationNumber,gpsStatus+"", adapterId, oilChangeMileage, oilChangeInterval,  nextServiceMileage, nextServiceTime);
    }

    /**
     * Negative values are written as 0.0, and so is NaN, because the comparison is false for it.
     */
    private void putDouble(JSONObject json, String property, double value) throws JSONException {
        if(value >= 0) {
            json.put(property,value);
        } else {
            json.put(property, 0.0);
        }
    }

    /**
     * Clamps whole numbers the same way as putDouble; the int arguments from buildVehicleData are
     * widened to long.
     */
    private void putLong(JSONObject json, String property, long value) throws JSONException {
        if(value >= 0) {
            json.put(property, value);
        } else {
            json.put(property, 0);
        }
    }

    /**
     * A null string is written as "", so the key is always present.
     */
    private void putString(JSONObject json, String property, String value) throws JSONException {
        if (value == null) {
            json.put(property, "");
        } else {
            json.put(property, value);
        }
    }

    /**
     * Concatenates the entries verbatim, so each must already be valid JSON text. Two entries A
     * and B give { "data" : [ A, B ] } (spacing aside), and an empty list gives an empty data
     * array.
     */
    String joinDataArray(List<String> gpsTrackRequests) {
        StringBuilder data = new StringBuilder("{ \"data\" : [ ");
        for (int i = 0; i < gpsTrackRequests.size(); i++) {

            data.append(gpsTrackRequests.get(i));
            // Adds the separator only between entries, never after the last one.
            if (i < gpsTrackRequests.size() - 1) {
                data.append(", ");
            }


        }

        data.append(" ] ").append(" } ");

        return data.toString();
    }

    /**
     * Returns null when the name is null, empty or shorter than 12 characters, or when SHA-256
     * cannot be loaded; otherwise it returns the record as a JSON string.
     */
    public String buildOdometerRecord(Vehicle vehicleData, int type) throws JSONException {
        if (vehicleData.getName() == null || vehicleData.getName().equals("")) {
            return null;
        }

        // This length check guarantees that substring(0, 11) below cannot throw; for example, a
        // 17-character name sends its first 11 characters as vid.
        if (vehicleData.getName().length() < 12) {
            return null;
        }

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            AppLog.warn(RequestBuilder.class.getSimpleName(), "The hashing algorithm SHA-256 cannot be loaded.");
        }

        if (digest != null) {
            JSONObject requestData = new JSONObject();

            final String vin = vehicleData.getName();
            // vin is always sent empty; only the 11-character prefix goes out, as vid.
            requestData.put("vin", "");
            requestData.put("vid", vin.substring(0, 11));

            // The digest is reset before use so that no earlier input is mixed into the dongle
            // hash.
            digest.reset();
            
            String dongle;
            // The stored item's name is hashed with SHA-256 and sent as hex via
            // UnitFormatter.toHex; with no stored item, the id is "unknown".
            PersistedItem dongleItem = AvaCarDatabase.requireInstance().getEventDao().getFirst();
            
            if (dongleItem != null) {
                digest.update(dongleItem.getName().getBytes());
                dongle = UnitFormatter.toHex(digest.digest());
            } else {
                dongle = "unknown";
            }            
            
            requestData.put("dongleId", dongle);
            
            digest.reset();

            try {
                // Reads versionName of this app's own package; if the lookup fails, "unknown" is
                // sent.
                PackageInfo packageInfo = AvaCarApp.getInstance().getPackageManager().getPackageInfo(AvaCarApp.getInstance().getPackageName(), 0);
                String versionName = packageInfo.versionName;
                
                requestData.put("appVersion", versionName);
            } catch (PackageManager.NameNotFoundException e) {
                AppLog.warn(RequestBuilder.class.getSimpleName(), "App Version could not be loaded.");
                requestData.put("appVersion", "unknown");
            }

            requestData.put("appCountryCode", AvaCarApp.getChosenCountry().getIsoCode());
            // getLabel must not return null, since equals is called on it; an empty label is sent
            // as "not chosen".
            String preferredDealerId = vehicleData.getLabel();
            if(preferredDealerId.equals("")) {
                requestData.put("preferredDealerId", "not chosen");
            } else {
                requestData.put("preferredDealerId", preferredDealerId);
            }
            // triggerFlag carries the caller's type unchanged, attributeValue is getRange clamped
            // at 0, and recordedAt is the current time in epoch milliseconds.
            requestData.put("triggerFlag", type);
            requestData.put("attribute", "odometer");
            requestData.put("attributeUnit", "km");
            requestData.put("attributeValue", vehicleData.getRange() < 0 ? 0 : vehicleData.getRange());
            requestData.put("recordedAt", System.currentTimeMillis());

            return requestData.toString();
        }
        return null;
    }

    /**
     * Builds pollData, dashboardIndicators, customServicePartnerId and, optionally, customMessage.
     * The indicator object uses warningText itself as the key, with the string "true" or "false"
     * as the value, e.g. {"Service":"true"}. customMessage is added only when TextHelper.hasText
     * accepts it.
     */
    public String buildAlertRequest(Vehicle vehicleData, String warningText, String customMessage, boolean indicatorActive, String serverPartnerId) throws JSONException {
        JSONObject poll = buildPollData(vehicleData);

        JSONObject alert = new JSONObject();
        alert.put("pollData", poll);
        JSONObject dashBoardIndicators = new JSONObject();
        putString(dashBoardIndicators, warningText, indicatorActive ? "true" : "false");
        alert.put("dashboardIndicators", dashBoardIndicators);
        alert.put("customServicePartnerId", serverPartnerId);
        
        if(TextHelper.hasText(customMessage)) {
            alert.put("customMessage", customMessage);
        }
        
        return alert.toString();
    }
    
    public String buildTicketRequest(SupportRequest supportRequest) throws JSONException {
        JSONObject object = new JSONObject();
        
        object.put("country", supportRequest.getCountry());
        object.put("tenant", supportRequest.getTenant());
        
        object.put("vin", supportRequest.getVin());
        // mqbFlag is true for "MQB", false for "PQ", and absent for any other platform or null;
        // putting the constant first keeps equals safe on null.
        if ("MQB".equals(supportRequest.getPlatform())) {
            object.put("mqbFlag", true);
        } else if("PQ".equals(supportRequest.getPlatform())) {
            object.put("mqbFlag", false);
        }
        
        object.put("ticketText", supportRequest.getTicketText());
        object.put("appVersion", supportRequest.getAppVersion());
        object.put("appSerNo", supportRequest.getAppSerNo());
        
        object.put("dongleFirmware", supportRequest.getDongleFirmware());
        object.put("dongleVersionMappingTable", supportRequest.getDongleVersionMappingTable());

        // Appends the device hardware name from Build.HARDWARE in parentheses, so model M with
        // hardware H becomes "M (H)".
        object.put("phoneModel", supportRequest.getPhoneModel() + " (" + Build.HARDWARE + ")");
        object.put("phoneOS", supportRequest.getPhoneOs());
        object.put("phoneOSVersion", supportRequest.getPhoneOsVersion());
        
        return object.toString();
    }
    
    /**
     * Assembles the vehicle object with fixed unit strings. Numeric readings go through putDouble
     * or putLong, so negatives become 0. The maxSpeed argument is written under the key
     * instantaneousValuePerMileage.
     */
    public JSONObject buildVehicleData(double maxSpeed, double odometer, double volumeOfCombustion, double recordedAt, double totalDayMileage, double averageValuePerMileage, 
            double latitude, double longitude, String vehicleIdentificationNumber, String gpsStatus, String adapterId, double oilChangeMileage, int oilChangeInterval, double nextServiceMileage, int nextServiceTime) throws JSONException {
        JSONObject vehicleData = new JSONObject();

        putDouble(vehicleData, "instantaneousValuePerMileage", maxSpeed);
        putString(vehicleData, "instantaneousValuePerMileageUnit", "l/100 km");
        putDouble(vehicleData, "odometer", odometer);
        putString(vehicleData, "odometerUnit", "km");
        putDouble(vehicleData, "tankFuelAmount", volumeOfCombustion);
        putString(vehicleData, "tankFuelAmountUnit", "l");
        putDouble(vehicleData, "recordedAt", recordedAt);
        
        
        putDouble(vehicleData, "totalDayMileage", totalDayMileage);
        putString(vehicleData, "tripMileageUnit", "km");
        putDouble(vehicleData, "averageValuePerMileage", averageValuePerMileage);
        putString(vehicleData, "averageValuePerMileageUnit", "l/100 km");

        
        // The coordinates are put directly instead of through putDouble, so negative latitudes and
        // longitudes keep their sign.
        JSONObject gpsLocation = new JSONObject();
        gpsLocation.put("latitude", latitude);
        gpsLocation.put("longitude", longitude);
        vehicleData.put("gpsLocation", gpsLocation);

        // A null or empty VIN is replaced by "unknownvin1234567", and a null or empty adapter id
        // by "unknownAdapter".
        putString(vehicleData, "vehicleIdentificationNumber", !TextUtils.isEmpty(vehicleIdentificationNumber) ? vehicleIdentificationNumber : "unknownvin1234567");
        putString(vehicleData, "gpsStatus", gpsStatus);
        if (adapterId != null && adapterId.length() != 0) {
            putString(vehicleData, "adapterId", adapterId);
        } else {
            putString(vehicleData, "adapterId", "unknownAdapter");
        }
        //Additional fields
        putDouble(vehicleData, "oilChangeMileage", oilChangeMileage);
        putString(vehicleData, "oilChangeMileageUnit", "km");
        putLong(vehicleData, "oilChangeInterval", oilChangeInterval);
        putString(vehicleData, "oilChangeIntervalUnit", "Days");

        putDouble(vehicleData, "nextServiceMilage", nextServiceMileage);
        putString(vehicleData, "nextServiceMilageUnit", "km");
        putLong(vehicleData, "nextServiceTime", nextServiceTime);
        putString(vehicleData, "nextServiceTimeUnit", "Days");



        return vehicleData;
    }
}
