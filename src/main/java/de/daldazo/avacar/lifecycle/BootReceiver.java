/*
 * After a device boot, re-arms the app's scheduled notifications: the tire change reminder and the
 * service alarms of every stored vehicle. enableReceiver switches this receiver's component on at
 * runtime, so boot broadcasts reach it from then on.
 */
package de.daldazo.avacar.lifecycle;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

import de.daldazo.avacar.data_processing.NotificationReceiver;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import app.core.VwcLogger;

public class BootReceiver extends BroadcastReceiver {
    private static String logTag = BootReceiver.class.getSimpleName();
    public static void enableReceiver(Context context){
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the app process running while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions fall through and schedule nothing.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            VwcLogger.debug(logTag, "Boot Receiver");
            // Set the alarm here.
            NotificationReceiver.scheduleTireChange(context);

            AvaCarDatabase db = AvaCarDatabase.getInstance();

            // One scheduleServiceAlarms call per vehicle id; an empty list schedules only the tire
            // change.
            List<Vehicle> vehicleList = db.getNotificationDao().getAllVehicles();
            for (Vehicle v : vehicleList)
            {
                NotificationReceiver.scheduleServiceAlarms(context, v.getId());
            }
        }
    }
}
