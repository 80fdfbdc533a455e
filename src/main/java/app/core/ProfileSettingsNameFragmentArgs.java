/*
 * Carries one boolean navigation argument, isFullscreen, and the private constructor leaves
 * fromBundle as the only way to build an instance. The value is kept in a map under the key
 * isFullscreen and falls back to false when the bundle lacks it, so every instance holds that key.
 */
package app.core;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ProfileSettingsNameFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private ProfileSettingsNameFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    public static ProfileSettingsNameFragmentArgs fromBundle(Bundle bundle) {
        ProfileSettingsNameFragmentArgs result = new ProfileSettingsNameFragmentArgs();
        // Points the bundle at this class's class loader before any value is read from it.
        bundle.setClassLoader(ProfileSettingsNameFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("isFullscreen")) {
            boolean isFullscreen = bundle.getBoolean("isFullscreen");
            result.arguments.put("isFullscreen", isFullscreen);
        } else {
            result.arguments.put("isFullscreen", false);
        }
        return result;
    }

    public boolean isFullscreen() {
        // Unboxes the stored Boolean, and fromBundle always stores one, so this cast never meets a
        // missing key.
        return (boolean) arguments.get("isFullscreen");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object != null && getClass() == object.getClass()) {
            ProfileSettingsNameFragmentArgs that = (ProfileSettingsNameFragmentArgs) object;
            // Instances built by fromBundle always hold the key, so this check passes and equality
            // rests on the flag alone.
            if (arguments.containsKey("isFullscreen") != that.arguments.containsKey("isFullscreen")) {
                return false;
            }
            return isFullscreen() == that.isFullscreen();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 1;
        // This gives 31 * 1 + 0 = 31 for false and 31 * 1 + 1 = 32 for true.
        result = 31 * result + (isFullscreen() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ProfileSettingsNameFragmentArgs{"
                + "isFullscreen=" + isFullscreen()
                + "}";
    }
}
