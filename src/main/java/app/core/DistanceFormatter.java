package app.core;

import android.content.Context;

import de.daldazo.vwconnect.R;

public class DistanceFormatter {

    /**
     * Legacy distance formatting method.
     */
    @Deprecated
    public static String formatDistanceLegacy(float distanceMeters) {

        // Negative distances match neither branch and give the empty string.
        String result = "";

        if (distanceMeters >= 1000) {
            // Values are rounded after scaling. For example, 1499 m gives "1 km", 1500 m gives "2
            // km", and 999.6 m gives "1000 m".
            result = formatScaledValue(distanceMeters) + " km";

        } else if (distanceMeters < 1000 && distanceMeters >= 0) {
            result = formatScaledValue(distanceMeters) + " m";
        }

        return result;
    }

    public static String formatDistance(Context context, float distanceMeters) {
        String result;
        // Metric output is used unless UnitFormatter reports imperial units.
        if (!UnitFormatter.isUnitedKingdom()) {
            result = formatDistanceLegacy(distanceMeters);
        } else {
            result = formatMiles(context, distanceMeters);
        }
        return result;
    }

    /**
     * Formats the given float value.
     * If the value is greater or equal to 1000 it is scaled down by 1000 and rounded.
     * If it is smaller than 1000 but not negative the value is rounded without any decimal digits.
     * In case of negative values returns empty string.
     */
    public static String formatScaledValue(float value) {

        float scaledValue = value;

        if (value >= 1000) {
            scaledValue = value / 1000f;
        } else if (value < 1000 && value >= 0) {
            scaledValue = value;
        } else {
            return "";
        }

        return String.valueOf(Math.round(scaledValue));
    }

    /**
     * Method for miles imperial distance
     */

    public static String formatMiles(Context context, float distanceMeters) {
        // Meters are divided by 1000 before the mile conversion, and the result is narrowed to float.
        double miles = (float) UnitFormatter.kilometersToDisplayUnit(distanceMeters / 1000.0);
        // Below 1.5 miles one decimal place is shown
        int decimals = miles < 1.5 ? 1 : 0;
        return new StringBuilder().append(UnitFormatter.formatDecimal(miles, decimals, false)).append(" ").append(context.getString(R.string.miles)).toString();
    }

}
