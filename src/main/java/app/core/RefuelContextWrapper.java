/*
 * Context wrapper that acts as a refuel listener: detection events are logged, distinguishing the
 * current vehicle from others, while created, modified and deleted events go to the interface's
 * default implementations.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;

public final class RefuelContextWrapper extends ContextWrapper implements RefuelDetector.RefuelListener {
    private final String tag;

    public RefuelContextWrapper(Context context) {
        super(context);
        // The logging tag is the class's simple name.
        this.tag = RefuelContextWrapper.class.getSimpleName();
    }

    public final String getTag() {
        return this.tag;
    }

    @Override
    public void onRefuelDetected(RefuellingStop refuellingStop) {
        // A null stop is ignored; otherwise its vehicle id is compared with the current vehicle's
        // id, and either branch only writes a debug log.
        if (refuellingStop != null) {
            if (refuellingStop.getVehicleId() != ActiveVehicleManager.ensureCurrentVehicle().getId()) {
                VwcLogger.debug(getTag(), "Received info about refuel from other vehicle, ignore");
            } else {
                VwcLogger.debug(getTag(), "onRefuelDetected");
            }
        }
    }

    @Override
    public void onRefuelCreated(RefuellingStop refuellingStop) {
        RefuelDetector.RefuelListener.DefaultImpls.onRefuelCreated(this, refuellingStop);
    }

    @Override
    public void onRefuelModified(RefuellingStop refuellingStop) {
        RefuelDetector.RefuelListener.DefaultImpls.onRefuelModified(this, refuellingStop);
    }

    @Override
    public void onRefuelDeleted(RefuellingStop refuellingStop) {
        RefuelDetector.RefuelListener.DefaultImpls.onRefuelDeleted(this, refuellingStop);
    }
}
