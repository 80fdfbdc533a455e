/*
 * Formats engine figures as localized text, filling in a missing figure from the other with fixed
 * factors. It parses carport JSON into CarportData and PrCode objects, giving each JSON array its
 * own try so a bad array does not discard fields read before it. Consent is written by
 * updateCarportConsent to a database entry, and to a single shared preference when the VIN belongs
 * to the current vehicle. isCarportConsented needs both of those to be set. Backend sends and
 * fetches go through the app's service manager.
 */
package app.core;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.backend.ServiceEntry;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helps with Carport related things.
 */
public final class CarportHelper {
    public static final CarportHelper INSTANCE = new CarportHelper();
    private static final String logTag = CarportHelper.class.getSimpleName();

    /**
     * Please use INSTANCE.
     */
    private CarportHelper() {
        // Please use INSTANCE.
    }

    public static final String formatLiters(int ccm, double liters, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object formated = "";
        double amount = 0;
        StringBuilder builder;
        // When both values are positive, the given liters win and ccm is ignored. If neither is
        // positive, the result is the empty string.
        if (ccm > 0 && liters > amount) {
            builder = (new StringBuilder()).append(UnitFormatter.formatOneDecimal(liters)).append(' ');
            formated = builder.append(context.getResources().getString(R.string.liter)).toString();
        } else if (ccm > 0 || liters > amount) {
            if (ccm > 0) {
                // ccm takes precedence over liters here. For example, 1968 ccm gives 1.968 liters
                // before one-decimal formatting.
                liters = (double) ccm * 0.001;
            }

            builder = (new StringBuilder()).append(UnitFormatter.formatOneDecimal(liters)).append(' ');
            formated = builder.append(context.getResources().getString(R.string.liter)).toString();
        }

        return (String) formated;
    }

    public static final String formatPower(int hp, int kw, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        StringBuilder builder;
        // Output reads "<kw> <kW unit> / <hp> <hp unit>", with both unit strings taken from
        // resources.
        if (kw > 0 && hp > 0) {
            builder = (new StringBuilder()).append(kw).append(' ');
            builder = builder.append(context.getResources().getString(R.string.unit_kw)).append(" / ").append(hp).append(' ');
        } else {
            if (kw <= 0 && hp <= 0) {
                return "";
            }

            if (hp > 0) {
                // Only one value is positive on this path. For example, hp 150 gives 150 ×
                // 0.735499 = 110.32, rounded to kw 110, and kw 110 gives 149.56, rounded to hp
                // 150. A negative partner value is overwritten the same way.
                kw = (int) Math.round((double) hp * 0.735499);
            } else if (kw > 0) {
                hp = (int) Math.round((double) kw * 1.35962);
            }

            builder = (new StringBuilder()).append(kw).append(' ');
            builder = builder.append(context.getResources().getString(R.string.unit_kw)).append(" / ").append(hp).append(' ');
        }

        return builder.append(context.getResources().getString(R.string.unit_hp)).toString();
    }

    public static final String formatCapacity(int ccm, double liters, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        double amount = 0;
        StringBuilder builder;
        // Output reads "<liters> <liter unit> / <ccm> <ccm unit>". When both values are positive,
        // they are shown as given even if they disagree.
        if (ccm > 0 && liters > amount) {
            builder = (new StringBuilder()).append(UnitFormatter.formatOneDecimal(liters)).append(' ');
            builder = builder.append(context.getResources().getString(R.string.liter)).append(" / ").append(ccm).append(' ');
        } else {
            if (ccm <= 0 && !(liters > amount)) {
                return "";
            }

            if (ccm > 0) {
                liters = (double) ccm * 0.001;
            } else if (liters > amount) {
                // For example, liters 1.4 gives round(1400.0) = 1400 ccm. A ccm of 1395 instead
                // gives liters 1.395.
                ccm = (int) Math.round(1000.0 * liters);
            }

            builder = (new StringBuilder()).append(UnitFormatter.formatOneDecimal(liters)).append(' ');
            builder = builder.append(context.getResources().getString(R.string.liter)).append(" / ").append(ccm).append(' ');
        }

        return builder.append(context.getResources().getString(R.string.unit_ccm)).toString();
    }

