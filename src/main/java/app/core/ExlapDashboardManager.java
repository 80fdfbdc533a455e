/*
 * Keeps one shared set of dashboard warning indicators and keeps it in step with the car and the
 * database. Frames from the car pass through onSignalChanged. An engine speed above zero starts a
 * 40 second delay, and the first indicator frame after that delay only becomes the baseline. Each
 * later frame sets a warning only if it was also active in the previous frame. The result is
 * stored per profile and reported to the sync listeners. synchronizeWithDb and saveIndicators load
 * or store the same set without any frame. hasActiveIndicator compares it with a snapshot taken
 * before the last car update.
 */
package app.core;

import com.mivanix.datlib.DataElement;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExlapDashboardManager implements CarProfileManager.VehicleActivationListener,
        VehicleSignalTracker.SignalListener {

    /**
     * Holds every known indicator for the "Dashboardindicators" service; elements are added but
     * never removed.
     */
    private TimestampedDataObject indicators;
    /**
     * Snapshot of the indicators taken just before the last car frame was applied; null until the
     * first such frame.
     */
    private HashMap<Integer, Boolean> previousValues;
    /**
     * -1 means no car frame has been applied since start or since the last database sync.
     */
    private long lastSyncTime = -1;
    private long engineStartTime = -1;
    /**
     * Once true, engine-speed tracking stops and indicator frames are evaluated; it is cleared
     * only by onDeactivated.
     */
    private boolean timedOut = false;
    /**
     * The previous indicator frame; each warning must be active both here and in the new frame.
     */
    private TimestampedDataObject baselineFrame;
    private static ExlapDashboardManager instance;
    private List<SyncListener> syncListeners = new ArrayList<SyncListener>();

    public final static String TAG = "vt6F51Hzof";
    /**
     * Null until the first sync of either kind, so saveIndicators called before that notifies
     * listeners with null.
     */
    private SyncSource syncSource;

    public enum SyncSource {
        CAR,
        DATABASE
    }

    public interface SyncListener {
        void onSync(SyncSource source);
    }

    public static ExlapDashboardManager getInstance() {

        if (instance == null) {
            instance = new ExlapDashboardManager();
        }

        return instance;
    }

    private ExlapDashboardManager() {

        AppLog.debug(TAG, "Initializing EXLAP UDS Object");
        // Registering in the constructor means vehicle deactivation resets reach this instance
        // from the first getInstance call onward.
        CarProfileManager.getInstance().addVehicleChangeListener(this);
        indicators = new TimestampedDataObject("Dashboardindicators");
        indicators.addElement(createIndicator("Dashboardindicators", "MF_AbsSystem"));
        indicators.addElement(createIndicator("Dashboardindicators", "MF_Airbag"));
        indicators.addElement(createIndicator("Dashboardindicators", "MF_AlternatorChargeControl"));
        indicators.addElement(createIndicator("Dashboardindicators", "WN_BrakeFluidLevel"));
        indicators.addElement(createIndicator("Dashboardindicators", "MF_BrakingDistanceReducer"));
        indicators.addElement(createIndicator("Dashboardindicators", "MF_Bulb"));
        indicators.addElement(createIndicator("Dashboardindicators", "MF_ElectricThrottle"));
        indicators.addElement(createIndicator("Dashboardindicators", "MF_ExhaustSystem"));
        indicators.addElement(createIndicator("Dashboardindicators", "MF_ParticulateFilter"));
        indicators.addElement(createIndicator("Dashboardindicators", "WN_EngineCoolantLevel"));
        indicators.addElement(createIndicator("Dashboardindicators", "WN_EngineCoolantTemperature"));
        indicators.addElement(createIndicator("Dashboardindicators", "WN_EngineOilLevel"));
        indicators.addElement(createIndicator("Dashboardindicators", "WN_EngineOilPressure"));
        indicators.addElement(createIndicator("Dashboardindicators", "MF_Esp"));
        indicators.addElement(createIndicator("Dashboardindicators", "MF_DieselPreHeat"));
        indicators.addElement(createIndicator("Dashboardindicators", "WN_WornBrakeLinings"));
        indicators.addElement(createIndicator("Dashboardindicators", "WN_TirePressure"));
        indicators.addElement(createIndicator("Dashboardindicators", "MF_BrakeBooster"));
    }

    /**
     * Elements without a value are skipped, so isPreviouslyActive later treats them as inactive.
     */
    private HashMap<Integer, Boolean> toValueMap(TimestampedDataObject frame) {

        HashMap<Integer, Boolean> result = new HashMap<>();
        for (UrlDataElement value : frame.getWrappedElements()) {
            if (!value.hasValue()) {
                continue;
            }
            result.put(value.getUrl(), value.getBooleanValue());
        }
        return result;
    }

    private boolean isPreviouslyActive(int url) {

        // An unknown URL or a missing snapshot counts as not previously active.
        if (previousValues != null
                && previousValues.containsKey(url)) {
            return previousValues.get(url);
        }
        return false;
    }

    private DataElement createIndicator(String service, String attribute) {
        // Every predefined indicator starts inactive.
        return new UrlDataElement(service, attribute, false, 1, 4, "");
    }

    private void notifySyncListeners(SyncSource source) {
        // Iterates the live list, so a listener must not add or remove listeners from inside
        // onSync.
        for (SyncListener syncListener : syncListeners) {
            syncListener.onSync(source);
        }
    }

    public TimestampedDataObject getIndicators() {
        return indicators;
    }

    public void synchronizeWithDb(Vehicle profile) {
        AppLog.debug(TAG, "synchronizeExlapDataWithDB");
        // The reset happens even for a null profile, so getLastSyncTime reports no car sync after
        // any database sync.
        lastSyncTime = -1;
        if (profile == null) {
            return;
        }
        // Warnings are read for the current profile from CarProfileManager; the argument only
        // decides whether the load runs at all.
        List<UrlDataElement> active = VehicleDataUtil.toWarningLinks(AvaCarDatabase.requireInstance().getSettingsDao().getDashboardWarnings(CarProfileManager.getInstance().getCurrentProfile()));
        for (UrlDataElement value : active) {
            int url = value.getUrl();
            boolean isActiveValue = value.getBooleanValue();
            if(indicators.containsElement(url)) {
                indicators.setElementValue(url, isActiveValue);
            } else {
                indicators.addElement(new UrlDataElement(UrlTranslationCache.getInstance().getUrlId("Dashboardindicators"),
                        url, isActiveValue, 1, 4, null));
            }
        }
        // No listener is notified here; the source is only recorded for the next saveIndicators
        // call.
        syncSource = SyncSource.DATABASE;
    }

    public void saveIndicators(TimestampedDataObject frame) {
        for (UrlDataElement value : frame.getWrappedElements()) {
            // Only indicators already known are updated, by mapping the element's URL string to
            // its attribute id; unknown ones in the frame are ignored.
            if(indicators.hasElement(value.getElementUrl())) {
                int attributeId = UrlTranslationCache.getInstance().getAttributeId(value.getElementUrl());
                indicators.setElementValue(attributeId, value.getBooleanValue());
            }
        }
        AvaCarDatabase.requireInstance().getSettingsDao().addOrUpdateUDSVehicleData(indicators, CarProfileManager.getInstance().getCurrentProfile());
        notifySyncListeners(syncSource);
    }

    public void removeSyncListener(SyncListener syncListener) {
        if (syncListeners.contains(syncListener)) {
            syncListeners.remove(syncListener);
        }
    }

    @Override
    public void onActivated(Vehicle profile) {

    }

    @Override
    public void onDeactivated() {
        // Resetting these makes the next vehicle wait for a fresh engine start, a new 40 second
        // delay and a new baseline; the indicators and the snapshot are kept.
        engineStartTime = -1;
        timedOut = false;
        baselineFrame = null;
    }

    @Override
    public void onSignalChanged(TimestampedDataObject frame) {

        // The start time is taken only once, from the first frame with engine speed above zero,
        // and only before the delay has expired.
        if (!timedOut && frame.hasElement("EngineSpeed")) {
            UrlDataElement speedValue = new UrlDataElement(frame.getUrl(), frame.getElement("EngineSpeed"));
            if (speedValue.getDoubleValue() > 0 && engineStartTime < 0) {
                engineStartTime = System.currentTimeMillis();
            }
        }

        // Indicators are only evaluated once the engine has been running for 40 seconds.
        if (!timedOut && engineStartTime > 0 && (System.currentTimeMillis() - engineStartTime) > 40 * 1000) {
            // Example: an engine start at 0 ms and a frame at 40 001 ms expire the delay, and that
            // same frame can already be evaluated below.
            timedOut = true;
        }

        if (timedOut && frame.getUrlAsString().equals("Dashboardindicators")) {
            // With no baseline there is nothing to compare, so no indicator changes and nothing is
            // stored or reported.
            if (baselineFrame == null) {
                // The first indicator frame only serves as baseline.
                baselineFrame = frame;
                return;
            }

            // Keep the previous values to detect newly activated indicators
            if (indicators != null) {
                previousValues = toValueMap(indicators);
            }

            syncSource = SyncSource.CAR;
            for (UrlDataElement signalValue : frame.getWrappedElements()) {

                // Add indicators that are not known yet
                if (!indicators.containsElement(signalValue.getUrl())) {
                    // Indicators that the car reports but that are not in the predefined set are
                    // appended, so later frames and the stored data include them.
                    indicators.addElement(new UrlDataElement(indicators.getUrl(),
                            signalValue.getUrl(), signalValue.getValue(), 1,
                            signalValue.getState() == 4 ? 2 : 0, null));
                }

                // Elements without a value leave the stored indicator unchanged.
                if (signalValue.hasValue()) {

                    boolean setWarning = false;

                    // A warning is set only if it is active in this frame and in the baseline frame
                    if (signalValue.getBooleanValue() && baselineFrame.findWrappedElement(signalValue.getUrl()).getBooleanValue()) {
                        setWarning = true;
                    }

                    if (setWarning && !indicators.findWrappedElement(signalValue.getUrl()).getBooleanValue()) {

                        // A newly raised warning only counts if this frame is more than
                        // 10 seconds newer than the baseline frame
                        setWarning = baselineFrame.getTimestamp().getTime() + 10000 < frame.getTimestamp().getTime();
                    }

                    // This also clears indicators that are no longer active in both frames.
                    indicators.setElementValue(signalValue.getUrl(), setWarning);
                }
            }

            lastSyncTime = System.currentTimeMillis();

            notifySyncListeners(syncSource);

            // Persist the indicators for the current profile
            AvaCarDatabase.requireInstance().getSettingsDao().addOrUpdateUDSVehicleData(indicators, CarProfileManager.getInstance().getCurrentProfile());
            // The next frame is compared with this one, so the 10 second rule is measured between
            // consecutive indicator frames.
            baselineFrame = frame;
        }
    }

    public void addSyncListener(SyncListener syncListener) {
        if (!syncListeners.contains(syncListener)) {
            syncListeners.add(syncListener);
        }
    }

    /**
     * Get the time of the last sync from the car.
     * @return time in milliseconds, or -1 if there was none
     */
    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Retrieve a list of the active warnings in the current profile
     * @return the active and valid warnings
     */
    public List<Warning> getActiveWarnings() {
        List<Warning> result = new ArrayList<>();
        Vehicle profile = CarProfileManager.getInstance().getCurrentProfile();
        // Reads from the database, so warnings loaded by synchronizeWithDb or stored by a car
        // frame both show up here.
        List<Warning> forVin = AvaCarDatabase.requireInstance().getSettingsDao().getWarnings(profile);
        for (Warning status : forVin) {
            UrlDataElement statusEvent = VehicleDataUtil.toWarningLink(status);
            if (statusEvent.hasValue() && statusEvent.getBooleanValue()) {
                AppLog.debug(TAG, "there is active warning for the object: " + statusEvent.getFullUrl());
                Warning warning = WarningFactory.toWarning(statusEvent);
                // A null result or a warning lacking an icon or description is left out, even when
                // active.
                if (warning != null && warning.hasIconAndDescription()) {
                    result.add(warning);
                }
            }
        }
        return result;
    }

    public boolean hasActiveIndicator() {

        for (UrlDataElement signal : getIndicators().getWrappedElements()) {

            // True for an indicator that is active now and was not active in the snapshot; with no
            // snapshot, any active indicator counts.
            if (signal.hasValue() && signal.getBooleanValue() && (previousValues == null || !isPreviouslyActive(signal.getUrl()))) {
                return true;
            }
        }
        return false;
    }

    public void subscribe() {

        AppLog.debug(TAG, "subscribing to: ContinuousDataReader");
        // Without this call onSignalChanged never runs, and the indicators change only through
        // database syncs.
        VehicleSignalTracker.getInstance().addSignalListener(this);
    }
}
