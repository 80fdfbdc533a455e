/*
 * Singleton subscriber that reacts only to double values under the key "CruisingRange". It stores
 * the range on the current vehicle, saves the vehicle through the database, then tells registered
 * listeners. subscribe must be called before VehicleDataHub delivers values to it. Listeners sit
 * in a static synchronized list, so registrations are shared process-wide. Boolean, string and
 * object callbacks are ignored.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import java.util.LinkedList;
import java.util.List;

@Subscribable(subcribtions = "CruisingRange")
public final class CruisingRangeMonitor implements DataSubscriber {
    public static final CruisingRangeMonitor INSTANCE = new CruisingRangeMonitor();

    private CruisingRangeMonitor() {
    }

    /**
     * Traversal in notifyListeners locks this list explicitly, as a synchronizedList requires for
     * iteration.
     */
    private static final List<Listener> listeners = Collections.synchronizedList(new LinkedList());
    private static final String TAG = CruisingRangeMonitor.class.getSimpleName();

    public interface Listener {
        void onCruisingRangeChanged(Vehicle vehicle, double d);
    }

    @Override
    public void onBooleanValue(String str, boolean z) {
    }

    @Override
    public void onStringValue(String str, String str2) {
    }

    @Override
    public void onDataObject(TimestampedDataObject connectionState) {
    }

    @Override
    public void onDoubleValue(String str, double d) {
        if (Intrinsics.areEqual(str, "CruisingRange")) {
            Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
            vehicle.setCruisingRange(d);
            AvaCarDatabase.getInstance().getNotificationDao().update(vehicle);
            notifyListeners(vehicle, d);
        }
    }

    public final void subscribe() {
        VwcLogger.debug(TAG, "subscribing to ContinuousDataReader and VehicleStateChange");
        VehicleDataHub.instance.subscribe(this);
    }

    public final synchronized void addListener(Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        List<Listener> list = listeners;
        Intrinsics.checkNotNullExpressionValue(list, "cruisingRangeListeners");
        List<Listener> list2 = list;
        synchronized (list2) {
            // Duplicates are ignored, so each listener is called once per change.
            if (!list.contains(listener)) {
                list.add(listener);
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    public final synchronized void removeListener(Listener listener) {
        List<Listener> list = listeners;
        Intrinsics.checkNotNullExpressionValue(list, "cruisingRangeListeners");
        synchronized (list) {
            list.remove(listener);
        }
    }

    private final synchronized void notifyListeners(Vehicle vehicle, double d) {
        List<Listener> list = listeners;
        Intrinsics.checkNotNullExpressionValue(list, "cruisingRangeListeners");
        synchronized (list) {
            // Callbacks run on the caller's thread while both the monitor and the list lock are
            // held. A listener must not add or remove listeners from inside its callback, since
            // that changes the list during iteration.
            for (Listener listener : list) {
                listener.onCruisingRangeChanged(vehicle, d);
            }
            Unit unit = Unit.INSTANCE;
        }
    }
}