    public static final void saveCarport(ConsentListener listener) {
        BackendApi serviceManager = AvaCarApp.getInstance().getServiceManager();
        // A null listener throws here, before anything is sent.
        Intrinsics.checkNotNull(listener);
        serviceManager.sendCarport(listener);
    }

    public static final void updateCarportConsent(String vin, boolean consented) {
        Intrinsics.checkNotNullParameter(vin, "vin");
        ConsentRepository consentRepository = AvaCarDatabase.getInstance().getAccountDao();
        // The entry is keyed by VIN together with the CARPORT type name, so each VIN has at most
        // one lookup result for carport consent.
        ServiceEntry foundConsent = consentRepository.findByKeyAndLocale(vin, ServiceEntry.ServiceType.CARPORT.name());
        if (foundConsent == null) {
            ServiceEntry newConsent = new ServiceEntry(ServiceEntry.ServiceType.CARPORT, vin);
            newConsent.setProcessed(consented);
            AvaCarDatabase.getInstance().getAccountDao().insertReporting(newConsent);
            foundConsent = newConsent;
        } else {
            foundConsent.setProcessed(consented);
            AvaCarDatabase.getInstance().getAccountDao().updateAndNotify(foundConsent);
        }

        // The VIN comparison ignores case. Consent for any other vehicle updates only the database
        // entry, not the shared preference.
        if (StringsKt.equals(vin, ActiveVehicleManager.ensureCurrentVehicle().getVin(), true)) {
            PreferenceStore.INSTANCE.setBoolean("settings_carport_consent", foundConsent.isProcessed());
        }

    }

    /**
     * A missing "prCodes" array gives an empty list. A non-object element throws JSONException,
     * and the codes parsed before it are still returned. Missing fields default to "", and each
     * code gets the carport's current id.
     */
    public static final List<PrCode> parsePrCodes(JSONObject jsonObject, CarportData carportData) {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        Intrinsics.checkNotNullParameter(carportData, "carportData");
        List<PrCode> prCodeList = new ArrayList<>();

        try {
            JSONArray prCodeArray = jsonObject.optJSONArray("prCodes");
            if (prCodeArray != null) {
                int index = 0;
                int count = prCodeArray.length();
                if (count > 0) {
                    // The count > 0 guard makes this do-while behave like an ordinary loop over
                    // every index.
                    do {
                        int i = index++;
                        JSONObject jsonPrCode = prCodeArray.getJSONObject(i);
                        PrCode prCode = new PrCode();
                        prCode.setOptionCode(jsonPrCode.optString("optionCode", ""));
                        prCode.setFamily(jsonPrCode.optString("family", ""));
                        prCode.setEquipmentClass(jsonPrCode.optString("equipmentClass", ""));
                        prCode.setDescription(jsonPrCode.optString("description", ""));
                        prCode.setCarportId(carportData.getId());
                        prCodeList.add(prCode);
                    } while (index < count);
                }
            }
        } catch (JSONException e) {
            AppLog.error(logTag, "Error reading prCodes.", e);
        }

        return prCodeList;
    }

