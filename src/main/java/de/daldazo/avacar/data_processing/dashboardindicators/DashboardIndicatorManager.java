package de.daldazo.avacar.data_processing.dashboardindicators;

import app.core.VwcLogger;
import com.mivanix.datlib.DataElement;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.core.ActiveVehicleManager;
import app.core.MapExtensions;
import app.core.PreferenceStore;
import app.core.UrlTranslationCache;
import app.core.DataSubscriber;
import app.core.Subscribable;
import app.core.TimestampedDataObject;
import app.core.UrlDataElement;
import app.core.VehicleDataHub;
import app.core.VehicleDataUtil;
import app.core.WarningFactory;

/**
 * Manages EXLAP information for dashboard warnings. Also notifies
 * registered listeners with updated indicator data.
 */

@Subscribable(subcribtions = "ALL_DONGLE_VALUES")
public final class DashboardIndicatorManager implements DataSubscriber, ActiveVehicleManager.VehicleListener {

    /**
     * The indicator data.
     */
    public TimestampedDataObject getIndicators() {
        // Returns the shared live object, so callers see later updates and their own changes
        // affect the manager.
        return indicators;
    }

    /**
     * The previous data map.
     */
    private static TimestampedDataObject previousData;

    /**
     * The previous data map.
     */
    public TimestampedDataObject getPreviousData() {
        return previousData;
    }

    /**
     * Update source (e.g. from car, or from database)
     */
    private static UpdateSource updateSource;

    /**
     * Holds the indicator values as they were just before the last car package was applied, and is
     * null until the first one is processed.
     */
    private static HashMap<Integer, Boolean> stateByUrl;

    /** indicates whether the init sequence is finished **/
    private static boolean dataComplete = false;

    /**
     * The static block below reads INSTANCE, and static initializers run in textual order, so this
     * declaration must stay above that block or the block would see null.
     */
    public static final DashboardIndicatorManager INSTANCE = new DashboardIndicatorManager();

    /**
     * Stays -1 until a car package has been processed, and is reset to -1 by
     * synchronizeWithDatabase.
     */
    private static long lastUpdateTime = -1;
    /**
     * -1 means no engine speed above 0 has been seen since the last vehicle refresh; it is set
     * once and is not moved by later packages.
     */
    private static long engineStartTime = -1;

    /**
     * This is a synchronized list, but iterating it is not atomic, so every traversal and
     * check-then-add must hold the list's own lock.
     */
    private static final List<IndicatorListener> listeners = Collections.synchronizedList(new ArrayList<>());

    private static final String TAG = DashboardIndicatorManager.class.getSimpleName();

    private static final TimestampedDataObject indicators;

