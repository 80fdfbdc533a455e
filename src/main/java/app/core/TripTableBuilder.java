/*
 * Turns a list of trips into an eight-column table for a PDF trip report: header texts with
 * widths, one alignment per column, and a two-line row per trip keyed to the trip's start time.
 * The constructor runs initialize, which fills headers and alignments and then calls buildRow once
 * per trip in list order, numbering rows from 1. buildRow resolves addresses through
 * formatAddress, which may geocode coordinates, and saves newly resolved addresses back to the
 * trip in the database. The getters return the internal maps and array directly.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.vwconnect.R;

import java.io.IOException;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TripTableBuilder implements TextLayoutSource {
    private static final String TAG = "PG4G1B5PGT";
    private LinkedHashMap<String, Integer> headerWidths;
    private Layout.Alignment[] alignments;
    /**
     * Keys are the row arrays themselves. Arrays hash by identity, so trips with identical text
     * still get separate entries, and the linked map keeps them in list order.
     */
    private LinkedHashMap<String[][], Long> tripIds;
    private int rowNumber;

    public TripTableBuilder(List<Trip> items, Context context) {
        this.headerWidths = new LinkedHashMap();
        this.rowNumber = 1;
        this.alignments = new Layout.Alignment[8];
        this.tripIds = new LinkedHashMap();
        initialize(items, context);
    }

    // Each trip takes two lines: start values on the first, end values on the second
    private String[][] buildRow(Trip trip, Context context) {
        // Column indexes match the header order in initialize: 0 number, 1 unlabelled, 2 odometer
        // reading, 3 time, 4 address, 5 distance, 6 type, 7 remark.
        int[] sizes = {2, 8};
        String[][] row = (String[][]) Array.newInstance(String.class, sizes);
        row[0][0] = "" + this.rowNumber;
        row[0][1] = "";
        row[0][2] = UnitFormatter.distanceText(trip.getAdjustedStart());
        if (AvaCarApp.getChosenLanguage() == Language.German) {
            row[0][3] = DateUtils.formatTimeOfDay(trip.getStartTime()) + " " + context.getResources().getString(R.string.pdf_trip_time_unit);
        } else {
            row[0][3] = DateUtils.formatTimeOfDay(trip.getStartTime());
        }
        String startAddress = startAddress(trip, context);
        row[0][4] = startAddress;
        // Example: a converted value of 12.34 prints as "12.3" followed by the unit text.
        row[0][5] = new DecimalFormat("0.0").format(UnitFormatter.kilometersToDisplayUnit(trip.getDistance())) + " " + context.getString(UnitFormatter.distanceUnitRes());
        row[0][6] = trip.getTripType().getLabel(context);
        // A closed trip without a title gets the marked manually-added note as its remark; a
        // closed trip with a title keeps its title here and gets the note on the second line
        // instead.
        if (trip.getClosed() && TextUtils.isEmpty(trip.getTitle())) {
            row[0][7] = "<!-remark_is_manually-!>" + context.getString(R.string.pdf_trip_added_manually) + "<!-remark_is_manually-!>";
        } else {
            row[0][7] = trip.getTitle();
        }
        if (TextHelper.isBlank(row[0][7])) {
            row[0][7] = "–";
        }
        // Number, blank, distance and type appear only on the first line, so their second-line
        // cells are null.
        row[1][0] = null;
        row[1][1] = null;
        row[1][5] = null;
        row[1][6] = null;
        row[1][2] = UnitFormatter.distanceText(trip.getEndOdometer());
        if (AvaCarApp.getChosenLanguage() == Language.German) {
            row[1][3] = DateUtils.formatTimeOfDay(trip.getEndTime()) + " " + context.getResources().getString(R.string.pdf_trip_time_unit);
        } else {
            row[1][3] = DateUtils.formatTimeOfDay(trip.getEndTime());
        }
        String endAddress = endAddress(trip, context);
        row[1][4] = endAddress;
        row[1][7] = trip.getClosed() && !TextUtils.isEmpty(trip.getTitle())
                ? "<!-remark_is_manually-!>" + context.getString(R.string.pdf_trip_added_manually) + "<!-remark_is_manually-!>"
                : null;
        // The trip is saved only when at least one resolved address is neither the not-loaded text
        // nor equal to the stored value. An address that failed to resolve never overwrites the
        // stored one.
        if (!((startAddress.equals(AvaCarApp.getInstance().getString(R.string.address_not_loaded)) || startAddress.equals(trip.getStartLocation())) && (endAddress.equals(AvaCarApp.getInstance().getString(R.string.address_not_loaded)) || endAddress.equals(trip.getEndPoint())))) {
            String notLoaded = AvaCarApp.getInstance().getString(R.string.address_not_loaded);
            if (!startAddress.equals(notLoaded)) trip.setStartLocation(startAddress);
            if (!endAddress.equals(notLoaded)) trip.setEndPoint(endAddress);
            AppLog.error(TAG, "Updating trip address while exporting: " + trip.getTimestamp());
            AvaCarDatabase.requireInstance().getAssetDao().update(trip);
        }
        return row;
    }

    @Override
    public Map<String[][], Long> getDurations() {
        return this.tripIds;
    }

    @Override
    public boolean isEnabled() {
        // Is true only when both the header widths and the rows are non-empty, so an empty trip
        // list gives false.
        return (this.headerWidths == null || this.headerWidths.size() <= 0 || this.tripIds == null || this.tripIds.size() <= 0) ? false : true;
    }

    @Override
    public Layout.Alignment[] getAlignments() {
        return this.alignments;
    }

    @Override
    public Map<String, Integer> getResourceIds() {
        return this.headerWidths;
    }

    private void initialize(List<Trip> list, Context context) {
        this.rowNumber = 1;
        this.headerWidths = new LinkedHashMap();
        // Each header text is a map key paired with its column width, inserted in column order.
        // The alignments array uses the same index, so the two must stay in step.
        this.headerWidths.put(context.getResources().getString(R.string.pdf_trip_number), Integer.valueOf(38));
        this.alignments[0] = Layout.Alignment.ALIGN_OPPOSITE;
        this.headerWidths.put("", Integer.valueOf(16));
        this.alignments[1] = Layout.Alignment.ALIGN_CENTER;
        this.headerWidths.put(context.getResources().getString(UnitFormatter.distanceUnitRes()), Integer.valueOf(65));
        this.alignments[2] = Layout.Alignment.ALIGN_OPPOSITE;
        this.headerWidths.put(context.getResources().getString(R.string.pdf_trip_time), Integer.valueOf(59));
        this.alignments[3] = Layout.Alignment.ALIGN_CENTER;
        this.headerWidths.put(context.getResources().getString(R.string.pdf_trip_start_end_address), Integer.valueOf(210));
        this.alignments[4] = Layout.Alignment.ALIGN_NORMAL;
        this.headerWidths.put(context.getResources().getString(R.string.pdf_trip_distance), Integer.valueOf(88));
        this.alignments[5] = Layout.Alignment.ALIGN_OPPOSITE;
        this.headerWidths.put(context.getResources().getString(R.string.pdf_trip_type), Integer.valueOf(126));
        this.alignments[6] = Layout.Alignment.ALIGN_NORMAL;
        this.headerWidths.put(context.getResources().getString(R.string.pdf_trip_remark), Integer.valueOf(188));
        this.alignments[7] = Layout.Alignment.ALIGN_NORMAL;
        // rowNumber advances after every trip, so rows are numbered 1, 2, 3 in list order.
        for (Trip trip : list) {
            this.tripIds.put(buildRow(trip, context), Long.valueOf(trip.getStartTime()));
            this.rowNumber++;
        }
    }

    public static String formatAddress(String address, double latitude, double longitude, Context context) {
        // Coordinates are geocoded only when no stored address exists.
        if (address == null || address.isEmpty()) {
            address = "";
            int i = 0;
            // Geocoding is retried up to 10 times on I/O errors
            while ((address.isEmpty() || address.length() < 3) && i < 10) {
                try {
                    address = TextHelper.formatAddress(TripRouteRenderer.getAddressAt(context, latitude, longitude));
                    // Any successful lookup stops here, even a result shorter than 3 characters,
                    // which then falls through to the not-loaded text.
                    break;
                } catch (IOException e) {
                    AppLog.warn(TAG, e.getMessage());
                    i++;
                }
            }
        }
        // Example: a lookup result that starts with a line break and has one more in the middle
        // becomes ", Main St 1, Town", and the leading separator is stripped next.
        address = address.replaceAll("\\n", ", ");
        if (address.startsWith(", ")) {
            address = address.substring(2);
        }
        address = address.trim();
        // Results under 3 characters count as failed and yield the localized not-loaded text,
        // which buildRow compares against.
        return (address.isEmpty() || address.length() < 3) ? context.getString(R.string.address_not_loaded) : address;
    }

    public static String startAddress(Trip trip, Context context) {
        return formatAddress(trip.getStartLocation(), trip.getStartLatitude(), trip.getStartLongitude(), context);
    }

    public static String endAddress(Trip trip, Context context) {
        return formatAddress(trip.getEndPoint(), trip.getEndLatitude(), trip.getEndLongitude(), context);
    }
}
