/*
 * Collects live vehicle readings into a shared store keyed by signal name, passes each update to
 * annotated subscribers, and turns vehicle-speed readings into standing and moving notifications.
 * Data enters through onData, either from the IDataListener callback or from trackEvent. Each
 * object is stored in dataObjects, handed to subscribers on a new thread, and checked for a speed
 * change. All state is static and reached through the single instance, and the static block runs
 * registerDefaultSignals so placeholder objects exist before getValue or getDataObject is called.
 * Dashboard warning-light batches skip this path and go straight to DashboardIndicatorManager.
 */
package app.core;

import kotlin.Pair;
import com.mivanix.datlib.DataObject;
import com.mivanix.datlib.IDataListener;
import com.mivanix.datlib.IDongleStatus;
import com.mivanix.datlib.PDUResponse;
import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicatorManager;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Singleton that serves as data listener, event tracker and vehicle listener at once; the private
 * constructor leaves instance as the only object.
 */
public final class VehicleDataHub implements IDataListener, EventTracker,
        ActiveVehicleManager.VehicleListener {

    public static final VehicleDataHub instance = new VehicleDataHub();

    /**
     * Latest object per signal name; registerSignal seeds placeholders, and onData replaces an
     * entry whole with each new object for that name.
     */
    private static final Map<String, TimestampedDataObject> dataObjects = Collections.synchronizedMap(new HashMap<String, TimestampedDataObject>());
    /**
     * Subscriber sets per element URL name, plus the key ALL_DONGLE_VALUES for subscribers that
     * want every whole object. The synchronized map's own monitor is also held while changing or
     * iterating the sets, so that one lock guards the map and the sets inside it.
     */
    private static final Map<String, Set<DataSubscriber>> subscribers = Collections.synchronizedMap(new HashMap<String, Set<DataSubscriber>>());
    /**
     * Called only when PduManager reports PDU mode and the vehicle passes isMqbA0OrMqbAb, and
     * given just the VIN.
     */
    private static final List<VehicleStateListener> zeroSpeedPduListeners = Collections.synchronizedList(new ArrayList<VehicleStateListener>());
    private static final List<CarUpdateListener> zeroSpeedListeners = Collections.synchronizedList(new ArrayList<CarUpdateListener>());
    private static final String tag = VehicleDataHub.class.getSimpleName();
    /**
     * Single-thread executor, so replayed signal reads run one at a time in the order they were
     * queued.
     */
    private static final Executor executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Signal names paired with a value of either 1000 or 10000, exposed through getSignals.
     */
    private static final List<Subscription> signals = Collections.synchronizedList(new ArrayList<Subscription>());
    /**
     * Not a synchronized wrapper; replayBufferedUrls locks on the list itself while iterating it.
     */
    private static final List<Integer> signalUrls = new ArrayList<>();
    /**
     * True from a reported zero-speed reading until a non-zero reading, a vehicle change or a
     * refresh clears it; it keeps notifications to one per transition.
     */
    private static boolean zeroSpeedHandled;
    /**
     * Wall-clock time of the last object accepted by onData; stays 0 until then.
     */
    private static long lastDataTimestamp;

    static {
        // Runs here because static initialization follows textual order, so dataObjects and the
        // other collections already exist when it is called.
        instance.registerDefaultSignals();
        signals.add(new Subscription("EngineSpeed", 1000));
        signals.add(new Subscription("VehicleSpeed",1000));
        signals.add(new Subscription("EngineCoolantTemperature", 10000));
        signals.add(new Subscription("Dashboardindicators", 10000));
        signals.add(new Subscription("FuelConsumption", 10000));
        signals.add(new Subscription("FuelLevel", 10000));
        signals.add(new Subscription("Odometer", 10000));
        signals.add(new Subscription("Service", 10000));
        signals.add(new Subscription("BatteryVoltage", 10000));
        signals.add(new Subscription("Harnstoff", 10000));
        signals.add(new Subscription("CruisingRange", 10000));
        signals.add(new Subscription("ESI_status", 10000));
        signals.add(new Subscription("IntakeAir", 1000));
        signals.add(new Subscription("OilTemperature", 10000));
        signals.add(new Subscription("BoostPressure", 1000));
        signals.add(new Subscription("ThrottlePosition", 1000));
        signals.add(new Subscription("CatalystTemperature", 1000));
    }

    private VehicleDataHub() {
    }

    /**
     * Ignores events for any VIN other than the current vehicle's; otherwise converts the value
     * map and feeds each object through onData, so tracked events reach storage, subscribers and
     * the speed check just like library data.
     */
    @Override
    public void trackEvent(String vin, Map<String, ?> values) {
        final Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();

        if (!Objects.equals(vehicle.getVin(), vin)) {
            return;
        }

        for (TimestampedDataObject datDataObject : DataObjectConverter.toDataObjects(values)) {
            onData(datDataObject);
        }
    }

    @Override
    public void onVehicleChanged(Vehicle vehicle) {
        // Clearing the flag lets the first zero reading for the new vehicle report standing again.
        zeroSpeedHandled = false;
    }

    /**
     * Seeds dataObjects with one placeholder per signal and registers the hub for vehicle changes.
     * A signal name registered twice, as CruisingRange is, keeps only the later placeholder
     * because registerSignal replaces the map entry.
     */
    public void registerDefaultSignals() {
        registerSignal("EngineSpeed", "EngineSpeed");
        registerSignal("Odometer", "Odometer");
        registerSignal("VehicleSpeed", "VehicleSpeed");
        registerSignal("FuelConsumption", "AverageValuePerMileage", "AverageValuePerMileageVW526");
        registerSignal("CruisingRange", "CruisingRange");
        registerSignal("FuelLevel", "FuelLiters", "FuelRelative", "GasRelative");
        registerSignal("EngineCoolantTemperature", "CoolantTemperature");
        registerSignal("Service", "DaysSinceLastService", "NextServiceTime", "NextServiceMilage", "MilageSinceLastService", "MileageSinceLastMileageBasedService", "TimeSinceLastTimeBasedService", "MaxDaysToNextService", "MaxMilageToNextService");
        registerSignal("ExceededDays", "ExceededMilage");
        registerSignal("BatteryVoltage", "Main", "DashBoard");
        registerSignal("Harnstoff", "HarnsReichweite", "HarnsWarnstufe1", "HarnsWarnstufe2");
        registerSignal("CruisingRange", "CruisingRange");
        registerSignal("ESI_status", "CruisingRange", "Oil_change_status_distance", "Oil_change_unit_of_distance", "Oil_change_distance", "Oil_change_status_time", "Oil_change_time", "Inspection_status_distance", "Inspection_unit_of_distance", "Inspection_distance", "Inspection_status_time", "Inspection_time");
        registerSignal("OilTemperature", "OilTemperature", "DashBoardOilTemperature");
        registerSignal("BoostPressure", "BoostInletPressure", "BoostPressure", "BoostPressureCommanded", "BoostSpeed");
        registerSignal("IntakeAir", "Temperature");
        registerSignal("ThrottlePosition", "Absolute", "Relative");
        registerSignal("CatalystTemperature", "Temperature1");

        ActiveVehicleManager.instance.addVehicleListener(this);
    }

    /**
     * Builds a placeholder whose id comes from UrlTranslationCache and which has one element per
     * given name, all built with the same fixed arguments. It is keyed by the signal name; onData
     * likewise keys by a name translated from the object's id.
     */
    private void registerSignal(String signal, String... elements) {
        int url = UrlTranslationCache.getInstance().getUrlId(signal);
        TimestampedDataObject datDataObject = new TimestampedDataObject(url);
        for (String element : elements) {
            datDataObject.addElement(new UrlDataElement(signal, element, -1, 0, 4, ""));
        }
        dataObjects.put(signal, datDataObject);
    }

    /**
     * Returns -1 when either argument is null or empty, when nothing is stored for url, when the
     * object lacks the element, or when the element has no value; otherwise the stored double.
     */
    public double getValue(String url, String element) {
        double retval = -1;

        if (url == null || android.text.TextUtils.isEmpty(url) || element == null || android.text.TextUtils.isEmpty(element)) {
            return -1;
        }

        TimestampedDataObject datDataObject = dataObjects.get(url);
        if (datDataObject != null && datDataObject.hasElement(element)) {
            if (datDataObject.getElement(element) != null &&
                    datDataObject.getElement(element).hasValue()) {
                retval = datDataObject.getDoubleValue(element);
            }
        }

        return retval;
    }

    /**
     * The set is fetched before taking the lock, then changed under it, so removal cannot
     * interleave with notifySubscribers iterating the same set. An emptied set stays in the map,
     * and an unknown signal or subscriber changes nothing.
     */
    public void unsubscribe(DataSubscriber subscriber, String signal) {
        Set<DataSubscriber> subscribers = VehicleDataHub.subscribers.get(signal);

        if (subscribers != null) {
            synchronized (VehicleDataHub.subscribers) {
                subscribers.remove(subscriber);
            }
        }
    }

    /**
     * Synchronized on the instance, so objects from the library callback, trackEvent and the
     * replay executor are stored and speed-checked one at a time. Objects without elements or with
     * id -1 are dropped before the timestamp or store changes.
     */
    @Override
    public synchronized void onData(DataObject dataObject) {
        TimestampedDataObject datDataObject;

        if (dataObject instanceof TimestampedDataObject) {
            datDataObject = (TimestampedDataObject) dataObject;
        } else {
            datDataObject = new TimestampedDataObject(dataObject);
        }

        if (datDataObject.size() <= 0) return;

        if (datDataObject.getUrl() == -1)
            return;

        VwcLogger.debug(tag, datDataObject.toString());
        lastDataTimestamp = System.currentTimeMillis();
        String url = UrlTranslationCache.getInstance().getUrlName(datDataObject.getUrl());
        // Replacing the whole entry means elements that an earlier object or the placeholder had
        // but the new one lacks are no longer readable through getValue.
        dataObjects.put(url, datDataObject);

        // Notify subscribers on a separate thread
        new Thread(() -> notifySubscribersAsync(datDataObject)).start();

        // Only the element named VehicleSpeed is examined; onVehicleSpeed also checks its id, so
        // objects without it leave the zero-speed state untouched.
        UrlDataElement valueElement = datDataObject.getElement("VehicleSpeed");
        VehicleDataHub.instance.onVehicleSpeed(valueElement);
    }

    /**
     * Raw byte chunks are ignored; only decoded objects are handled.
     */
    @Override
    public void onChunk(byte[] bytes) {
    }

    /**
     * Each element in state 0 is routed by its own element URL, and WarningLightMapper.typeOf
     * picks the typed callback; a URL whose type is not double, boolean or String gets no
     * callback. The lock is held for the whole pass, so subscribe and unsubscribe wait until every
     * callback returns.
     */
    private void notifySubscribers(TimestampedDataObject datDataObject) {

        synchronized (subscribers) {

            if (datDataObject != null) {
                for (UrlDataElement element : datDataObject.getWrappedElements()) {
                    if ( element.getState() == 0 ) {
                        String url = element.getElementUrl();
                        Set<DataSubscriber> suscribers = VehicleDataHub.instance.subscribers.get(url);
                        if (suscribers == null) continue;

                        Class<?> type = WarningLightMapper.INSTANCE.typeOf(url);
                        for (DataSubscriber subscriber : suscribers) {
                            if (subscriber == null) continue;
                            if (double.class.equals(type)) {
                                subscriber.onDoubleValue(url, element.getDoubleValue());
                            } else if (boolean.class.equals(type)) {
                                subscriber.onBooleanValue(url, element.getBooleanValue());
                            } else if (String.class.equals(type)) {
                                subscriber.onStringValue(url, element.getStringValue());
                            }
                        }
                    }
                }

                // Every ALL_DONGLE_VALUES subscriber gets the whole object, even when no element
                // matched a per-URL subscriber.
                Set<DataSubscriber> suscribers = VehicleDataHub.instance.subscribers.get("ALL_DONGLE_VALUES");
                if (suscribers != null) {
                    for (DataSubscriber subscriber : suscribers) {
                        if (subscriber == null) continue;
                        subscriber.onDataObject(datDataObject);
                    }
                }
            }
        }
    }

    /**
     * Runs on its own thread per object, so passes for successive objects may contend for the
     * subscribers lock and run in no guaranteed order.
     */
    private void notifySubscribersAsync(TimestampedDataObject datDataObject) {
        notifySubscribers(datDataObject);
    }

    /**
     * A value of 0 means standing and anything else moving. Every CarUpdateListener gets the
     * Vehicle, while VehicleStateListeners are called only under the PDU condition.
     */
    private void notifyZeroSpeed(Vehicle vehicle, double value) {
        synchronized (zeroSpeedListeners) {
            for (CarUpdateListener listener : zeroSpeedListeners) {
                if (value == 0) {
                    listener.onVehicleStanding(vehicle);
                } else {
                    listener.onVehicleMoving(vehicle);
                }
            }
        }

        if (PduManager.instance.isPduModeActive()) {
            if (vehicle.isMqbA0OrMqbAb()) {
                synchronized (zeroSpeedPduListeners) {
                    for (VehicleStateListener listener : zeroSpeedPduListeners) {
                        if (value == 0) {
                            listener.onVehicleStanding(vehicle.getVin());
                        } else {
                            listener.onVehicleMoving(vehicle.getVin());
                        }
                    }
                }
            }
        }
    }

    /**
     * Subscriptions come from the Subscribable annotation on the subscriber's runtime class; a
     * class without it is not registered. Each listed URL gets a HashSet on first use, so
     * subscribing an equal object twice leaves one entry per URL.
     */
    public void subscribe(final DataSubscriber subscriber) {
        synchronized (subscribers) {
            Class<?> clazz = subscriber.getClass();
            if (clazz.isAnnotationPresent(Subscribable.class)) {
                Subscribable annotation = clazz.getAnnotation(Subscribable.class);

                if (annotation != null) {
                    for (String url : annotation.subcribtions()) {
                        Set<DataSubscriber> sub = VehicleDataHub.subscribers.get(url);

                        if (sub == null) {
                            sub = new HashSet<>();
                        }

                        sub.add(subscriber);
                        // Needed when the set was just created; for an existing set it stores the
                        // same reference again.
                        VehicleDataHub.subscribers.put(url, sub);
                    }
                }
            }
        }
    }

    @Override
    public void onDeviceStatus(IDongleStatus iDongleStatus) {
        // Device status is only logged.
        VwcLogger.trace(tag, "iDongle status: " + iDongleStatus.getDiagnosticStatus());
    }

    /**
     * PDU responses are ignored.
     */
    @Override
    public void onPDUresponse(PDUResponse pduResponse) {

    }

    /**
     * Re-delivers DashboardIndicatorManager's previous object to it; nothing happens when there is
     * none.
     */
    @Override
    public void flush() {
        TimestampedDataObject previousData = DashboardIndicatorManager.INSTANCE.getPreviousData();
        if (previousData != null) {
            DashboardIndicatorManager.INSTANCE.onDataObject(previousData);
        }
    }

    /**
     * Removes a zero-speed listener.
     *
     * @param listener the listener to be removed
     */
    public void removeZeroSpeedListener(CarUpdateListener listener) {
        synchronized (zeroSpeedListeners) {
            zeroSpeedListeners.remove(listener);
        }
    }

    /**
     * Starting subscriptions is left entirely to CarConnectionManager.
     */
    public void subscribeToSignals() {
        VwcLogger.debug(tag, "Subscribe to given signals");
        CarConnectionManager.INSTANCE.startSubscriptions();
    }

    /**
     * A listener already present by equals is not added again, so it gets one callback per
     * transition.
     */
    public void addZeroSpeedListener(CarUpdateListener listener) {
        synchronized (zeroSpeedListeners) {
            if (!zeroSpeedListeners.contains(listener)) {
                zeroSpeedListeners.add(listener);
            }
        }
    }

    public void addZeroSpeedPduListener(VehicleStateListener listener) {
        synchronized (zeroSpeedPduListeners) {
            if (!zeroSpeedPduListeners.contains(listener)) {
                zeroSpeedPduListeners.add(listener);
            }
        }
    }

    /**
     * Never returns null: a null url yields an object built from the empty string, and an unknown
     * or null-valued entry yields a new object for that url. These fresh objects are not stored,
     * so later calls do not see changes made to them.
     */
    public TimestampedDataObject getDataObject(String url) {
        if (url == null) {
            return new TimestampedDataObject("");
        }
        if (dataObjects.containsKey(url)) {
            TimestampedDataObject ret = dataObjects.get(url);
            if (ret != null) {
                return ret;
            }
        }

        return new TimestampedDataObject(url);
    }

    /**
     * Returns 0 until onData has accepted an object.
     */
    public long getLastDataTimestamp() {
        return lastDataTimestamp;
    }

    @Override
    public void onVehicleRefresh() {
        // As on a vehicle change, the next zero reading is reported again.
        zeroSpeedHandled = false;
    }

    /**
     * Same VIN gate as trackEvent. Pairs become a Dashboardindicators object of mapped
     * warning-light names with boolean values, handed directly to DashboardIndicatorManager,
     * bypassing dataObjects, subscribers and the speed check.
     */
    @Override
    public void trackBatch(String vin, List<Pair<String, Boolean>> stringBooleanPairs) {
        final Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();

        if (!Objects.equals(vehicle.getVin(), vin)) {
            return;
        }

        TimestampedDataObject data = new TimestampedDataObject("Dashboardindicators");
        if ( stringBooleanPairs != null ) {
            for ( Pair<String, Boolean> pair : stringBooleanPairs) {
                // Null pairs and pairs with a null name or value are skipped; a null list still
                // delivers an empty object.
                if (pair != null && pair.component1() != null && pair.getSecond() != null) {
                    String name = WarningLightMapper.mapWarningLightName(pair.component1());
                    data.addElement(new UrlDataElement("Dashboardindicators", name, pair.getSecond(), 0, 0, ""));
                }
            }
        }
        DashboardIndicatorManager.INSTANCE.onDataObject(data);
    }

    /**
     * Only changes between zero and non-zero notify. From a cleared flag, readings 5, 0, 0, 3
     * give: 5 nothing; the first 0 sets the flag, replays buffered URLs and reports standing; the
     * second 0 nothing; 3 clears the flag and reports moving. Listeners run on a new thread, so
     * onData's lock is not held during their calls.
     */
    private void onVehicleSpeed(UrlDataElement valueElement) {
        if (valueElement != null && valueElement.getUrl() == UrlTranslationCache.getInstance().getAttributeId("VehicleSpeed")) {
            final Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
            double value = valueElement.getDoubleValue();

            if (value == 0 && !zeroSpeedHandled) {
                zeroSpeedHandled = true;

                // Replay only queues reads; their results re-enter onData after the current call
                // releases its lock, and since the flag is already set, a zero among them cannot
                // trigger another standing notice.
                instance.replayBufferedUrls();

                final Thread thread = new Thread(() -> instance.notifyZeroSpeed(vehicle, value));
                thread.start();
            } else if (value != 0 && zeroSpeedHandled) {
                zeroSpeedHandled = false;

                final Thread thread = new Thread(() -> instance.notifyZeroSpeed(vehicle, value));
                thread.start();
            }
        }
    }

    /**
     * Each id in signalUrls is read through CarConnectionManager on the executor; a non-null
     * result is wrapped and fed back through onData, and a null read is dropped.
     */
    private void replayBufferedUrls() {
        synchronized (VehicleDataHub.signalUrls) {
            for (int url : VehicleDataHub.signalUrls) {
                executor.execute(() -> {
                    DataObject dataObject = CarConnectionManager.INSTANCE.readSignal(url);

                    if (dataObject != null) {
                        instance.onData(new TimestampedDataObject(dataObject));
                    }
                });
            }
        }
    }

    /**
     * Returns the shared synchronized list itself, so a caller's changes are seen by every other
     * caller.
     */
    public List<Subscription> getSignals() {
        return signals;
    }
}
