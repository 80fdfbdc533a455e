/*
 * Converts Vehicle objects to and from JSON. decodeAll reads an array and drops the elements that
 * vehicleFromJson rejects. decode and parseVehicle read a single object. encode and vehicleToJson
 * write a subset of the fields back. Numeric values that are missing on input become -1.0, and on
 * output every value that is not positive is written as 0.0.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VehicleJsonParser extends EntityCodec {

    /**
     * Log tag passed to AppLog for errors in parsing and serializing.
     */
    private static final String TAG = "LgKuKUKPNl";

    /**
     * The protected constructor means instances are created only within this package or by
     * subclasses.
     */
    protected VehicleJsonParser() {
    }

    @Override
    protected String encodeAll(List listModels) {
        return null;
    }

    @Override
    protected List<Vehicle> decodeAll(String data) {
        // The list is returned even when parsing fails. Malformed text or a non-object element
        // stops the loop, leaving the vehicles parsed before it, while a vehicle that
        // vehicleFromJson rejects is simply skipped.
        List<Vehicle> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Vehicle elem = vehicleFromJson(jsonObject);
                if (elem != null) {
                    list.add(elem);
                }
            }
        } catch (JSONException e) {
            AppLog.errorWithException(TAG, "Error in json", e);
        }
        return list;
    }

    private Vehicle vehicleFromJson(JSONObject jsonObject) {
        Vehicle vehicle;
        try {
            vehicle = new Vehicle();
            vehicle.setVin(JsonUtils.getString(jsonObject, "vin"));
            // optString and optLong turn missing keys into "" and 0.
            vehicle.setLicencePlate(jsonObject.optString("licencePlate"));
            vehicle.setCheckDate(jsonObject.optLong("mainCheck"));
            vehicle.setInitialRegistrationDate(jsonObject.optLong("registrationDate")); //date of first registration
            String modelName = jsonObject.optString("vehicleNickName");
            // The nickname is stored as "" when it is one of the localized strings of that
            // resource; otherwise it is kept unchanged.
            vehicle.setName(TextHelper.getLocalizedStrings(R.string.my_volkswagen).contains(modelName) ? "" : modelName);
            // Required: a missing "vehicle" object or "id" throws, and the whole vehicle is
            // discarded.
            vehicle.setInterval(jsonObject.getJSONObject("vehicle").getLong("id"));
            // A missing value becomes -1.0, which vehicleToJson later writes as 0.0 or leaves out.
            vehicle.setVoltage(jsonObject.optDouble("batteryVoltage", -1.0));
            vehicle.setFuelValue(jsonObject.optDouble("tankFuelAmount", -1.0));
            vehicle.setOrigOdometer(jsonObject.optDouble("odometer", -1.0));
            vehicle.setCruisingRange(jsonObject.optDouble("cruisingRange", -1.0)); //CruisingRange
            vehicle.setAdBlueRange(jsonObject.optDouble("adBlueRange", -1.0)); //AdBlueRange
            vehicle.setAdBlueWarnOne(jsonObject.optBoolean("adBlueWarningLevelOne", false)); //AdBlueWarningLevelOne
            vehicle.setAdBlueWarnTwo(jsonObject.optBoolean("adBlueWarningLevelTwo", false)); //AdBlueWarningLevelTwo

            // A fuel amount of 0.0 is treated the same as a missing one and becomes -1.0.
            if (DoubleUtils.isEqual(vehicle.getFuelValue(), 0.0)) {
                vehicle.setFuelValue(-1.0);
            }

            JSONObject dealerData = jsonObject.optJSONObject("vehicleSpecificDealer");
            if(dealerData != null){
                // Once "vehicleSpecificDealer" is present, its "dealer" object is required;
                // without it the whole vehicle is dropped.
                String kvpsId = dealerData.getJSONObject("dealer").optString("kvpsId");
                vehicle.setFavouriteServicePartnerId(kvpsId);
            }

            // Absent insurance blocks leave both contracts unset. Absent inner fields default to
            // 0 or "".
            JSONObject warrantyInsurance = jsonObject.optJSONObject("warrantyInsurance");
            if (warrantyInsurance != null) {
                ContractWarranty warranty = new ContractWarranty();
                warranty.setInsuranceBeginn(warrantyInsurance.optLong("insuranceDate"));
                warranty.setContractBegin(warrantyInsurance.optLong("contractDate"));
                warranty.setContractPeriod(warrantyInsurance.optInt("contractDuration"));
                warranty.setMileageTotal(warrantyInsurance.optInt("totalMileage"));
                vehicle.setOrigContractWarranty(warranty);
            }
            JSONObject maintenanceInsurance = jsonObject.optJSONObject("maintenanceInsurance");
            if (maintenanceInsurance != null) {
                ContractMaintenance maintenance = new ContractMaintenance();
                maintenance.setAppliedFor(maintenanceInsurance.optLong("submittedDate"));
                maintenance.setMonthlyFee(maintenanceInsurance.optString("monthlyFee"));
                maintenance.setContractPeriod(maintenanceInsurance.optLong("contractDuration"));
                maintenance.setMileageYear(maintenanceInsurance.optLong("yearlyMileage"));
                vehicle.setOrigContractMaintenance(maintenance);
            }
        } catch (JSONException e) {
            AppLog.logException(e);
            // Returning null tells decodeAll to skip this element and makes parseVehicle return
            // null.
            return null;
        }
        return vehicle;
    }

    @Override
    protected String encode(Model model) {
        // Expects a Vehicle; any other Model type fails with ClassCastException.
        return vehicleToJson((Vehicle) model);
    }

    protected Vehicle parseVehicle(String data) {
        // Stays null when the text is not a JSON object or vehicleFromJson rejects it.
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
     * Writes neither vin, vehicle id nor dealer, and it reads the valid contracts rather than the
     * stored original ones. Output from this method therefore cannot fully rebuild a vehicle
     * through vehicleFromJson.
     */
    protected String vehicleToJson(Vehicle vehicle) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("licencePlate", vehicle.getLicencePlate());
            jsonObject.put("mainCheck", vehicle.getCheckDate());
            jsonObject.put("registrationDate", vehicle.getInitialRegistrationDate());
            jsonObject.put("vehicleNickName", vehicle.getName());
            // Values that are not positive, including the -1.0 sentinel, are written as 0.0. A
            // voltage of -1.0 becomes 0.0, and 12.4 stays 12.4.
            jsonObject.put("odometer", vehicle.getOdometerValue() > 0.0 ? vehicle.getOdometerValue() : 0.0);
            jsonObject.put("batteryVoltage", vehicle.getVoltage() > 0.0 ? vehicle.getVoltage() : 0.0);
            jsonObject.put("tankFuelAmount", vehicle.getFuelValue() > 0.0 ? vehicle.getFuelValue() : 0.0);
            double cruisingRange = vehicle.getCruisingRange();
            // A range is written, together with its "km" unit, only when DoubleUtils.isNotSentinel
            // accepts it against -1; negative values are then clamped to 0.0.
            if (DoubleUtils.isNotSentinel(cruisingRange, -1)) {
                jsonObject.put("cruisingRange", cruisingRange > 0.0 ? cruisingRange : 0.0);
                jsonObject.put("cruisingUnit", "km");
            }
            double adBlueRange = vehicle.getAdBlueRange();
            if (DoubleUtils.isNotSentinel(adBlueRange, -1)) {
                jsonObject.put("adBlueRange", adBlueRange > 0.0 ? adBlueRange : 0.0);
                jsonObject.put("adBlueUnit", "km");
            }
            jsonObject.put("adBlueWarningLevelOne", vehicle.isAdBlueWarnOne());
            jsonObject.put("adBlueWarningLevelTwo", vehicle.isAdBlueWarnTwo());
            // A contract block is written only when the vehicle returns a valid contract.
            if (vehicle.getValidContractWarranty() != null) {
                ContractWarranty warranty = vehicle.getValidContractWarranty();
                JSONObject warrantyJson = new JSONObject();
                warrantyJson.put("insuranceDate", warranty.getInsuranceBeginn());
                warrantyJson.put("contractDate", warranty.getContractBegin());
                warrantyJson.put("contractDuration", warranty.getContractPeriod());
                warrantyJson.put("totalMileage", warranty.getMileageTotal());
                jsonObject.put("warrantyInsurance", warrantyJson);
            }
            if (vehicle.getValidContractMaintenance() != null) {
                ContractMaintenance maintenance = vehicle.getValidContractMaintenance();
                JSONObject maintenanceJson = new JSONObject();
                maintenanceJson.put("submittedDate", maintenance.getAppliedFor());
                maintenanceJson.put("contractDuration", maintenance.getContractPeriod());
                maintenanceJson.put("monthlyFee", maintenance.getMonthlyFee());
                maintenanceJson.put("yearlyMileage", maintenance.getMileageYear());
                jsonObject.put("maintenanceInsurance", maintenanceJson);
            }
        } catch (JSONException e) {
            // After an error is logged, the object built so far is still serialized and returned.
            AppLog.errorWithException(TAG, "Error in json", e);
        }
        return jsonObject.toString();
    }
}
