/*
 * Reads the image editing destination's arguments from the wrapped bundle on each call instead of
 * copying them when it is built, so the getters reflect any later change to that bundle.
 */
package app.core;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Arguments of the image editing destination, as MyVolkswagenDirections.ImageEditingAction puts
 * them into its bundle.
 */
public class ImageEditingArgs implements NavArgs {

    private final Bundle arguments;

    private ImageEditingArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    public static ImageEditingArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(ImageEditingArgs.class.getClassLoader());
        return new ImageEditingArgs(bundle);
    }

    /**
     * A missing path gives null; the flags fall back to false and the vehicle id to 0, so an
     * absent value looks the same as one stored with those values.
     */
    public String getImagePath() {
        return arguments.getString("IE_PATH_EXTRA");
    }

    public boolean shouldDeleteSource() {
        return arguments.getBoolean("IE_SHALL_DELETE_EXTRA", false);
    }

    public long getVehicleId() {
        return arguments.getLong("IE_VEHICLE_EXTRA", 0L);
    }

    public boolean isSaveToDatabase() {
        return arguments.getBoolean("IE_SAVE_AS_VEHICLE", false);
    }
}
