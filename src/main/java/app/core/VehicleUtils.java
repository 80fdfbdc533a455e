package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.backend.ServiceEntry;
import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.views.VWRoundedImageView;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formatting and parsing helpers for vehicle data, plus the listener and carport consent calls.
 * Every formatter returns an empty string when neither input is positive.
 */
public class VehicleUtils {

    private static final String TAG = "CW7HIJuPpB";

    /**
     * Formats the volume.
     * @param cubicCapacityCcm the value in ccm
     * @param cubicCapacityLtr the value in ltr
     * @param ctx the desired context
     * @return a formatted volume
     */
    public static String formatVolume(int cubicCapacityCcm, double cubicCapacityLtr, Context ctx) {
        // When both values are positive, only the litre value is shown and the ccm value is
        // ignored.
        if (cubicCapacityCcm > 0 && cubicCapacityLtr > 0) {
            return UnitFormatter.formatAnyNumber(cubicCapacityLtr) + " " + ctx.getResources().getString(R.string.liter);
        } else if (cubicCapacityCcm > 0 || cubicCapacityLtr > 0) {
            if (cubicCapacityCcm > 0) {
                // Litres are derived from ccm only when ccm is positive, e.g. 1998 ccm becomes
                // 1.998 before formatting.
                cubicCapacityLtr = cubicCapacityCcm * 0.001;
            }
            return UnitFormatter.formatAnyNumber(cubicCapacityLtr) + " " + ctx.getResources().getString(R.string.liter);
        } else {
            return "";
        }
    }

    /**
     * Formats the volume to ltr and ccm.
     * @param cubicCapacityCcm the value in ccm
     * @param cubicCapacityLtr the value in ltr
     * @param ctx the desired context
     * @return a formatted volume
     */
    public static String formatVolumeWithCcm(int cubicCapacityCcm, double cubicCapacityLtr, Context ctx) {
        StringBuilder volumeDesc = new StringBuilder();
        // When both values are positive they are printed as given, with no check that they agree.
        if (cubicCapacityCcm > 0 && cubicCapacityLtr > 0) {
            volumeDesc.append(UnitFormatter.formatAnyNumber(cubicCapacityLtr));
            volumeDesc.append(" ");
            volumeDesc.append(ctx.getResources().getString(R.string.liter));
            volumeDesc.append(" / ").append(cubicCapacityCcm).append(" ");
            volumeDesc.append(ctx.getResources().getString(R.string.unit_ccm));
        } else if (cubicCapacityCcm > 0 || cubicCapacityLtr > 0) {
            if (cubicCapacityCcm > 0) {
                cubicCapacityLtr = cubicCapacityCcm * 0.001;
            } else if (cubicCapacityLtr > 0) {
                // Rounds to the nearest whole ccm, e.g. 1.4 ltr becomes 1400 ccm.
                cubicCapacityCcm = (int)Math.round((1000.0 * cubicCapacityLtr));
            }
            volumeDesc.append(UnitFormatter.formatAnyNumber(cubicCapacityLtr));
            volumeDesc.append(" ");
            volumeDesc.append(ctx.getResources().getString(R.string.liter));
            volumeDesc.append(" / ").append(cubicCapacityCcm).append(" ");
            volumeDesc.append(ctx.getResources().getString(R.string.unit_ccm));
        } else {
            return "";
        }
        return volumeDesc.toString();
    }

    /**
     * Formats the power.
     * @param powerHp the power in HP
     * @param powerKw the power in KW
     * @param ctx the desired context
     * @return a formatted power kW/HP
     */
    public static String formatPower(int powerHp, int powerKw, Context ctx) {
        StringBuilder powerDesc = new StringBuilder();
        // Both values positive means both are printed as given, with no conversion.
        if (powerKw > 0 && powerHp > 0) {
            powerDesc.append(powerKw).append(" ");
            powerDesc.append(ctx.getResources().getString(R.string.unit_kw));
            powerDesc.append(" / ").append(powerHp).append(" ");
            powerDesc.append(ctx.getResources().getString(R.string.unit_hp));
        } else if (powerKw > 0 || powerHp > 0) {
            if (powerHp > 0) {
                // For example, 150 hp times 0.735499 is 110.32, which rounds to 110 kW.
                powerKw = (int)Math.round((powerHp * 0.735499));
            } else if (powerKw > 0) {
                // For example, 110 kW times 1.35962 is 149.56, which rounds to 150 hp.
                powerHp = (int)Math.round((powerKw * 1.35962));
            }
            powerDesc.append(powerKw).append(" ");
            powerDesc.append(ctx.getResources().getString(R.string.unit_kw));
            powerDesc.append(" / ").append(powerHp).append(" ");
            powerDesc.append(ctx.getResources().getString(R.string.unit_hp));
        } else {
            return "";
        }
        return powerDesc.toString();
    }

