/*
 * Builds the parameter map for a screen-load tracking event tied to a class. The constructor looks
 * up the class's TrackingPreference and fills fixed numbered slots through setParam. TrackingKeys
 * turns each slot number into a key path in a nested map, while slot 0 holds the event name at the
 * top level. The static helpers report whether tracking is on for a class, treating a missing
 * preference as off.
 */
package app.core;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TrackingPreference;

import java.util.HashMap;
import java.util.Map;

public class ScreenloadEvent {
    private static final String TAG = "nW27Ullamw";
    private TrackingPreference preference;
    private Map<String, Object> params;

    public ScreenloadEvent(Class cls) {
        this(cls, "SampleApp_Basic_Screenload");
    }

    public ScreenloadEvent(Class cls, String str) {
        this.preference = findPreference(cls);
        this.params = new HashMap();
        setParam(6, EnsightenTaggingUtil.getTaggingId());
        setParam(0, str);
        setParam(1, TrackingPreference.forClass(cls).name());
        setParam(2, this.preference.getPreferenceName());
        setParam(7, AvaCarApp.getChosenLanguage().getCode());
        setParam(8, AvaCarApp.getChosenCountry().getCode());
        // Registration is stored as "1" or "0", while the tracking flag on the next line becomes
        // "true" or "false" through String.valueOf.
        setParam(14, FreemiumManager.getInstance().isRegistered() ? "1" : "0");
        setParam(16, String.valueOf(PreferenceStore.INSTANCE.isFlagSet("settings_allow_ensighten_tracking")));
    }

    public static boolean isTrackingEnabled(Class cls) {
        TrackingPreference findPreference = findPreference(cls);
        if (findPreference == null) {
            VwcLogger.trace(TAG, new StringBuilder().append("Missing preference for class ").append(cls).toString());
            return false;
        }
        return findPreference.isEnabled();
    }

    public static TrackingPreference findPreference(Class cls) {
        try {
            // An IllegalArgumentException from forClass is logged as a missing preference and
            // turned into null.
            return TrackingPreference.forClass(cls);
        } catch (IllegalArgumentException e) {
            VwcLogger.trace(TAG, new StringBuilder().append("Missing preference for class ").append(cls).toString());
            return null;
        }
    }

    /**
     * Null values are dropped. Slot 0 stores the value as given under eventName; every other slot
     * stores String.valueOf of the value at the end of its key path.
     */
    public void setParam(int i, Object obj) {
        if (obj == null) {
            return;
        }
        if (i == 0) {
            this.params.put("eventName", obj);
            return;
        }
        String[] keyParts = TrackingKeys.getKeyParts(i);
        Map map = this.params;
        int i2 = 0;
        // Walks every key part but the last, creating an empty map for each one missing, then
        // steps into it. The index is raised before the lookup, hence i2 - 1. Example: parts [a,
        // b, c] with value 7 give {a={b={c="7"}}}, and a later slot sharing a and b adds its entry
        // beside c.
        while (i2 < keyParts.length - 1) {
            if (!map.containsKey(keyParts[i2])) {
                map.put(keyParts[i2], new HashMap());
            }
            i2++;
            map = (Map) map.get(keyParts[i2 - 1]);
        }
        map.put(keyParts[keyParts.length - 1], String.valueOf(obj));
    }

    public String getPreferenceName() {
        if (this.preference != null) {
            return this.preference.getPreferenceName();
        }
        return "";
    }
}
