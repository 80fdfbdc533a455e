/*
 * Chooses a device location from the last fixes of the GPS and network providers. Each chosen fix
 * is saved as a float latitude/longitude pair in PreferenceStore, so it can be returned later when
 * neither provider has a fix. If nothing is saved either, the chosen country's default location is
 * used. getLastLatLng and getLocationText both go through getBestLocation, so calling either can
 * overwrite the saved pair. The other helpers read location settings, measure distances and prompt
 * the user to open the location settings screen.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.vwconnect.R;

public class LocationHelper {

    private static final String TAG = "UW1GVj5USt";

    private static Location getStoredLocation() {
        if (!hasSavedLocation()) {
            return null;
        }

        // The coordinates come back from float preferences, so they carry only the precision
        // saveLocation kept.
        Location l = new Location("AvaCar stored location provider");
        float lat = PreferenceStore.INSTANCE.getFloat("pref_last_saved_location_lat");
        float lon = PreferenceStore.INSTANCE.getFloat("pref_last_saved_location_lon");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /**
     * Returns null only when getBestLocation returns null.
     */
    public static LatLng getLastLatLng(Context context) {
        Location l = getBestLocation(context);
        if (l == null) {
            return null;
        }
        return new LatLng(l.getLatitude(), l.getLongitude());
    }

    private static boolean hasSavedLocation(){
        boolean hasLoc = PreferenceStore.INSTANCE.contains("pref_last_saved_location_lat") && PreferenceStore.INSTANCE.contains("pref_last_saved_location_lon");

        String msg = hasLoc ? "AvaCar has a saved location" : "AvaCar has no saved location";
        // Logs at error level in both cases, and logs again each time this check runs.
        AppLog.error(TAG, msg);

        return hasLoc;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationModeOn(Context context) {
        try {
            // If the LOCATION_MODE setting is missing, the exception is logged and location is
            // treated as off.
            return (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF);
        } catch (Settings.SettingNotFoundException e) {
            AppLog.logException(e);
            return false;
        }
    }

    /**
     * x is longitude and y is latitude. Location.distanceTo gives metres as a float, which is
     * widened to double here.
     */
    public static double distanceBetween(double x1, double y1, double x2, double y2) {
        Location coordinateA = new Location("custom");
        coordinateA.setLatitude(y1);
        coordinateA.setLongitude(x1);
        coordinateA.setAltitude(0.);
        coordinateA.setAccuracy(1.f);

        Location coordinateB = new Location("custom");
        coordinateB.setLatitude(y2);
        coordinateB.setLongitude(x2);
        coordinateB.setAltitude(0.);
        coordinateB.setAccuracy(1.f);

        return coordinateA.distanceTo(coordinateB);
    }

    /**
     * returns the most recent known location, falling back to the saved or the country location
     *
     * @return best known location
     */
    public static Location getBestLocation(Context context) {
        Location gpsLoc = getLastKnownLocationFor(LocationManager.GPS_PROVIDER, context);
        Location netLoc = getLastKnownLocationFor(LocationManager.NETWORK_PROVIDER, context);

        if (gpsLoc != null && netLoc == null) {
            saveLocation(gpsLoc);
            return gpsLoc;
        }
        if (netLoc != null && gpsLoc == null) {
            saveLocation(netLoc);
            return netLoc;
        }
        // Neither provider has a fix, so the saved pair or the country default is returned without
        // being written back.
        if (netLoc == null && gpsLoc == null) {
            if (hasSavedLocation()) {
                return getStoredLocation();
            } else {
                return AvaCarApp.getChosenCountry().getDefaultLocation();
            }
        }

        // This is the freshness cut-off: now minus 900000 ms. Example: a GPS fix 20 minutes old
        // and a network fix 5 minutes old make gpsLocTooOld true and netLocTooOld false, so the
        // network fix is chosen.
        long connectFinishedMillis = System.currentTimeMillis() - 15 * 60 * 1000; // last 15 minutes
        boolean gpsLocTooOld = gpsLoc.getTime() < connectFinishedMillis;
        boolean netLocTooOld = netLoc.getTime() < connectFinishedMillis;

        // A fresh GPS fix wins even if the network fix is newer. If both are stale, the newer one
        // is taken, and a tie goes to the network fix below.
        if (!gpsLocTooOld) {
            saveLocation(gpsLoc);
            return gpsLoc;
        } else if (!netLocTooOld) {
            saveLocation(netLoc);
            return netLoc;
        } else {
            if (gpsLoc.getTime() > netLoc.getTime()) {
                saveLocation(gpsLoc);
                return gpsLoc;
            }
        }

        saveLocation(netLoc);
        return netLoc;
    }

    private static Location getLastKnownLocationFor(String locationProvider, Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Returns null when the provider is disabled or a SecurityException is swallowed, so
            // callers see the same result as having no fix.
            if (locationManager.isProviderEnabled(locationProvider)) {
                return locationManager.getLastKnownLocation(locationProvider);
            }
        } catch (SecurityException e) {
            // do nothing
        }
        return null;
    }

    /**
     * returns location as string
     *
     * @return location as string
     */
    public static String getLocationText() {
        // Uses the application context, so this can be called without an Activity.
        Context context = AvaCarApp.getInstance().getApplicationContext();
        return NetworkUtils.formatLocation(LocationHelper.getBestLocation(context));
    }

    public static void showGpsDisabledDialog(final Activity activity,
                                             final int requestCode,
                                             DialogInterface.OnClickListener listener) {
        // The dialog cannot be cancelled, so the user must press a button. Yes opens the location
        // source settings for a result carrying requestCode, and No goes to the caller's listener.
        AlertDialog.Builder alertDialogBuilder = new DialogBuilder(activity);
        alertDialogBuilder.setMessage(activity.getString(R.string.no_gps_message));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.yes),
                (dialog, id) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode));
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.no), listener);
        alertDialogBuilder.show();
    }

    private static void saveLocation(Location l) {
        if (l == null)
            return;

        double lat = l.getLatitude();
        double lon = l.getLongitude();

        // A fix at exactly 0,0 is not stored.
        if (lat == 0 && lon == 0)
            return;

        // The doubles are narrowed to float, so the stored pair is less precise than the original
        // fix.
        PreferenceStore.INSTANCE.setFloatLogged("pref_last_saved_location_lat", (float) lat);
        PreferenceStore.INSTANCE.setFloatLogged("pref_last_saved_location_lon", (float) lon);
    }
}
