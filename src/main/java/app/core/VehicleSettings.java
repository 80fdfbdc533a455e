/*
 * Read-only view of vehicle display settings: colour and range lookup maps, text alignments and an
 * enabled flag.
 */
package app.core;

import android.text.Layout;

import java.util.Map;

public interface VehicleSettings {
    Map<String, Integer> getColorMap();

    Layout.Alignment[] getAlignments();

    Map<String[][], Long> getRangeMap();

    boolean isEnabled();
}
