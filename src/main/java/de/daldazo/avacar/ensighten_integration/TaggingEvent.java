/*
 * Builds one analytics event as nested maps of string values and serializes them to JSON. The
 * constructors look up the ScreenConfig for a class, fill the standard fields through setValue,
 * and then clear the modified flag. Callers add further fields with setValue; a sender checks
 * shouldSend and reads getJson.
 */
package de.daldazo.avacar.ensighten_integration;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.settings.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import app.core.AppLog;
import app.core.FreemiumManager;

public class TaggingEvent {
    private final static String tag = "Z6UX4s4OjC";

    private Map<String, Object> attributes;
    private ScreenConfig screenConfig;
    private boolean modified;

    public TaggingEvent(Class targetClass) {
        this(targetClass, "VWConnect_Basic_Screenload");
    }

    public TaggingEvent(Class targetClass, String eventName) {
        this.screenConfig = lookupScreenConfig(targetClass);
        this.attributes = new HashMap<>();
        // indexes refer to the paths of EventPathTable, 0 is stored as the event name
        setValue(6, EnsightenTaggingUtil.getLastEventJson());
        setValue(0, eventName);
        // When the class has no ScreenConfig these calls pass null, which setValue ignores, so
        // pageID and pageName are left out of the JSON.
        setValue(1, this.screenConfig != null ? this.screenConfig.name() : null);
        setValue(2, this.screenConfig != null ? this.screenConfig.getScreenName() : null);
        setValue(7, AvaCarApp.getChosenLanguage().getLanguageCode());
        setValue(8, AvaCarApp.getChosenCountry().getIsoCode());
        setValue(14, FreemiumManager.getInstance().isRegistered() ? "1" : "0");
        setValue(16, String.valueOf(PreferenceStore.INSTANCE.isFlagSet("settings_allow_ensighten_tracking")));
        // Resetting the flag here means only setValue calls made after construction count as
        // changes for shouldSend.
        this.modified = false;
    }

    public static boolean isTrackingEnabled(Class targetClass) {
        ScreenConfig screenConfig = lookupScreenConfig(targetClass);
        if (screenConfig == null) {
            AppLog.warn(tag, "Missing preference for class " + targetClass);
            return false;
        }
        return screenConfig.isTracked();
    }

    public static ScreenConfig lookupScreenConfig(Class targetClass) {
        ScreenConfig screenConfig = null;
        try {
            screenConfig = ScreenConfig.forClass(targetClass);
        } catch (IllegalArgumentException exc) {
            AppLog.warn(tag, "Missing preference for class " + targetClass);
        }
        return screenConfig;
    }

    public String getJson() {
        return new org.json.JSONObject(attributes).toString();
    }

    /**
     * Each of these is enough to send: a non-default event name, a later setValue, or a tracked
     * config. An unchanged default screenload for an untracked class returns false.
     */
    public boolean shouldSend() {
        return !"VWConnect_Basic_Screenload".equals(getEventName()) || modified || ((screenConfig != null) && screenConfig.isTracked());
    }

    public String getEventName() {
        return (String) attributes.get("eventName");
    }

    public String getScreenName() {
        return screenConfig != null ? screenConfig.getScreenName() : "";
    }

    /**
     * A null value returns early without setting modified. Other indexes walk the path segments,
     * creating missing maps and storing value.toString() under the last segment. For example,
     * index 7 with "de" yields {ApplicationContext:{ngw_environment:{Language:"de"}}}. Setting the
     * same index again overwrites the earlier value.
     */
    public void setValue(int pathIndex, Object value) {
        if (value == null)
            return;

        if (pathIndex == 0)
            attributes.put("eventName", value);
        else {
            String[] splittedPath = EventPathTable.getPathSegments(pathIndex);
            Map map = attributes;

            // create the nested maps along the path
            for (int i = 0; i < splittedPath.length - 1; i++) {
                if (!map.containsKey(splittedPath[i]))
                    map.put(splittedPath[i], new HashMap<>());
                map = (Map) map.get(splittedPath[i]);
            }

            // set value
            map.put(splittedPath[splittedPath.length - 1], value.toString());
        }
        modified = true;
    }
}