    /**
     * Parse the prCodes from the json object.
     * @param metadata the desired metadata
     * @param vehicle the desired vehicle
     * @return a list of prcodes
     */
    public static List<PrCode> parsePrCodes(JSONObject metadata, CarportData vehicle) {
        List<PrCode> prCodes = new ArrayList<>();
        // A missing "prCodes" array or an element that is not an object ends parsing. Codes read
        // before that point are still returned, so the result may be partial or empty but is never
        // null.
        try {
            JSONArray prCodeArray = metadata.getJSONArray("prCodes");
            for (int i = 0; i < prCodeArray.length(); i++) {
                JSONObject json = prCodeArray.getJSONObject(i);
                PrCode prCode = new PrCode();
                prCode.setName(JsonUtils.getString(json, "optionCode"));
                prCode.setLabel(JsonUtils.getString(json, "family"));
                prCode.setValue(JsonUtils.getString(json, "equipmentClass"));
                prCode.setCode(JsonUtils.getString(json, "description"));
                prCode.setCreatedAt(vehicle.getVehicleId());
                prCodes.add(prCode);
            }
        } catch (JSONException e) {
            AppLog.warnWithException(TAG, "Error reading prCodes.", e);
        }
        return prCodes;
    }

    /**
     * Parse Vehicle object from json.
     * @param vehicleInfo the vehilcelinfo
     * @param vehicleId the vehicle id
     * @return a parsed vehicle
     */
    public static CarportData parseVehicle(JSONObject vehicleInfo, long vehicleId) {
        CarportData vehicle = new CarportData();
        vehicle.setVehicleId(vehicleId);
        vehicle.setVin(JsonUtils.getString(vehicleInfo, "vin"));
        vehicle.setModel(JsonUtils.getString(vehicleInfo, "modelDesc"));
        vehicle.setModelYear(JsonUtils.getString(vehicleInfo, "modelYear"));
        vehicle.setEngineCode(JsonUtils.getString(vehicleInfo, "modelCode"));
        vehicle.setEngineType(JsonUtils.getString(vehicleInfo, "engType"));
        vehicle.setFuelType(JsonUtils.getString(vehicleInfo, "fuelType"));
        vehicle.setTransmissionType(JsonUtils.getString(vehicleInfo, "transmissionType"));
        vehicle.setCylinderCount(JsonUtils.getInt(vehicleInfo, "cylinderCount", 0));

        vehicle.setWarrantyDate(JsonUtils.getLong(vehicleInfo, "warranty", 0L));
        vehicle.setKvpsId(JsonUtils.getString(vehicleInfo, "dealer"));
        vehicle.setTorque(JsonUtils.getInt(vehicleInfo, "torque", 0));

        vehicle.setColorInside(JsonUtils.getString(vehicleInfo, "interiorColor"));
        vehicle.setColorOutside(JsonUtils.getString(vehicleInfo, "exteriorColor"));
        // An absent delivery date defaults to the current time, not to zero.
        vehicle.setDeliveryDate(JsonUtils.getLong(vehicleInfo, "deliveryDate", System.currentTimeMillis()));

        vehicle.setExtraInfo(JsonUtils.getString(vehicleInfo, "driveKind"));

        vehicle.setDataVersion(System.currentTimeMillis());

        // Power and capacity each have their own try block, so a bad or missing power array
        // doesn't stop capacity parsing. Fields that cannot be read keep their defaults.
        try {
            JSONArray power = vehicleInfo.getJSONArray("power");
            for (int i = 0; i < power.length(); i++) {
                JSONObject powerObject = power.getJSONObject(i);
                int value = JsonUtils.getInt(powerObject, "value", 0);
                String unit = JsonUtils.getString(powerObject, "unit");
                // Units are matched case-insensitively. Unknown units are skipped, and a later
                // entry with the same unit overwrites an earlier one.
                if (unit != null && unit.equalsIgnoreCase("kw")) {
                    vehicle.setPowerKw(value);
                } else if (unit != null && unit.equalsIgnoreCase("hp")) {
                    vehicle.setPowerHp(value);
                }
            }
        } catch (JSONException e) {
            AppLog.warnWithException(TAG, "Error reading power.", e);
        }

        try {
            JSONArray capacityArray = vehicleInfo.getJSONArray("capacity");
            for (int i = 0; i < capacityArray.length(); i++) {
                JSONObject cubicCapacity = capacityArray.getJSONObject(i);
                String unit = JsonUtils.getString(cubicCapacity, "unit");
                double value = JsonUtils.getDouble(cubicCapacity, "value", 0.0);
                // Unlike power, capacity units are matched case-sensitively, so "CCM" or "LTR" are
                // ignored.
                if (unit != null && unit.equals("ccm")) {
                    // The cast truncates toward zero, e.g. 1598.7 becomes 1598.
                    int cubicCapacityCcs = (int)value;
                    vehicle.setCubicCapacityCcs(cubicCapacityCcs);
                } else if (unit != null && unit.equals("ltr")) {
                    vehicle.setCubicCapacityLtr(value);
                }
            }
        } catch (JSONException e) {
            AppLog.warnWithException(TAG, "Error reading capacity.", e);
        }

        return vehicle;
    }

