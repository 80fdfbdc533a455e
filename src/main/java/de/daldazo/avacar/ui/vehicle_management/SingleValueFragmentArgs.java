/*
 * Reads the navigation arguments for SingleValueFragment out of a Bundle and exposes them through
 * typed getters, which equality, hashing and the text form all go through. The constructor is
 * private, so fromBundle is the only way to get an instance. It rejects a missing or null "type"
 * and defaults "allCaps" to false, so every instance it returns holds both keys.
 */
package de.daldazo.avacar.ui.vehicle_management;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

import androidx.navigation.NavArgs;

@SuppressWarnings("unused")
public class SingleValueFragmentArgs implements NavArgs {
    /**
     * Raw map keyed by argument name, holding a SingleValueFragment.Value under "type" and a
     * Boolean under "allCaps"; the getters cast back out of it.
     */
    private final HashMap arguments = new HashMap();

    private SingleValueFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    public static SingleValueFragmentArgs fromBundle(Bundle bundle) {
        SingleValueFragmentArgs __result = new SingleValueFragmentArgs();
        // The bundle must use this class's loader before unparcelling, so that a custom Parcelable
        // or Serializable Value can be rebuilt from it.
        bundle.setClassLoader(SingleValueFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("type")) {
            // This tests the Value class itself, not the bundle's content, so its outcome is the
            // same on every call; when it fails, any bundle carrying "type" leads to the exception
            // below.
            if (Parcelable.class.isAssignableFrom(SingleValueFragment.Value.class) || Serializable.class.isAssignableFrom(SingleValueFragment.Value.class)) {
                SingleValueFragment.Value type = (SingleValueFragment.Value)bundle.get("type");
                if (type == null) {
                    throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
                }
                __result.arguments.put("type", type);
            } else {
                throw new UnsupportedOperationException(SingleValueFragment.Value.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            throw new IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("allCaps")) {
            boolean allCaps = bundle.getBoolean("allCaps");
            __result.arguments.put("allCaps", allCaps);
        } else {
            // Storing false for an absent key keeps the unboxing cast in isMet from ever seeing
            // null.
            __result.arguments.put("allCaps", false);
        }
        return __result;
    }

    /**
     * Returns the "allCaps" flag; the cast to boolean relies on fromBundle having always stored
     * that key.
     */
    public boolean isMet() {
        return (boolean) this.arguments.get("allCaps");
    }

    @SuppressWarnings("unchecked")
    public SingleValueFragment.Value getType() {
        return (SingleValueFragment.Value) this.arguments.get("type");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        SingleValueFragmentArgs that = (SingleValueFragmentArgs) object;
        // Key presence is compared before the values, so an instance lacking a key never equals
        // one that holds it.
        if (this.arguments.containsKey("type") != that.arguments.containsKey("type")) {
            return false;
        }
        if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null) {
            return false;
        }
        if (this.arguments.containsKey("allCaps") != that.arguments.containsKey("allCaps")) {
            return false;
        }
        return isMet() == that.isMet();
    }

    @Override
    public int hashCode() {
        // Worked example: a null type with allCaps true gives 31 + 0 = 31, then 31 * 31 + 1 = 962.
        int result = 31 + (getType() != null ? getType().hashCode() : 0);
        result = 31 * result + (isMet() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SingleValueFragmentArgs{" +
                "type=" + getType() +
                ", allCaps=" + isMet() +
                "}";
    }
}
