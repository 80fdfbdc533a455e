/*
 * Converts refuelling stops to and from JSON for the EntityCodec contract. decode and encode
 * handle a single object, and encodeAll and decodeAll handle lists. All field mapping runs through
 * parseFuelLog for reading and buildJson for writing, and both use the shared static key names.
 * Writing also reads the current currency and fetches the vehicle's VIN through
 * AvaCarDatabase.requireInstance().
 */
package app.core;

import android.text.TextUtils;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FuelLogJsonConverter extends EntityCodec {
    private static final String TAG = "MRHqRhXTp7";
    private static String hasBeenShownKey = "hasBeenShown";
    private static String stationAddressKey = "stationAddress";
    private static String stationNameKey = "stationName";
    private static String mileageSinceFueledKey = "mileageSinceFueled";
    private static String mileageSinceFueledUnitKey = "mileageSinceFueledUnit";
    private static String shopCoordinatesKey = "shopCoordinates";
    private static String latitudeKey = "latitude";
    private static String longitudeKey = "longitude";
    private static String odometerKey = "odometer";
    private static String odometerUnitKey = "odometerUnit";
    private static String amountKey = "amount";
    private static String amountUnitKey = "amountUnit";
    private static String priceKey = "price";
    private static String currencyKey = "currency";
    private static String fuelLogIdKey = "fuelLogId";
    private static String idKey = "id";
    private static String createdTimestampKey = "createdTimestamp";
    private static String pricePerUnitKey = "pricePerUnit";
    private static String pricePerUnitCurrencyKey = "pricePerUnitCurrency";
    private static String vehicleIdentificationNumberKey = "vehicleIdentificationNumber";
    private static String postFuelAmountKey = "postFuelAmount";
    private static String postFuelAmountUnitKey = "postFuelAmountUnit";
    private static String prevFuelAmountKey = "prevFuelAmount";
    private static String prevFuelAmountUnitKey = "prevFuelAmountUnit";
    private static String contentKey = "content";

    /**
     * Parses the field's string form, so plain numbers and quoted numbers are both accepted. A
     * missing or empty value gives 0.0, and so does an unparsable one, which also logs a warning.
     * For example, "12.5" gives 12.5 and "abc" gives 0.0.
     */
    private double optDoubleField(JSONObject itemJson, String fieldName) {
        String fieldValueString = itemJson.optString(fieldName);
        if (!TextUtils.isEmpty(fieldValueString)) {
            try {
                return Double.valueOf(fieldValueString).doubleValue();
            } catch (NumberFormatException e) {
                AppLog.warn(TAG, "NumberFormatException" + e);
            }
        }
        return 0.0d;
    }

    /**
     * Amounts fall back to 0.0 through optDoubleField. shopCoordinates, hasBeenShown, id, odometer
     * and createdTimestamp use strict getters, so if any of them is missing or has the wrong type,
     * the whole stop becomes null.
     */
    private RefuellingStop parseFuelLog(JSONObject item) {
        try {
            RefuellingStop fuelLog = new RefuellingStop();
            fuelLog.setShopAddress(item.optString(stationAddressKey));
            fuelLog.setShopName(item.optString(stationNameKey));
            fuelLog.setDrivenKilometer(optDoubleField(item, mileageSinceFueledKey));
            fuelLog.setAddedLiter(optDoubleField(item, amountKey));
            fuelLog.setCurrentFuelState(optDoubleField(item, postFuelAmountKey));
            fuelLog.setPayment(optDoubleField(item, priceKey));
            JSONObject shopCoordinates = item.getJSONObject(shopCoordinatesKey);
            fuelLog.setLatitude(optDoubleField(shopCoordinates, latitudeKey));
            fuelLog.setLongitude(optDoubleField(shopCoordinates, longitudeKey));
            // The JSON flag stores the negation of hasStopBeenShown, the same inversion that
            // buildJson applies. Any text other than a case-insensitive "true" counts as false.
            fuelLog.setHasStopBeenShown(!Boolean.valueOf(item.getString(hasBeenShownKey)).booleanValue());
            fuelLog.setActive(false);
            // The record's id is kept in the interval property, and buildJson writes it back under
            // the same key.
            fuelLog.setInterval(item.getLong(idKey));
            fuelLog.setOdometer(item.getDouble(odometerKey));
            fuelLog.setTimestamp(item.getLong(createdTimestampKey));
            return fuelLog;
        } catch (JSONException e) {
            AppLog.errorWithException(TAG, "Error in json", e);
            return null;
        }
    }

    /**
     * allowId is false for single-object encoding and true for list encoding. Even when it is
     * true, an interval of 0 or less is left out.
     */
    private JSONObject buildJson(RefuellingStop fuelLog, boolean allowId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(fuelLogIdKey, fuelLog.getId());
            if (fuelLog.getInterval() > 0 && allowId) {
                jsonObject.put(idKey, fuelLog.getInterval());
            }
            jsonObject.put(stationAddressKey, fuelLog.getShopAddress());
            jsonObject.put(stationNameKey, fuelLog.getShopName());
            jsonObject.put(mileageSinceFueledKey, fuelLog.getDrivenKilometer());
            jsonObject.put(mileageSinceFueledUnitKey, "km");
            JSONObject shopCoord = new JSONObject();
            shopCoord.put(latitudeKey, fuelLog.getLatitude());
            shopCoord.put(longitudeKey, fuelLog.getLongitude());
            jsonObject.put(shopCoordinatesKey, shopCoord);
            // Negative odometer and post-fuel readings are written as 0.0. Units are always
            // labelled km and l, whatever the values hold.
            jsonObject.put(odometerKey, fuelLog.getOdometer() > 0.0d ? fuelLog.getOdometer() : 0.0d);
            jsonObject.put(createdTimestampKey, fuelLog.getTimestamp());
            jsonObject.put(amountKey, fuelLog.getAddedLiter());
            jsonObject.put(amountUnitKey, "l");
            jsonObject.put(postFuelAmountKey, fuelLog.getCurrentFuelState() > 0.0d ? fuelLog.getCurrentFuelState() : 0.0d);
            jsonObject.put(postFuelAmountUnitKey, "l");
            jsonObject.put(priceKey, fuelLog.getPayment());
            jsonObject.put(currencyKey, CurrencyUtil.getCurrency().getCurrencyCode());
            jsonObject.put(hasBeenShownKey, !fuelLog.hasStopBeenShown());
            // Runs one vehicle lookup per stop, so encoding a list makes one lookup for each
            // element.
            jsonObject.put(vehicleIdentificationNumberKey, AvaCarDatabase.requireInstance().getNotificationDao().findById(fuelLog.getVehicleId()).getVin());
            return jsonObject;
        } catch (JSONException e) {
            AppLog.errorWithException(TAG, "Error in json", e);
            return null;
        }
    }

    protected RefuellingStop fromJson(String json) {
        try {
            return parseFuelLog(new JSONObject(json));
        } catch (JSONException e) {
            AppLog.errorWithException(TAG, "Error in json", e);
            return null;
        }
    }

    /**
     * Returns an empty string instead of null when buildJson fails.
     */
    protected String toJson(RefuellingStop fuelLog) {
        JSONObject jsonObject = buildJson(fuelLog, false);
        if (jsonObject != null) {
            return jsonObject.toString();
        }
        return "";
    }

    @Override
    protected Model decode(String fuelLog) {
        return fromJson(fuelLog);
    }

    @Override
    protected String encode(Model fuelLog) {
        return toJson((RefuellingStop) fuelLog);
    }

    @Override
    protected String encodeAll(List refuelStops) {
        JSONArray jsonArray = new JSONArray();
        // Any element that is not a RefuellingStop throws ClassCastException.
        for (RefuellingStop refuelStop : (List<RefuellingStop>) refuelStops) {
            // Stops that fail to serialise are skipped, so the array can hold fewer entries than
            // the input list.
            JSONObject jsonObject = buildJson(refuelStop, true);
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        // The array is wrapped as {"data": [...]}. If put throws, the exception is logged and "{}"
        // is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", jsonArray);
        } catch (JSONException jsonException) {
            AppLog.logException(jsonException);
        }
        return jsonObject.toString();
    }

    @Override
    protected List<RefuellingStop> decodeAll(String fuelLogs) {
        List<RefuellingStop> refuelStops = new LinkedList<>();
        try {
            // Reads the array under "content". A missing array or invalid outer JSON gives an
            // empty list. A non-object element ends the loop but keeps the stops already added.
            JSONArray jsonArray = new JSONObject(fuelLogs).optJSONArray(contentKey);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    RefuellingStop fuelLog = parseFuelLog(jsonArray.getJSONObject(i));
                    if (fuelLog != null) {
                        refuelStops.add(fuelLog);
                    }
                }
            }
        } catch (JSONException e) {
            AppLog.errorWithException(TAG, "Error in json", e);
        }
        return refuelStops;
    }

    @Override
    public String describe() {
        // Returns the key name "fuelLogId", the same key buildJson writes each stop's id under.
        return fuelLogIdKey;
    }
}
