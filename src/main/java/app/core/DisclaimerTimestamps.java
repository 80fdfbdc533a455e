package app.core;

import java.util.concurrent.TimeUnit;

public class DisclaimerTimestamps {
    public enum DisclaimerType {
        CRUISING_RANGE("cruisingrange", 7, TimeUnit.DAYS),
        AD_BLUE_CRUISING_RANGE("ad_blue_cruisingrange", 7, TimeUnit.DAYS);

        private String key;
        private int time;
        private TimeUnit unit;
        private int indexFromAttributes;

        DisclaimerType(String key, int time, TimeUnit unit) {
            this.key = key;
            this.time = time;
            this.unit = unit;
        }

        public long durationMillis() {
            return unit.toMillis(time);
        }

        public String timestampKey() {
            return "disclaimer_timestamp_prefix_" + key;
        }
    }

    /**
     * Initialize timestamps for all disclaimer types to 0 if not already set
     */
    public static void initAll() {
        for (DisclaimerType type : DisclaimerType.values()) {
            putIfAbsent(type.timestampKey(), 0L);
        }
    }

    public static boolean isWithinWindow(String key, long windowMillis, long now) {
        long ts = PreferenceStore.INSTANCE.getLongWithDefault(key, -1L);
        // With a stored timestamp the window includes its last millisecond. With initAll's 0 and a
        // 7-day window the window ends at 604,800,000, so any current time is outside it.
        if (ts >= 0) return !(now > ts + windowMillis);
        return true; // no timestamp yet → gate as “inside window”
    }

    /**
     * Stores the value under the key unless a value is already stored.
     */
    public static void putIfAbsent(String key, long value) {
        // -1 marks an unset key, so a stored -1 is treated as absent and overwritten.
        if (PreferenceStore.INSTANCE.getLongWithDefault(key, -1L) == -1L) {
            PreferenceStore.INSTANCE.setLong(key, value);
        }
    }

    /**
     * Stores the current timestamp for a disclaimer type if none is stored yet.
     *
     * @param type The disclaimer type to mark as shown
     */
    public static void markShown(DisclaimerType type) {
        // Keeps the first stored time. The 0 set by initAll counts as none and is replaced.
        if (PreferenceStore.INSTANCE.getLongWithDefault(type.timestampKey(), -1L) <= 0L) {
            PreferenceStore.INSTANCE.setLong(type.timestampKey(), System.currentTimeMillis());
        }
    }

    public static boolean isStillValid(DisclaimerType type) {
        return isWithinWindow(type.timestampKey(), type.durationMillis(), System.currentTimeMillis());
    }
}
