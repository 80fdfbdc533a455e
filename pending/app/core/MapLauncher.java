package app.core;

import android.content.Context;
import android.content.Intent;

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
}
