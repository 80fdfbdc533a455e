/*
 * Static helpers that query ConnectivityManager for metering and connectivity, and the platform
 * Geocoder for a location's country. isOnline, isConnected and isOffline all derive from
 * isNetworkAvailable, so they share its handling of a missing service or network.
 */
package app.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public final class NetworkUtils {
    public static boolean isMeteredConnection(ConnectivityManager cm) {
        // From API 16 the platform reports metering directly; older devices fall back to guessing
        // from the network type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return cm.isActiveNetworkMetered();
        }
        NetworkInfo active = cm.getActiveNetworkInfo();
        // Having no active network counts as metered.
        if (active == null)
            return true;

        int type = active.getType();

        // Only Wi-Fi, Ethernet and Bluetooth count as unmetered; a mobile connection, for example,
        // returns true.
        return type != ConnectivityManager.TYPE_WIFI
                && type != ConnectivityManager.TYPE_ETHERNET
                && type != ConnectivityManager.TYPE_BLUETOOTH;
    }

    /** Whether the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network yields false instead of throwing.
        NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        return active != null && active.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOffline(Context context) {
        return !isNetworkAvailable(context);
    }

    /** Whether the active, connected network is Wi-Fi. */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        // A Wi-Fi network that is present but not yet connected still returns false.
        return active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * ISO code (lower case) of the country the location lies in, by the platform geocoder; "" for
     * no location or when the geocoder finds none.
     */
    public static String getCountryCode(Location location) {
        if (location == null) {
            return "";
        }
        try {
            // getFromLocation runs synchronously and asks for at most one address; Locale.ENGLISH
            // fixes the language of the returned address data.
            java.util.List<Address> addresses = new Geocoder(de.daldazo.avacar.AvaCarApp.getInstance(), java.util.Locale.ENGLISH)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                // Locale.ROOT keeps the lowercasing independent of the device locale, so a code
                // such as "IT" becomes "it" even under a Turkish default.
                return addresses.get(0).getCountryCode().toLowerCase(java.util.Locale.ROOT);
            }
        } catch (java.io.IOException e) {
            // A failed lookup is logged and falls through to the empty-string result.
            VwcLogger.logThrowable(e);
        }
        return "";
    }
}
