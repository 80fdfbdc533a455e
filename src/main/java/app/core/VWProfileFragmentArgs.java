/*
 * Holds a profile screen's three boolean navigation arguments, read once from an Android Bundle by
 * fromBundle and kept in a string-keyed map. A key missing from the bundle gets a default, so
 * every key ends up in the map: FIRST_START defaults to true and the other two flags to false. The
 * getters, equals, hashCode and toString all read that map. The private constructor leaves the map
 * empty, so fromBundle is the only way to build an instance with values.
 */
package app.core;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class VWProfileFragmentArgs implements NavArgs {
    /**
     * Keys are the bundle key names and values are boxed Booleans; each getter unboxes its value,
     * so it needs its key to be present.
     */
    private final HashMap arguments = new HashMap();

    private VWProfileFragmentArgs() {
    }

    public static VWProfileFragmentArgs fromBundle(Bundle bundle) {
        Boolean flag;
        VWProfileFragmentArgs vWProfileFragmentArgs = new VWProfileFragmentArgs();
        bundle.setClassLoader(VWProfileFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("FIRST_START")) {
            boolean firstStart = bundle.getBoolean("FIRST_START");
            vWProfileFragmentArgs.arguments.put("FIRST_START", firstStart);
        } else {
            // Unlike the other two flags, a missing FIRST_START counts as true.
            vWProfileFragmentArgs.arguments.put("FIRST_START", true);
        }
        if (bundle.containsKey("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER")) {
            flag = bundle.getBoolean("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER");
            vWProfileFragmentArgs.arguments.put("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", flag);
        } else {
            vWProfileFragmentArgs.arguments.put("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", false);
        }
        if (bundle.containsKey("isFullscreen")) {
            flag = bundle.getBoolean("isFullscreen");
            vWProfileFragmentArgs.arguments.put("isFullscreen", flag);
        } else {
            vWProfileFragmentArgs.arguments.put("isFullscreen", false);
        }
        return vWProfileFragmentArgs;
    }

    public boolean getFirstStart() {
        return (Boolean) this.arguments.get("FIRST_START");
    }

    public boolean getForceProfileKeyForServicePartner() {
        return (Boolean) this.arguments.get("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object != null && VWProfileFragmentArgs.class == object.getClass()) {
            VWProfileFragmentArgs vWProfileFragmentArgs = (VWProfileFragmentArgs) object;
            // Key presence is compared before the value. Instances from fromBundle always hold all
            // three keys, so only the values can differ.
            if (this.arguments.containsKey("FIRST_START") != vWProfileFragmentArgs.arguments.containsKey("FIRST_START")) {
                return false;
            }
            if (this.getFirstStart() != vWProfileFragmentArgs.getFirstStart()) {
                return false;
            }
            if (this.arguments.containsKey("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER") != vWProfileFragmentArgs.arguments.containsKey("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER")) {
                return false;
            }
            if (this.getForceProfileKeyForServicePartner() != vWProfileFragmentArgs.getForceProfileKeyForServicePartner()) {
                return false;
            }
            if (this.arguments.containsKey("isFullscreen") != vWProfileFragmentArgs.arguments.containsKey("isFullscreen")) {
                return false;
            }
            return this.isFullscreen() == vWProfileFragmentArgs.isFullscreen();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: FIRST_START true and both other flags false give ((1 + 31) * 31 + 0) * 31 + 0 =
        // 30752.
        return (((this.getFirstStart() ? 1 : 0) + 31) * 31 + (this.getForceProfileKeyForServicePartner() ? 1 : 0)) * 31 + (this.isFullscreen() ? 1 : 0);
    }

    public boolean isFullscreen() {
        return (Boolean) this.arguments.get("isFullscreen");
    }

    @Override
    public String toString() {
        return "VWProfileFragmentArgs{FIRSTSTART=" + this.getFirstStart() + ", FORCEPROFILEKEYFORSERVICEPARTNER=" + this.getForceProfileKeyForServicePartner() + ", isFullscreen=" + this.isFullscreen() + "}";
    }
}
