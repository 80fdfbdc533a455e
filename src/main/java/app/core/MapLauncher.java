package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import de.daldazo.vwconnect.R;

/**
 * Shares a position (the parking spot, the own location in SOS) as a map link through the
 * system share sheet.
 */
public final class MapLauncher {

    private MapLauncher() {
    }

    public static void shareLocation(Context context, double latitude, double longitude) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://maps.google.com/maps?q=" + latitude + "," + longitude);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Starts navigation to a stored position (the parked car), in the coordinate order the
     * parking rows keep, the same intent as TripRouteMapper.openNavigation.
     */
    public static void launchNavigation(Context context, double first, double second) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + first + "," + second + "&mode=w"));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.general_validation_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static void launch(Context context, double first, double second) {
        launchNavigation(context, first, second);
    }
}
