package app.core;

import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VehicleJsonParser extends EntityCodec {

    private static final String TAG = "LgKuKUKPNl";

    protected VehicleJsonParser() {
    }

    @Override
    protected String encodeAll(List listModels) {
        return null;
    }

    @Override
    protected List<Vehicle> decodeAll(String data) {
        List<Vehicle> list = new ArrayList<>();
        // A malformed array or a non-object element ends the loop. Vehicles decoded before that
        // point are still returned, and the result is never null.
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Vehicle elem = vehicleFromJson(jsonObject);
                // Entries missing a required field come back as null and are skipped rather than
                // aborting the list.
                if (elem != null) {
                    list.add(elem);
                }
            }
        } catch (JSONException e) {
            AppLog.errorWithException(TAG, "Error in json", e);
        }
        return list;
    }

    /**
     * "vehicle.id" is required, and getJSONObject or getLong throwing drops the whole vehicle.
     * Optional numbers default to -1.0 when absent.
     */
    private Vehicle vehicleFromJson(JSONObject jsonObject) {
        Vehicle vehicle;
        try {
            vehicle = new Vehicle();
            vehicle.setName(JsonUtils.getString(jsonObject, "vin"));
            vehicle.setPlate(jsonObject.optString("licencePlate"));
            vehicle.setServiceDue(jsonObject.optLong("mainCheck"));
            vehicle.setDistance(jsonObject.optLong("registrationDate")); //date of first registration
            String modelName = jsonObject.optString("vehicleNickName");
            // A nickname found among the localized default strings is stored as empty.
            vehicle.setModel(TextHelper.getLocalizedStrings(R.string.my_volkswagen).contains(modelName) ? "" : modelName);
            vehicle.setVehicleId(jsonObject.getJSONObject("vehicle").getLong("id"));
            vehicle.setTankLevel(jsonObject.optDouble("batteryVoltage", -1.0));
            vehicle.setFuelRate(jsonObject.optDouble("tankFuelAmount", -1.0));
            vehicle.setRange(jsonObject.optDouble("odometer", -1.0));
            vehicle.setHeading(jsonObject.optDouble("cruisingRange", -1.0)); //CruisingRange
            vehicle.setPressure(jsonObject.optDouble("adBlueRange", -1.0)); //AdBlueRange
            vehicle.setWarning(jsonObject.optBoolean("adBlueWarningLevelOne", false)); //AdBlueWarningLevelOne
            vehicle.setAlarm(jsonObject.optBoolean("adBlueWarningLevelTwo", false)); //AdBlueWarningLevelTwo

            // A fuel amount of exactly 0 is stored as -1.0, the same value used for an absent one.
            if (DoubleUtils.isEqual(vehicle.getFuelRate(), 0.0)) {
                vehicle.setFuelRate(-1.0);
            }

            JSONObject dealerData = jsonObject.optJSONObject("vehicleSpecificDealer");
            if(dealerData != null){
                // If "vehicleSpecificDealer" exists without an inner "dealer" object, the whole
                // vehicle is dropped.
                String kvpsId = dealerData.getJSONObject("dealer").optString("kvpsId");
                vehicle.setLabel(kvpsId);
            }

            // Absent insurance blocks leave owner and specs unset. Absent inner fields default to
            // 0 or "".
            JSONObject warrantyInsurance = jsonObject.optJSONObject("warrantyInsurance");
            if (warrantyInsurance != null) {
                DataRecord warranty = new DataRecord();
                warranty.setLastAttempt(warrantyInsurance.optLong("insuranceDate"));
                warranty.setDeadline(warrantyInsurance.optLong("contractDate"));
                warranty.setRetryCount(warrantyInsurance.optInt("contractDuration"));
                warranty.setPriority(warrantyInsurance.optInt("totalMileage"));
                vehicle.setOwner(warranty);
            }
            JSONObject maintenanceInsurance = jsonObject.optJSONObject("maintenanceInsurance");
            if (maintenanceInsurance != null) {
                StoredEntry maintenance = new StoredEntry();
                maintenance.setServerId(maintenanceInsurance.optLong("submittedDate"));
                maintenance.setName(maintenanceInsurance.optString("monthlyFee"));
                maintenance.setPosition(maintenanceInsurance.optInt("contractDuration"));
                maintenance.setPageCount(maintenanceInsurance.optInt("yearlyMileage"));
                vehicle.setSpecs(maintenance);
            }
        } catch (JSONException e) {
            AppLog.logException(e);
            return null;
        }
        return vehicle;
    }

    @Override
    protected String encode(Model model) {
        return vehicleToJson((Vehicle) model);
    }

    /**
     * Returns null on malformed JSON or a missing required field.
     */
    protected Vehicle parseVehicle(String data) {
        Vehicle vehicle = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            vehicle = vehicleFromJson(jsonObject);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
        return vehicle;
    }

    @Override
    protected Model decode(String data) {
        return parseVehicle(data);
    }

    /**
     * Negative numbers, including -1.0, are written as 0.0. For example, -1.0 becomes 0.0 and 12.5
     * stays 12.5.
     */
    protected String vehicleToJson(Vehicle vehicle) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("licencePlate", vehicle.getPlate());
            jsonObject.put("mainCheck", vehicle.getServiceDue());
            jsonObject.put("registrationDate", vehicle.getDistance());
            jsonObject.put("vehicleNickName", vehicle.getModel());
            jsonObject.put("odometer", vehicle.getRange() > 0.0 ? vehicle.getRange() : 0.0);
            jsonObject.put("batteryVoltage", vehicle.getTankLevel() > 0.0 ? vehicle.getTankLevel() : 0.0);
            jsonObject.put("tankFuelAmount", vehicle.getFuelRate() > 0.0 ? vehicle.getFuelRate() : 0.0);
            double cruisingRange = vehicle.getHeading();
            // The range and its "km" unit are written together, only when isNotSentinel accepts
            // the value against -1.
            if (DoubleUtils.isNotSentinel(cruisingRange, -1)) {
                jsonObject.put("cruisingRange", cruisingRange > 0.0 ? cruisingRange : 0.0);
                jsonObject.put("cruisingUnit", "km");
            }
            double adBlueRange = vehicle.getPressure();
            if (DoubleUtils.isNotSentinel(adBlueRange, -1)) {
                jsonObject.put("adBlueRange", adBlueRange > 0.0 ? adBlueRange : 0.0);
                jsonObject.put("adBlueUnit", "km");
            }
            jsonObject.put("adBlueWarningLevelOne", vehicle.isWarning());
            jsonObject.put("adBlueWarningLevelTwo", vehicle.isAlarm());
            if (vehicle.getOwner() != null) {
                DataRecord warranty = vehicle.getOwner();
                JSONObject warrantyJson = new JSONObject();
                warrantyJson.put("insuranceDate", warranty.getLastAttempt());
                warrantyJson.put("contractDate", warranty.getDeadline());
                warrantyJson.put("contractDuration", warranty.getRetryCount());
                warrantyJson.put("totalMileage", warranty.getPriority());
                jsonObject.put("warrantyInsurance", warrantyJson);
            }
            if (vehicle.getSpecs() != null) {
                StoredEntry maintenance = vehicle.getSpecs();
                JSONObject maintenanceJson = new JSONObject();
                maintenanceJson.put("submittedDate", maintenance.getServerId());
                maintenanceJson.put("contractDuration", maintenance.getPosition());
                maintenanceJson.put("monthlyFee", maintenance.getName());
                maintenanceJson.put("yearlyMileage", maintenance.getPageCount());
                jsonObject.put("maintenanceInsurance", maintenanceJson);
            }
        } catch (JSONException e) {
            // On a JSON error the fields put so far are still returned.
            AppLog.errorWithException(TAG, "Error in json", e);
        }
        return jsonObject.toString();
    }
}