    static {
        VwcLogger.debug(DashboardIndicatorManager.TAG, "Initializing EXLAP UDS Object");

        // Registering here lets onVehicleRefresh restart the init sequence whenever the vehicle is
        // refreshed.
        ActiveVehicleManager.INSTANCE.addVehicleListener(INSTANCE);

        // build indicator EXLAP data structure
        indicators = new TimestampedDataObject("Dashboardindicators");

        // Every indicator starts as false until the database or the car supplies a value.
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "MF_AbsSystem"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "MF_Airbag"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "MF_AlternatorChargeControl"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "WN_BrakeFluidLevel"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "MF_BrakingDistanceReducer"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "MF_Bulb"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "MF_ElectricThrottle"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "MF_ExhaustSystem"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "MF_ParticulateFilter"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "WN_EngineCoolantLevel"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "WN_EngineCoolantTemperature"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "WN_EngineOilLevel"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "WN_EngineOilPressure"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "MF_Esp"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "MF_DieselPreHeat"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "WN_WornBrakeLinings"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "WN_TirePressure"));
        DashboardIndicatorManager.indicators.addElement(INSTANCE.createElement("Dashboardindicators", "MF_BrakeBooster"));
    }

    //-------------------------------------------------------------------------------------------

    private DashboardIndicatorManager() {
        // singleton
    }

    /**
     * Creates an indicator element with the initial value <code>false</code>.
     *
     * @param group     the group of the element
     * @param url       the URL of the element
     */
    private DataElement createElement(final String group, final String url) {
        return new UrlDataElement(group, url, Boolean.FALSE, 1, 4, "");
    }

    /**
     * Creates a map object with parsed dashboard indicator data.
     *
     * @param data      the new data
     * @return the map of indicator status
     */
    private HashMap<Integer, Boolean> buildStateMap(final TimestampedDataObject data) {

        final HashMap<Integer, Boolean> result = new HashMap<>();

        if (data != null && data.getWrappedElements() != null) {
            // Elements without a value are left out, so isStateOn treats them like off.
            for (UrlDataElement dataElement : data.getWrappedElements()) {
                if (dataElement.hasValue()) {
                    result.put(dataElement.getUrl(), dataElement.getBooleanValue());
                }
            }
        }

        return result;
    }

    /**
     * Notifies all listeners for indicator information of the given <code>updateSource</code>.
     *
     * @param updateSource the data source to update for
     */
    private void notifyListeners(final UpdateSource updateSource) {
        if (updateSource == null) {
            return;
        }
        // Listeners run while the lock is held, so add and remove calls from other threads wait
        // until notification finishes.
        synchronized (listeners) {
            for (IndicatorListener listener : listeners) {
                listener.onUpdate(updateSource);
            }
        }
    }

    /**
     * @see DataSubscriber#onDoubleValue(String, double)
     */
    @Override
    public void onDoubleValue(final String path, final double value) {
        // ignore
    }

    /**
     * @see ActiveVehicleManager.VehicleListener#onVehicleChanged(Vehicle)
     */
    @Override
    public void onVehicleChanged(final Vehicle vehicle) {
    }

    /**
     * Refreshes the indicator data from the database.
     *
     * @param vehicle the vehicle to use for data lookup
     */
    public void synchronizeWithDatabase(final Vehicle vehicle) {
        VwcLogger.debug(DashboardIndicatorManager.TAG, "synchronizeExlapDataWithDB"); //$NON-NLS-1$

        // reset last update time
        DashboardIndicatorManager.lastUpdateTime = -1;

        if (vehicle != null) {
            for (UrlDataElement dataElement : VehicleDataUtil.toWarningLinks(AvaCarDatabase.getInstance().getSettingsDao().getDashboardWarnings(vehicle))) {
                final int url = dataElement.getUrl();
                final boolean value = dataElement.getBooleanValue();

                if (DashboardIndicatorManager.indicators.containsElement(url)) {
                    DashboardIndicatorManager.indicators.setElementValue(url, value);
                } else {
                    // URLs stored in the database but not in the initial set are appended rather
                    // than dropped.
                    DashboardIndicatorManager.indicators.addElement(new UrlDataElement(UrlTranslationCache.getInstance().getUrlId("Dashboardindicators"), url, Boolean.valueOf(value), 1, 4, null));
                }
            }

            // Only records the source; listeners are not notified from here.
            DashboardIndicatorManager.updateSource = UpdateSource.DATABASE;

        }
    }

    /**
     * Indicates whether the given EXLAP URL indicates an active state
     *
     * @param dataUrl   URL which is looked up
     * @return <code>true</code> if there is an active state for the given EXLAP URL
     */
    public boolean isStateOn(int dataUrl) {
        // True only when the pre-update snapshot holds the key with TRUE; a missing key or no
        // snapshot counts as off.
        return (DashboardIndicatorManager.stateByUrl != null && DashboardIndicatorManager.stateByUrl.containsKey(dataUrl))
                && (Boolean.TRUE.equals(MapExtensions.getOrDefault(DashboardIndicatorManager.stateByUrl, dataUrl, Boolean.FALSE)));
    }

    /**
     * @return true if there is any information data available
     */
    public boolean hasActiveIndicator() {
        // Finds an indicator that is on now but was not on before the last car package, i.e. one
        // that has newly turned on.
        for (UrlDataElement urlDataElement : DashboardIndicatorManager.indicators.getWrappedElements()) {
            if (urlDataElement.hasValue()
                    && urlDataElement.getBooleanValue()
                    && !isStateOn(urlDataElement.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a listener.
     *
     * @param listener the listener
     */
    public void addListener(final IndicatorListener listener) {
        synchronized (DashboardIndicatorManager.listeners) {
            // A listener already present is not added twice, so it is notified once per update.
            if (!DashboardIndicatorManager.listeners.contains(listener)) {
                DashboardIndicatorManager.listeners.add(listener);
            }
        }
    }

    /**
     * @return all active warnings stored for the current vehicle.
     */
    public List<Warning> getActiveWarnings(){
        final List<Warning> result = new ArrayList<>();
        final Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();

        final List<Warning> warnings = AvaCarDatabase.getInstance().getSettingsDao().getWarnings(vehicle);

        for (Warning warning : warnings) {
            final UrlDataElement dataElement = VehicleDataUtil.toWarningLink(warning);

            // Only warnings whose stored value is true are considered, and only those that have
            // both an icon and a description are returned.
            if (dataElement.hasValue() && dataElement.getBooleanValue()) {
                VwcLogger.debug(TAG, "there is active warning for the object: " + dataElement.getFullUrl());

                final Warning activeWarning = WarningFactory.toWarning(dataElement);
                if (activeWarning != null && activeWarning.hasIconAndDescription()) {
                    result.add(activeWarning);
                }
            }
        }

        return result;
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener
     */
    public void removeListener(final IndicatorListener listener) {
        synchronized (DashboardIndicatorManager.listeners) {
            DashboardIndicatorManager.listeners.remove(listener);
        }
    }

    @Override
    public void onVehicleRefresh() {
        // Restarts the completeness wait, so the next indicator package after a refresh is again
        // kept only as a baseline.
        engineStartTime = -1;
        dataComplete = false;
        previousData = null;
        if (stateByUrl != null) {
            stateByUrl.clear();
        }
    }

    /**
     * Registers the data manager at the {@link VehicleDataHub}.
     */
    public void subscribe() {
        VwcLogger.debug(TAG, "subscribing to: ContinuousDataReader");
        VehicleDataHub.instance.subscribe(this);
    }

    /**
     * Returns the time of last update.
     *
     * @return the time of last update
     */
    public long getLastUpdateTime() {
        return DashboardIndicatorManager.lastUpdateTime;
    }

    /**
     * @see DataSubscriber#onStringValue(String, String)
     */
    @Override
    public void onStringValue(final String exlapPath, final String value) {
        // ignore
    }

    /**
     * @see DataSubscriber#onDataUpdate(TimestampedDataObject)
     */
    @Override
    public void onDataObject(final TimestampedDataObject data) {
        // These platforms skip the 40 second engine wait and count as complete at once.
        if (ActiveVehicleManager.ensureCurrentVehicle().isMqbA0OrMqbAb()) {
            dataComplete = true;
        } else { // data counts as complete 40 seconds after the engine speed was first above 0
            if (!dataComplete && data != null  &&  data.hasElement("EngineSpeed") ) {
                UrlDataElement engineSpeedElement = new UrlDataElement(data.getUrl(), data.getElement("EngineSpeed"));
                if (engineSpeedElement.getDoubleValue() > 0  &&  engineStartTime < 0) {
                    engineStartTime = System.currentTimeMillis();
                }
            }
            // Completion is only checked when a package arrives, so it happens at the first update
            // more than 40000 ms after engine start.
            if (!dataComplete  &&  engineStartTime > 0  &&  (System.currentTimeMillis() - engineStartTime) > 40000 ) {
                dataComplete = true;
            }
        }

        // A null package never matches, so the data accesses below cannot see null.
        if (dataComplete && "Dashboardindicators".equals(data == null ? null : data.getUrlAsString())) {

            // The first indicator package after completion only becomes the baseline; no indicator
            // changes and no listener is notified.
            if (DashboardIndicatorManager.previousData == null) {
                DashboardIndicatorManager.previousData = data;
                return;
            }

            // backup current indicator state
            if (DashboardIndicatorManager.indicators != null) {
                // The snapshot must be taken before values are applied, because isStateOn and
                // hasActiveIndicator compare against it.
                DashboardIndicatorManager.stateByUrl = buildStateMap(DashboardIndicatorManager.indicators);
            }

            // indicate that car data is about to be processed
            DashboardIndicatorManager.updateSource = UpdateSource.CAR;

            for (UrlDataElement dataElement : data.getWrappedElements()) {

                if (!DashboardIndicatorManager.indicators.containsElement(dataElement.getUrl())) {
                    // Adding unknown URLs first guarantees that findWrappedElement below finds the
                    // element.
                    DashboardIndicatorManager.indicators.addElement(new UrlDataElement(indicators.getUrl(), dataElement.getUrl(), dataElement.getValue(), 1, dataElement.getState() == 4 ? 2 : 0, null));
                }

                if (dataElement.hasValue()) {

                    UrlDataElement previousEntry = previousData != null ? previousData.findWrappedElement(dataElement.getUrl()) : null;
                    boolean previousValue = previousEntry != null && previousEntry.getBooleanValue();

                    // an indicator only turns on when it was already active in the previous data
                    // and, if it was off, more than 10 seconds have passed since the previous data
                    boolean currentValue = dataElement.getBooleanValue() && previousValue;
                    // Turning off is immediate, since a false current or previous value gives
                    // false. Turning on from off needs a gap: previous at 1000 ms and current at
                    // 12000 ms turns it on, but current at 9000 ms keeps it off. If either
                    // timestamp is null, the gap check is skipped.
                    if (currentValue
                            && !DashboardIndicatorManager.indicators.findWrappedElement(dataElement.getUrl()).getBooleanValue()
                            && data.getTimestamp() != null && previousData.getTimestamp() != null)
                        currentValue = previousData.getTimestamp().getTime() + 10000 < data.getTimestamp().getTime();

                    // Elements without a value keep their earlier state.
                    DashboardIndicatorManager.indicators.setElementValue(dataElement.getUrl(), currentValue);
                }
            }

            // update last update time
            DashboardIndicatorManager.lastUpdateTime = System.currentTimeMillis();

            // notify listeners
            notifyListeners(DashboardIndicatorManager.updateSource);

            // store indicator values in database
            AvaCarDatabase.getInstance().getSettingsDao().addOrUpdateUDSVehicleData(DashboardIndicatorManager.indicators, ActiveVehicleManager.ensureCurrentVehicle());

            // save as global previous data
            DashboardIndicatorManager.previousData = data;
        }
    }

    /**
     * @see DataSubscriber#onBooleanValue(String, boolean)
     */
    @Override
    public void onBooleanValue(final String path, final boolean value) {
        // ignore
    }

    // ---
    // --- Helper types
    // ---

    /**
     * Enumeration for update sources.
     */
    public enum UpdateSource {
        /**
         * CAR is set by onDataUpdate, and DATABASE by synchronizeWithDatabase.
         */
        CAR, DATABASE
    }

    /**
     * Listener for Indicator information that is called on
     * each parsed update.
     */
    public interface IndicatorListener {
        /**
         * Called when a new indicator package is parsed.
         */
        void onUpdate(final UpdateSource updateSource);
    }
}
