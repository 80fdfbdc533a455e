/*
 * Decides, for work that requires a not-roaming network, whether the current network state fails
 * that requirement. It takes WorkManager's network-state tracker and passes it to the superclass
 * constructor. matchesItem picks the work specs this controller applies to, and matchesValue
 * judges each network state from that tracker.
 */
package app.core;

import androidx.work.Logger;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NotRoamingConstraintController extends AbstractSelectionHolder<NetworkState> {
    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NotRoamingConstraintController(
            Context context, TaskExecutor config) {
        super(Trackers.getInstance(context, config).getNetworkStateTracker());
    }

    @Override
    boolean matchesItem(WorkSpec item) {
        // Only an exact NOT_ROAMING requirement matches; CONNECTED, UNMETERED or any other type
        // does not.
        return item.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    /**
     * True when the network is not connected, or, from API 24 up, also when it is connected but
     * not validated or roaming.
     */
    @Override
    boolean matchesValue(NetworkState value) {
        // Below API 24 roaming and validation are not checked, so a connected roaming network
        // yields false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().debug(TAG,
                    "Not-roaming network constraint is not supported before API 24, "
                            + "only checking for connected state.");
            return !value.isConnected();
        }
        // Connected and validated but roaming gives !(true && true && false), which is true, so
        // the state counts as failing.
        return !(value.isConnected() && value.isValidated() && value.isNotRoaming());
    }
}
