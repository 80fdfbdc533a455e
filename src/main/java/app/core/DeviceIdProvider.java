package app.core;

import android.content.Context;
import android.provider.Settings;

/**
 * The id of this device as the backend's primary-device check compares it: the Android id.
 */
public final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
