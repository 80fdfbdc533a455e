/*
 * Forwards analytics events to the tagging utility, using only a name per event. Every public
 * entry point ends in send, which logs the name and then passes a TaggingEvent built from
 * AnalyticsEvent.class and that name to EnsightenTaggingUtil.track. Enum constants send their own
 * names, and the static log methods send fixed strings. The Context arguments are accepted but not
 * read.
 */
package app.core;

import android.content.Context;

import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;

/**
 * The app's analytics events (home widgets, protection screens). Each is handed to the Ensighten
 * tagging, as EnsightenActivity does for screens.
 */
public class AnalyticsEvent {
    private static final String TAG = "AnalyticsEvent";
    /**
     * Created once when the class loads; getInstance always returns this same object.
     */
    private static final AnalyticsEvent instance = new AnalyticsEvent();

    /**
     * Each of the three methods sends the constant's name, e.g. WIDGET_FUEL.onWidgetClicked()
     * sends "WIDGET_FUEL", so renaming a constant changes the tracked event name.
     */
    public enum Listener {
        WIDGET_APPOINTMENT,
        WIDGET_CHALLENGES,
        WIDGET_FUEL,
        WIDGET_GENTLE_DRIVNG_STYLE,
        WIDGET_LAST_TRIP,
        WIDGET_PARKING,
        WIDGET_STATS,
        WE_INSURE_CTA_ABORT,
        WE_INSURE_CTA_AGREE,
        WE_INSURE_CTA_BACK_ON_PRODUCT_DESCRIPTION_SCREEN,
        WE_INSURE_CTA_CONTACT_SP,
        WE_INSURE_CTA_CONTRACT_APPLY,
        WE_INSURE_CTA_CONTRACT_SELF_RECORD,
        WE_INSURE_CTA_INFORM;

        public void onWidgetClicked() {
            send(name());
        }

        public void track(Context context) {
            send(name());
        }

        public void trackEvent(Context context) {
            send(name());
        }
    }

    public static AnalyticsEvent getInstance() {
        return instance;
    }

    /**
     * Starts a new analytics session, as after a dongle connection.
     */
    public void reset() {
        VwcLogger.debug(TAG, "reset");
    }

    public static void logScreenView(Context context) {
        send("ProtectionStartScreen");
    }

    public static void logMaintenanceClick(Context context) {
        send("ProtectionMaintenanceClick");
    }

    public static void logWarrantyClick(Context context) {
        send("ProtectionWarrantyClick");
    }

    public static void logMotorInsuranceClick(Context context) {
        send("ProtectionMotorInsuranceClick");
    }

    public static void logInsuranceClick(Context context) {
        send("ProtectionInsuranceClick");
    }

    /**
     * The event is logged before it is tracked, so the log shows it even if tracking throws.
     */
    private static void send(String eventName) {
        VwcLogger.debug(TAG, eventName);
        EnsightenTaggingUtil.track(new TaggingEvent(AnalyticsEvent.class, eventName));
    }
}