    /**
     * Register the listener and pass the vin to the service manager.
     * @param vin the desired vin
     * @param listener the listener
     */
    public static void registerListener(String vin, EventListener listener) {
        // The listener is added before the subscription for this vin is made.
        AvaCarApp.getInstance().getServiceManager().addListener(listener);
        AvaCarApp.getInstance().getServiceManager().subscribe(vin);
    }

    /**
     * Set the carport consent.
     * @param vin the desired vin
     * @param hasConsent is set if the consent is checked
     */
    public static void setCarportConsent(String vin, boolean hasConsent) {
        // The reminder's dismissed flag is what stores the consent. A row is created on first use
        // and updated afterwards.
        ServiceEntry serviceReminder = AvaCarDatabase.requireInstance().getAccountDao().findByKeyAndLocale(vin,
                ServiceEntry.ServiceType.CARPORT.name());
        if(serviceReminder == null) {
            serviceReminder = new ServiceEntry(ServiceEntry.ServiceType.CARPORT, vin);
            serviceReminder.setProcessed(hasConsent);
            AvaCarDatabase.requireInstance().getAccountDao().insert(serviceReminder);
        } else {
            serviceReminder.setProcessed(hasConsent);
            AvaCarDatabase.requireInstance().getAccountDao().update(serviceReminder);
        }

        // vin must be non-null. The global preference is changed only when vin matches the current
        // profile name, ignoring case.
        if(vin.equalsIgnoreCase(CarProfileManager.getInstance().getCurrentProfile().getName())) {
            PreferenceStore.INSTANCE.setFlag("settings_carport_consent", serviceReminder.isProcessed());
        }
    }

    /**
     * Remove the listener on the service.
     * @param listener the listener
     */
    public static void removeListener(EventListener listener) {
        AvaCarApp.getInstance().getServiceManager().removeListener(listener);
    }

    /**
     * Check if it has the Carport consent.
     * @param vin the desired vin
     * @return true if it has the consent
     */
    public static boolean hasCarportConsent(String vin) {
        // Empty or null vin never has consent.
        if(TextUtils.isEmpty(vin)) {
            return false;
        }

        ServiceEntry serviceReminder = AvaCarDatabase.requireInstance().getAccountDao().findByKeyAndLocale(vin,
                ServiceEntry.ServiceType.CARPORT.name());
        boolean hasSettingsConsent = PreferenceStore.INSTANCE.getBooleanOrDefault("settings_carport_consent", false);
        // Consent needs a stored, dismissed reminder for this vin and also the global settings
        // flag. The flag is not per vin, so either one alone gives false.
        return serviceReminder != null && serviceReminder.isProcessed() && hasSettingsConsent;
    }

    /**
     * The signal name and message name are both "VehicleSpeed". No unit conversion is applied.
     */
    public static double getVehicleSpeed() {
        return VehicleSignalTracker.getInstance().getSignalValue("VehicleSpeed", "VehicleSpeed");
    }