    public static final CarportData parseCarport(JSONObject jsonObject, long vehicleId) {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        CarportData carportData = new CarportData();
        carportData.setVehicleId(vehicleId);
        carportData.setVin(JsonUtils.getString(jsonObject, "vin"));
        carportData.setModel(JsonUtils.getString(jsonObject, "modelDesc"));
        carportData.setModelYear(JsonUtils.getString(jsonObject, "modelYear"));
        carportData.setEngineCode(JsonUtils.getString(jsonObject, "modelCode"));
        carportData.setEngineType(JsonUtils.getString(jsonObject, "engType"));
        carportData.setFuelType(JsonUtils.getString(jsonObject, "fuelType"));
        carportData.setTransmissionType(JsonUtils.getString(jsonObject, "transmissionType"));
        carportData.setCylinderCount(JsonUtils.getInt(jsonObject, "cylinderCount", 0));
        carportData.setWarrantyDate(JsonUtils.getLong(jsonObject, "warranty", 0L));
        carportData.setKvpsId(JsonUtils.getString(jsonObject, "dealer"));
        carportData.setTorque(JsonUtils.getInt(jsonObject, "torque", 0));
        carportData.setColorInside(JsonUtils.getString(jsonObject, "interiorColor"));
        carportData.setColorOutside(JsonUtils.getString(jsonObject, "exteriorColor"));
        // The current time is given as the default for a missing delivery date, and dataVersion is
        // stamped with the time as well.
        carportData.setDeliveryDate(JsonUtils.getLong(jsonObject, "deliveryDate", System.currentTimeMillis()));
        carportData.setExtraInfo(JsonUtils.getString(jsonObject, "driveKind"));
        carportData.setDataVersion(System.currentTimeMillis());

        try {
            JSONArray powerArray = jsonObject.optJSONArray("power");
            if (powerArray != null) {
                int index = 0;
                int count = powerArray.length();
                if (count > 0) {
                    do {
                        int i = index++;
                        JSONObject jsonPower = powerArray.getJSONObject(i);
                        int value = jsonPower.optInt("value", 0);
                        String unit = jsonPower.optString("unit", "");
                        Intrinsics.checkNotNullExpressionValue(unit, "unit");
                        // Power units match ignoring case, so "KW" and "Hp" are accepted. Later
                        // entries with the same unit overwrite earlier ones, and other units are
                        // skipped.
                        if (unit.length() > 0 && StringsKt.equals(unit, "kw", true)) {
                            carportData.setPowerKw(value);
                        } else if (unit.length() > 0 && StringsKt.equals(unit, "hp", true)) {
                            carportData.setPowerHp(value);
                        }
                    } while (index < count);
                }
            }
        } catch (JSONException e) {
            // A power error skips only the remaining power entries; capacity is still parsed in
            // its own try.
            AppLog.error(logTag, "Error reading power.", e);
        }

        try {
            JSONArray capacityArray = jsonObject.optJSONArray("capacity");
            if (capacityArray != null) {
                int index = 0;
                int count = capacityArray.length();
                if (count > 0) {
                    do {
                        int i = index++;
                        JSONObject jsonCapacity = capacityArray.getJSONObject(i);
                        String unit = jsonCapacity.optString("unit", "");
                        double value = jsonCapacity.optDouble("value", 0.0D);
                        Intrinsics.checkNotNullExpressionValue(unit, "unit");
                        // Capacity units, unlike power units, must match exactly, so "CCM" is
                        // ignored.
                        if (unit.length() > 0 && Intrinsics.areEqual(unit, "ccm")) {
                            // The cast truncates, so 1395.7 becomes 1395.
                            carportData.setCubicCapacityCcs((int) value);
                        } else if (unit.length() > 0 && Intrinsics.areEqual(unit, "ltr")) {
                            carportData.setCubicCapacityLtr(value);
                        }
                    } while (index < count);
                }
            }
        } catch (JSONException e) {
            AppLog.error(logTag, "Error reading capacity.", e);
        }

        return carportData;
    }

    public static final void storeCarport(String vin, ConsentListener listener) {
        BackendApi serviceManager = AvaCarApp.getInstance().getServiceManager();
        Intrinsics.checkNotNull(listener);
        // The fetch is requested before the VIN is set. A null VIN therefore throws only after
        // fetchCarport has already been called.
        serviceManager.fetchCarport(listener);
        BackendApi vinServiceManager = AvaCarApp.getInstance().getServiceManager();
        Intrinsics.checkNotNull(vin);
        vinServiceManager.setCarportVin(vin);
    }

    public final boolean isCarportConsented(String vin) {
        if (TextUtils.isEmpty(vin)) {
            return false;
        } else {
            ServiceEntry carportEntry = AvaCarDatabase.getInstance().getAccountDao().findByKeyAndLocale(vin, ServiceEntry.ServiceType.CARPORT.name());
            boolean stored = PreferenceStore.INSTANCE.getBooleanValue("settings_carport_consent", false);
            // All three conditions must hold: a stored CARPORT entry for this VIN, its processed
            // flag, and the shared preference. The preference is one key for all VINs, not one per
            // VIN.
            return carportEntry != null && carportEntry.isProcessed() && stored;
        }
    }
}
