/*
 * On devices below Android O, reacts to Bluetooth adapter state broadcasts by starting the
 * ConnectionGuard service when the adapter turns on and stopping it otherwise, then passes the
 * same intent to the BluetoothDiscoveryReceiver base class. Most base-class hooks are left empty.
 * Only the non-dongle callback acts: it shows a toast about unsupported data plugs at most once
 * per ten minutes, keeping the last display time in PreferenceStore so the limit holds across
 * receiver instances.
 */
package de.daldazo.avacar.connectivity.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.daldazo.avacar.connectivity.ConnectionGuard;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.vwconnect.R;

import app.core.AppLog;
import app.core.DialogHelper;

public class BackgroundBluetoothBroadcastReceiver extends BluetoothDiscoveryReceiver {
  @Override
  protected void onBluetoothEnabled() {
  }

  @Override
  protected void onBluetoothDisabled() {
  }

  @Override
  public void onNonDongleDetected(BluetoothDevice device) {
    long lastToastShown = PreferenceStore.INSTANCE.getLongOrDefault("unsupported_dataplug_message_shown_timestamp");
    long tenMinutesInMillis = 600000L;
    // The stored time is written before the toast is shown, so detections inside the window stay
    // silent. Example: shown at 0 ms, another at 300000 ms is skipped, and one at 600001 ms shows
    // again.
    if (System.currentTimeMillis() - lastToastShown > tenMinutesInMillis) {
      PreferenceStore.INSTANCE.setLong("unsupported_dataplug_message_shown_timestamp", System.currentTimeMillis());
      DialogHelper.showToast(R.string.dongle_connection_problem_message_dp_1_0);
    }
  }

  @Override
  protected void onDiscoveryStarted() {
    AppLog.error("BackgroundBluetoothBroadcastReceiver", "onDiscoveryStarted");
  }

  @Override
  protected void onDiscoveryFinished() {
  }

  @Override
  protected void onBondStateChanged(BluetoothDevice device) {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Returning here also skips super.onReceive, so on Android O and above the base class's
    // discovery handling never runs through this receiver.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Only handled on devices below Android O
      return;
    }

    String action = intent.getAction();

    switch (action) {
      case BluetoothAdapter.ACTION_STATE_CHANGED:
        String log;
        // A missing extra yields -1, which, like every other state except STATE_ON, including
        // transitional ones, takes the stop branch.
        int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        if (btState == BluetoothAdapter.STATE_ON) {
          Intent serviceBtOn = new Intent(context, ConnectionGuard.class);
          context.startService(serviceBtOn);
          log = "STARTING SERVICE";
        } else {
          Intent serviceBtOff = new Intent(context, ConnectionGuard.class);
          context.stopService(serviceBtOff);
          NotificationHelper.getInstance().cancelForegroundIfDisconnected();
          log = "STOPPING SERVICE";
        }
        AppLog.error("BackgroundBluetoothBroadcastReceiver", log);
        break;
    }
    // The base class sees every intent that reached this point, including state changes already
    // handled above.
    super.onReceive(context, intent);
  }
}