    /**
     * detects the platform of the connected vehicle. This is done by looking at the vehicle model (from the supported
     * list constant) if available or by looking at the protocol list if not
     *
     * @param fbsSet protocol list
     * @return platform
     */
    public static Vehicle.CarPlatform detectProtocol(List<Integer> fbsSet) {
        // A null list gives UNKNOWN. An empty list also ends at UNKNOWN.
        if (fbsSet == null) {
            return Vehicle.CarPlatform.UNKNOWN;
        }
        Vehicle.CarPlatform platorm = Vehicle.CarPlatform.UNKNOWN;
        // Entries are checked in list order and the first one that maps to a platform wins.
        for (Integer from : fbsSet) {
            // Check if from is a supported vehicle model code
            if (from < 0) {
                platorm = Vehicle.CarPlatform.Companion.findByUrl(from);
            }
            if (platorm != Vehicle.CarPlatform.UNKNOWN) {
                return platorm;
            }
            // if not check from protocol names
            switch (UrlTranslationCache.getInstance().getUrlName(from)) {
                case "KWP2000":
                    return Vehicle.CarPlatform.KWP2000;
                case "UDSMQBAB":
                    return Vehicle.CarPlatform.MQBAB;
                case "UDSMQBA0":
                    return Vehicle.CarPlatform.MQBA0;
                case "Crafter":
                    return Vehicle.CarPlatform.CRAFTER;
                case "VW526":
                    return Vehicle.CarPlatform.VW526;
                case "UDSPQ":
                    return Vehicle.CarPlatform.PQ;
                case "AU65X":
                    return Vehicle.CarPlatform.AU65X;
                case "AU49X":
                    return Vehicle.CarPlatform.AU49X;
                case "AU21X":
                    return Vehicle.CarPlatform.AU21X;
                default:
                    // An unmatched name resets the result and the scan moves on to the next entry.
                    platorm = Vehicle.CarPlatform.UNKNOWN;
            }
        }
        return platorm;
    }


    /**
     * Helper method to add a tire to a vehicle
     *
     * @param vehicle      can be provided to this method or otherwise it will take the current profile vehicle
     * @param tireSizeType tire to add
     * @see Tire.TireType
     */
    public static Tire addToGarage(Vehicle vehicle, Tire.TireType tireSizeType) {
        // With no vehicle given, the current profile must not be null, or getId below fails.
        if (vehicle == null) {
            // Take current vehicle from profile
            vehicle = CarProfileManager.getInstance().getCurrentProfile();
        }

        //  Create tire and insert into tire table
        Tire tire = new Tire();
        tire.setTireType(tireSizeType);
        tire.applyReminder(true);
        tire.setVehicleId(vehicle.getId());
        // The tire kind is set on the vehicle object before the tire row is inserted. The vehicle
        // is persisted right after.
        vehicle.setTireType(tireSizeType);
        AvaCarDatabase.requireInstance().getCarDao().insert(tire);

        // Update the Vehicle with TireSizeType
        AvaCarDatabase.requireInstance().getNotificationDao().update(vehicle);
        return tire;
    }

    /**
     * This method is used to show the vehicle photo, cropped to a square, on the vehicle card.
     */
    public static void setVehiclePhoto(Context context, Vehicle vehicle, View view) {
        boolean isError = false;

        Bitmap bigImage = vehicle.getCarPhotoBitmap();
        VWRoundedImageView vehiclePhoto = view.findViewById(R.id.my_volkswagen_photo);
        Bitmap vehiclePhotoBitmap;
        if (bigImage != null) {
            int x = 0;
            int y = 0;
            int w = bigImage.getWidth();
            int h = bigImage.getHeight();
            // A centred square crop keeps the shorter side. For example, 400x300 gives x=50, y=0,
            // 300x300, and 300x500 gives x=0, y=100, 300x300.
            if (w > h) {
                x = (w - h) / 2;
                y = 0;
                w = h;
            } else {
                y = (h - w) / 2;
                x = 0;
                h = w;
            }
            vehiclePhotoBitmap = Bitmap.createBitmap(bigImage, x, y, w, h, null, true);
        } else {
            // The placeholder path sets the border flag, and only this path does.
            isError = true;
            vehiclePhotoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.myvolkswagen_placeholder);
            vehiclePhotoBitmap = CameraFileStore.cropToSquare(vehiclePhotoBitmap);
        }
        vehiclePhoto.setImageBitmap(vehiclePhotoBitmap);
        vehiclePhoto.setBorder(isError);
    }
}
