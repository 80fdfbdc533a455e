package app.core;

import android.text.Layout;

import java.util.Map;

/**
 * Supplies an enabled flag, durations keyed by string grids, text alignments and resource ids.
 */
public interface TextLayoutSource {
    boolean isEnabled();
    Map<String[][], Long> getDurations();
    Layout.Alignment[] getAlignments();
    Map<String, Integer> getResourceIds();
}
