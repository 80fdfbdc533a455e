/*
 * VehicleProfileDetailArgs holds navigation arguments made of one required long, VehicleID, and
 * fromBundle is the only way to create an instance. The value is stored in an untyped map keyed by
 * the argument name. Equality, hashing and the text form all derive from that single long.
 */
package app.core;

import android.os.Bundle;

import java.util.HashMap;

public class VehicleProfileDetailArgs implements androidx.navigation.NavArgs {
    private final HashMap values;

    private VehicleProfileDetailArgs() {
        super();
        values = new HashMap();
    }

    public static VehicleProfileDetailArgs fromBundle(Bundle bundle) {
        VehicleProfileDetailArgs args = new VehicleProfileDetailArgs();
        // The bundle gets this class's loader before any value is read from it.
        bundle.setClassLoader(VehicleProfileDetailArgs.class.getClassLoader());
        if (bundle.containsKey("VehicleID")) {
            args.values.put("VehicleID", Long.valueOf(bundle.getLong("VehicleID")));
        } else {
            // A missing key fails immediately, since the argument has no default value to fall
            // back on.
            throw new IllegalArgumentException("Required argument \"VehicleID\" is missing and does not have an android:defaultValue");
        }
        return args;
    }

    public long getVehicleId() {
        // Unboxes the stored Long; fromBundle always puts the key, so the lookup finds a value.
        return (Long) values.get("VehicleID");
    }

    @java.lang.Override
    public boolean equals(java.lang.Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        VehicleProfileDetailArgs other = (VehicleProfileDetailArgs) object;
        if (values.containsKey("VehicleID") != other.values.containsKey("VehicleID")) {
            return false;
        }
        if (getVehicleId() != other.getVehicleId()) {
            return false;
        }
        return true;
    }

    @java.lang.Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones before adding, e.g. id 5 gives 31 + 5 = 36.
        return 31 + ((int)(getVehicleId() ^ getVehicleId() >>> 32));
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "VehicleProfileDetailFragmentArgs{" + "VehicleID=" + getVehicleId() + "}";
    }
}
