/*
 * Carries the five arguments of the refuel detail screen in a map. fromBundle copies each key from
 * a Bundle, substituting -1 for a missing stop id and false for a missing flag, and the getters
 * unbox the stored values. equals, hashCode and toString read the values through those same
 * getters.
 */
package app.core;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class RefuelDetailFragmentArgs implements NavArgs {
    /**
     * Raw map of boxed Long and Boolean values keyed by argument name; since the constructor is
     * private and fromBundle puts all five keys, the unboxing casts in the getters never meet a
     * missing key.
     */
    private final HashMap arguments = new HashMap();

    private RefuelDetailFragmentArgs() {
    }

    public static RefuelDetailFragmentArgs fromBundle(Bundle bundle) {
        RefuelDetailFragmentArgs __result = new RefuelDetailFragmentArgs();
        // The class loader is set before any read so the Bundle can unparcel its contents with
        // this app's classes.
        bundle.setClassLoader(RefuelDetailFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("refuelStopId")) {
            // The stored primitive is boxed into the map; an absent key takes the else branch
            // instead, so the id becomes -1L.
            long refuelStopId = bundle.getLong("refuelStopId");
            __result.arguments.put("refuelStopId", refuelStopId);
        } else {
            __result.arguments.put("refuelStopId", -1L);
        }
        if (bundle.containsKey("isRefuelStopDetected")) {
            boolean isRefuelStopDetected = bundle.getBoolean("isRefuelStopDetected");
            __result.arguments.put("isRefuelStopDetected", isRefuelStopDetected);
        } else {
            __result.arguments.put("isRefuelStopDetected", false);
        }
        if (bundle.containsKey("isRefuelStopManual")) {
            boolean isRefuelStopManual = bundle.getBoolean("isRefuelStopManual");
            __result.arguments.put("isRefuelStopManual", isRefuelStopManual);
        } else {
            __result.arguments.put("isRefuelStopManual", false);
        }
        if (bundle.containsKey("isRefuelStopNew")) {
            boolean isRefuelStopNew = bundle.getBoolean("isRefuelStopNew");
            __result.arguments.put("isRefuelStopNew", isRefuelStopNew);
        } else {
            __result.arguments.put("isRefuelStopNew", false);
        }
        if (bundle.containsKey("isEditMode")) {
            boolean isEditMode = bundle.getBoolean("isEditMode");
            __result.arguments.put("isEditMode", isEditMode);
        } else {
            __result.arguments.put("isEditMode", false);
        }
        return __result;
    }

    public boolean isEditMode() {
        return (boolean) arguments.get("isEditMode");
    }

    public boolean isRefuelStopNew() {
        return (boolean) arguments.get("isRefuelStopNew");
    }

    public boolean isRefuelStopDetected() {
        return (boolean) arguments.get("isRefuelStopDetected");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        RefuelDetailFragmentArgs that = (RefuelDetailFragmentArgs) object;
        // For instances from fromBundle every key is present on both sides, so each containsKey
        // pair matches and the result rests on the getter values.
        if (arguments.containsKey("refuelStopId") != that.arguments.containsKey("refuelStopId")) {
            return false;
        }
        if (getRefuelStopId() != that.getRefuelStopId()) {
            return false;
        }
        if (arguments.containsKey("isRefuelStopDetected") != that.arguments.containsKey("isRefuelStopDetected")) {
            return false;
        }
        if (isRefuelStopDetected() != that.isRefuelStopDetected()) {
            return false;
        }
        if (arguments.containsKey("isRefuelStopManual") != that.arguments.containsKey("isRefuelStopManual")) {
            return false;
        }
        if (isRefuelStopManual() != that.isRefuelStopManual()) {
            return false;
        }
        if (arguments.containsKey("isRefuelStopNew") != that.arguments.containsKey("isRefuelStopNew")) {
            return false;
        }
        if (isRefuelStopNew() != that.isRefuelStopNew()) {
            return false;
        }
        if (arguments.containsKey("isEditMode") != that.arguments.containsKey("isEditMode")) {
            return false;
        }
        if (isEditMode() != that.isEditMode()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The long id is folded into an int by XORing its high and low halves; for example id -1
        // with all flags false gives 0 here, so result is 31 after this step, then 961, 29791,
        // 923521 and finally 28629151.
        result = 31 * result + (int) (getRefuelStopId() ^ (getRefuelStopId() >>> 32));
        result = 31 * result + (isRefuelStopDetected() ? 1 : 0);
        result = 31 * result + (isRefuelStopManual() ? 1 : 0);
        result = 31 * result + (isRefuelStopNew() ? 1 : 0);
        result = 31 * result + (isEditMode() ? 1 : 0);
        return result;
    }

    public boolean isRefuelStopManual() {
        return (boolean) arguments.get("isRefuelStopManual");
    }

    public long getRefuelStopId() {
        // The cast unboxes the stored Long and would throw NullPointerException only if the key
        // were absent, which fromBundle prevents.
        return (long) arguments.get("refuelStopId");
    }

    @Override
    public String toString() {
        // Each value is printed through its getter, so defaults filled in by fromBundle appear as
        // ordinary values.
        return "RefuelDetailFragmentArgs{"
                + "refuelStopId=" + getRefuelStopId()
                + ", isRefuelStopDetected=" + isRefuelStopDetected()
                + ", isRefuelStopManual=" + isRefuelStopManual()
                + ", isRefuelStopNew=" + isRefuelStopNew()
                + ", isEditMode=" + isEditMode()
                + "}";
    }
}
