/*
 * Translates vehicle light names into other signal names and reports the value type of a key. Both
 * name mappers are static and return an empty string for null, unknown or unmapped names. typeOf
 * is called through the singleton and reads a fixed, read-only type table.
 */
package app.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class WarningLightMapper {
    public static final WarningLightMapper INSTANCE = new WarningLightMapper();
    /**
     * Built once in an anonymous HashMap initializer and then wrapped read-only, so any later put
     * throws.
     */
    private static final Map<String, Class<?>> typeMap = Collections.unmodifiableMap(new HashMap<String, Class<?>>() {
        {
            put("VehicleIdentificationNumber", String.class);
            // Boolean.TYPE is the primitive boolean class, not Boolean.class.
            Class<Boolean> cls = Boolean.TYPE;
            put("HarnsWarnstufe1", cls);
            put("HarnsWarnstufe2", cls);
            put("ALL_DONGLE_VALUES", Object.class);
        }
    });

    private WarningLightMapper() {
    }

    public static final String mapWarningLightName(String name) {
        if (name == null) {
            return "";
        }
        switch (name) {
            case "absWarningLight":
                return "MF_AbsSystem";
            case "brakePadWearLight":
                return "WN_WornBrakeLinings";
            // Here stateOfCharge maps to FuelLiters, while mapFuelLevelName maps the same name to
            // FuelLevel.
            case "stateOfCharge":
                return "FuelLiters";
            case "coolantLight":
                return "WN_EngineCoolantLevel";
            case "espTcsWarningLight":
                return "MF_Esp";
            case "engineLightStatus":
                return "MF_ExhaustSystem";
            case "tirePressureWarningLight":
                return "WN_TirePressure";
            case "brakeFluidLight":
                return "WN_BrakeFluidLevel";
            // known lights without a mapped name
            case "washerFluidLight":
            case "brakeSystemWarningLight":
            case "epbLight":
            case "espOffLight":
            case "hillDescentControlLight":
            case "engineLightErrorEngine":
            case "engineLightPowerElectronics1":
            case "engineLightPowerElectronics2":
            case "engineLightSlaveEngine":
            case "engineLightHvBattery":
            case "engineLightTransmission1":
            case "engineLightTransmission2":
            case "obdStatusLight":
            case "engineLightBrake2":
            case "engineLightBrake":
            case "engineLightBattery":
            case "engineLightPowerElectronics48":
            case "engineLightCat":
            case "engineLightAllWheel":
                return "";
            default:
                return "";
        }
    }

    public static final String mapFuelLevelName(String name) {
        // areEqual is null-safe, so a null name yields an empty string.
        if (Intrinsics.areEqual(name, "stateOfCharge")) {
            return "FuelLevel";
        }
        return "";
    }

    /**
     * Keys missing from the table fall back to the primitive double class, so
     * typeOf("HarnsWarnstufe1") gives boolean and any unlisted key gives double.
     */
    public final Class<?> typeOf(String key) {
        Map<String, Class<?>> map = typeMap;
        if (map.containsKey(key)) {
            return map.get(key);
        }
        return Double.TYPE;
    }
}
