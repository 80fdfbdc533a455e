/*
 * Converts Vehicle objects to and from JSON text for ModelSerializer. parseOne and parseAll turn a
 * string into JSON objects and pass each one to parseCar, which reads the flat vehicle fields and
 * the optional warranty, maintenance and motor insurance sub-objects. writeValue builds the
 * reverse object under the same keys. On reading, a missing numeric value becomes -1; on writing,
 * values that are not positive become 0.0. Failures are logged rather than thrown: a single car
 * comes back as null, and cars that fail inside an array are skipped.
 */
package app.core;

import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.daldazo.avacar.model.car.Vehicle;

class CarJsonConverter extends ModelSerializer<Vehicle> {

    /**
     * Log tag for the warnings written by writeValue and parseAll.
     */
    private static final String TAG = "lm1";

    protected CarJsonConverter() {
    }

    /**
     * Returns null when a required key is missing, because getJSONObject and getLong throw
     * JSONException and the catch below falls through. Required keys are the nested "vehicle"
     * object with its "id", "dealer" inside "vehicleSpecificDealer", and "beginDate" inside
     * "motorInsurance". Every other key uses an opt* read with a default.
     */
    private Vehicle parseCar(JSONObject obj) {
        try {
            Vehicle car = new Vehicle();

            car.setVin(JsonUtils.getString(obj, "vin"));
            // When a key is absent, optString yields an empty string and optLong yields 0, so a
            // missing plate or date is stored as "" or 0.
            car.setLicencePlate(obj.optString("licencePlate"));
            car.setCheckDate(obj.optLong("mainCheck"));
            car.setInitialRegistrationDate(obj.optLong("registrationDate"));

            final String carName = obj.optString("vehicleNickName");
            // Do not allow default name to be used as custom name
            car.setName(AccessibilityHelper.getAllTranslations(R.string.my_volkswagen).contains(carName) ? "" : carName);

            // The numeric id of the nested vehicle object is stored through setInterval.
            car.setInterval(obj.getJSONObject("vehicle").getLong("id"));
            // -1 is the default for absent numbers, and writeValue checks for it before writing.
            car.setVoltage(obj.optDouble("batteryVoltage", -1));
            car.setFuelValue(obj.optDouble("tankFuelAmount", -1));

            // A missing fuelType defaults to the name of UNKNOWN, so valueOf succeeds in that
            // case.
            String fuelString = obj.getJSONObject("vehicle").optString("fuelType", Vehicle.FuelType.UNKNOWN.name());
            // An unrecognised fuelType name falls back to UNKNOWN.
            Vehicle.FuelType fuelType;
            try {
                fuelType = Vehicle.FuelType.valueOf(fuelString);
            } catch (IllegalArgumentException ex) {
                fuelType = Vehicle.FuelType.UNKNOWN;
            }
            car.setFuelType(fuelType);

            car.setOrigOdometer(obj.optDouble("odometer", -1));
            car.setCruisingRange(obj.optDouble("cruisingRange", -1));
            car.setAdBlueRange(obj.optDouble("adBlueRange", -1));
            car.setAdBlueWarnOne(obj.optBoolean("adBlueWarningLevelOne", false));
            car.setAdBlueWarnTwo(obj.optBoolean("adBlueWarningLevelTwo", false));

            // A fuel amount of 0 is treated like a missing one and stored as -1. A JSON value of 0
            // therefore reads back as -1, and writeValue later writes it as 0.0 again.
            if (DoubleUtils.isEqual(car.getFuelValue(), 0.0)) {
                car.setFuelValue(-1);
            }

            JSONObject specificDealerObj = obj.optJSONObject("vehicleSpecificDealer");
            if (specificDealerObj != null) {
                // Once the dealer wrapper is present, its "dealer" object is required. A wrapper
                // without one makes the whole car fail to parse.
                car.setFavouriteServicePartnerId(specificDealerObj.getJSONObject("dealer")
                        .optString("kvpsId"));
            }

            JSONObject contractObj = obj.optJSONObject("warrantyInsurance");
            if (contractObj != null) {
                ContractWarranty contractWarranty = new ContractWarranty();
                contractWarranty.setInsuranceBeginn(contractObj.optLong("insuranceDate"));
                contractWarranty.setContractBegin(contractObj.optLong("contractDate"));
                contractWarranty.setContractPeriod(contractObj.optInt("contractDuration"));
                contractWarranty.setMileageTotal(contractObj.optInt("totalMileage"));
                car.setOrigContractWarranty(contractWarranty);
            }

            JSONObject mainTenanceObj = obj.optJSONObject("maintenanceInsurance");
            if (mainTenanceObj != null) {
                // appliedFor is submittedDate, contractPeriod is contractDuration and mileageYear
                // is yearlyMileage. writeValue must use the same mapping.
                ContractMaintenance tire = new ContractMaintenance();
                tire.setAppliedFor(mainTenanceObj.optLong("submittedDate"));
                tire.setMonthlyFee(mainTenanceObj.optString("monthlyFee"));
                tire.setContractPeriod(mainTenanceObj.optLong("contractDuration"));
                tire.setMileageYear(mainTenanceObj.optLong("yearlyMileage"));
                car.setOrigContractMaintenance(tire);
            }

            JSONObject motorObj = obj.optJSONObject("motorInsurance");
            if (motorObj != null) {
                CarCardData insurance = new CarCardData();
                // The card fields are reused for insurance data: price goes to title, additional
                // to vin, type to subtitle and insuranceDescription to imageUrl. writeValue uses
                // the same mapping in reverse.
                insurance.setDeadline(motorObj.getLong("beginDate"));
                insurance.setTitle(motorObj.optString("price"));
                insurance.setVin(motorObj.optString("additional"));
                insurance.setSubtitle(motorObj.optString("type"));
                insurance.setImageUrl(motorObj.optString("insuranceDescription"));
                car.setOrigMotorInsurance(insurance);
            }

            return car;
        } catch (JSONException ex) {
            // The exception is logged and execution reaches the null return below.
            VwcLogger.logThrowable(ex);
        }

        return null;
    }

    @Override
    protected String writeValue(Vehicle car) {
        final JSONObject carObj = new JSONObject();

        try {
            carObj.put("licencePlate", car.getLicencePlate());
            carObj.put("mainCheck", car.getCheckDate());
            carObj.put("registrationDate", car.getInitialRegistrationDate());
            carObj.put("vehicleNickName", car.getName());
            // Values that are not positive, including the -1 marker, are written as 0.0. For
            // example, a voltage of -1 becomes 0.0 and 12.6 stays 12.6.
            carObj.put("odometer", car.getOdometerValue() > 0 ? car.getOdometerValue() : 0.0);
            carObj.put("batteryVoltage", car.getVoltage() > 0 ? car.getVoltage() : 0.0);
            carObj.put("tankFuelAmount", car.getFuelValue() > 0 ? car.getFuelValue() : 0.0);

            // UNKNOWN is left out, so the key is missing and a later parse falls back to UNKNOWN.
            if (car.getFuelType() != Vehicle.FuelType.UNKNOWN) {
                carObj.put("fuelType", car.getFuelType().name());
            }

            double cruisingRange = car.getCruisingRange();
            // The range is written only when it is not the -1 marker, according to
            // DoubleUtils.isNotSentinel. Its unit is always "km", and any other value that is not
            // positive is written as 0.0.
            if (DoubleUtils.isNotSentinel(cruisingRange, -1)) {
                carObj.put("cruisingRange", cruisingRange > 0 ? cruisingRange : 0.0);
                carObj.put("cruisingUnit", "km");
            }

            double adBlueRange = car.getAdBlueRange();
            if (DoubleUtils.isNotSentinel(adBlueRange, -1)) {
                carObj.put("adBlueRange", adBlueRange > 0 ? adBlueRange : 0.0);
                carObj.put("adBlueUnit", "km");
            }

            carObj.put("adBlueWarningLevelOne", car.getAdBlueWarnOne());
            carObj.put("adBlueWarningLevelTwo", car.getAdBlueWarnTwo());

            // Each contract section is written only when its getter returns a non-null value, so a
            // missing section on reading and a null one on writing match each other.
            if (car.getValidContractWarranty() != null) {
                ContractWarranty contractWarranty = car.getValidContractWarranty();

                JSONObject contractWarrantyObj = new JSONObject();
                contractWarrantyObj.put("insuranceDate", contractWarranty.getInsuranceBeginn());
                contractWarrantyObj.put("contractDate", contractWarranty.getContractBegin());
                contractWarrantyObj.put("contractDuration", contractWarranty.getContractPeriod());
                contractWarrantyObj.put("totalMileage", contractWarranty.getMileageTotal());

                carObj.put("warrantyInsurance", contractWarrantyObj);
            }

            if (car.getValidContractMaintenance() != null) {
                ContractMaintenance maintenance = car.getValidContractMaintenance();

                JSONObject contractMaintenanceObj = new JSONObject();
                contractMaintenanceObj.put("submittedDate", maintenance.getAppliedFor());
                contractMaintenanceObj.put("contractDuration", maintenance.getContractPeriod());
                contractMaintenanceObj.put("monthlyFee", maintenance.getMonthlyFee());
                contractMaintenanceObj.put("yearlyMileage", maintenance.getMileageYear());

                carObj.put("maintenanceInsurance", contractMaintenanceObj);
            }

            if (car.getValidMotorInsurance() != null) {
                CarCardData motorObj = car.getValidMotorInsurance();

                JSONObject contractMotorObj = new JSONObject();
                contractMotorObj.put("beginDate", motorObj.getDeadline());
                contractMotorObj.put("price", motorObj.getTitle());
                contractMotorObj.put("type", motorObj.getSubtitle());
                contractMotorObj.put("additional", motorObj.getVin());
                contractMotorObj.put("insuranceDescription", motorObj.getImageUrl());

                carObj.put("motorInsurance", contractMotorObj);
            }
        } catch (final JSONException e) {
            // A JSONException partway through (org.json throws on a NaN or infinite double, for
            // example) is logged, and the keys already put are still returned.
            VwcLogger.warn(TAG, "Error in json", e);
        }

        return carObj.toString();
    }

    @Override
    protected Vehicle parseOne(String car) {
        try {
            // Text that is not valid JSON makes the constructor throw, and null is returned. A
            // null result from parseCar is passed on unchanged.
            return parseCar(new JSONObject(car));
        } catch (JSONException ex) {
            VwcLogger.logThrowable(ex);
        }

        return null;
    }

    @Override
    protected List<Vehicle> parseAll(String cars) {
        final List<Vehicle> result = new ArrayList<>();

        try {
            // Text that is not a valid array, or an element that is not an object, throws and ends
            // the loop, but the cars already collected are still returned. Elements that parseCar
            // rejects are dropped without stopping the loop.
            JSONArray carsArray = new JSONArray(cars);

            for (int i = 0; i < carsArray.length(); i++) {
                Vehicle car = parseCar(carsArray.getJSONObject(i));
                if (car != null) {
                    result.add(car);
                }
            }
        } catch (final JSONException e) {
            VwcLogger.warn(TAG, "Error in json", e);
        }

        return result;
    }

    @Override
    protected String writeAll(List<Vehicle> list) {
        return null;
    }
}
