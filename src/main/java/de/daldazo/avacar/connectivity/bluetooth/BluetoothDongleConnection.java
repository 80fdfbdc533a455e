/*
 * Manages one Bluetooth link to a dongle. It finds LE advertisements through a fixed service UUID
 * filter, opens an RFCOMM socket to a bonded device and exposes that socket's streams to the rest
 * of the app. A single eagerly built instance holds the adapter, scanner, socket, streams and scan
 * flag, so every caller shares the same state. connect() goes through connectSocket(), which tries
 * three socket kinds on a worker thread and waits at most three seconds; on success it stops
 * scanning and hands over to CarConnectionManager. disconnect() releases the streams and socket,
 * may stop the ConnectionGuard service, then informs CarConnectionManager and rechecks the version
 * blacklist.
 */
package de.daldazo.avacar.connectivity.bluetooth;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import app.core.AppLog;
import app.core.CarConnectionManager;
import app.core.PersistedItem;
import app.core.VersionBlacklist;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.BluetoothConnectionReceiver;
import de.daldazo.avacar.connectivity.ConnectionGuard;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BluetoothDongleConnection {
  private static final String logTag = "Z6UX4s4OjC";
  private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
  /**
   * Built during class initialization, so the constructor's calls into AvaCarApp and
   * AvaCarDatabase run the first time this class is touched.
   */
  private static final BluetoothDongleConnection INSTANCE = new BluetoothDongleConnection();
  private BluetoothLeScanner leScanner;
  private BluetoothAdapter bluetoothAdapter;
  /**
   * Set by connectSocket() and connect() on success and cleared by disconnect(); isConnectedTo()
   * and getConnectedAddress() read it.
   */
  private BluetoothDevice connectedDevice = null;
  /**
   * Device used by reconnectLastDevice(). It starts as the bonded device matching the first
   * persisted item and is replaced after each successful connect().
   */
  private BluetoothDevice savedDevice;
  private BluetoothSocket socket;
  private InputStream inputStream = null;
  private OutputStream outputStream = null;
  private List<ScanFilter> scanFilters;
  private ScanSettings foregroundScanSettings;
  private ScanSettings backgroundScanSettings;
  /**
   * True while a callback-based LE scan is marked active. startScan() and setScanning() set it;
   * the stop runnable clears it, and so does a start or stop attempt while the adapter is off.
   */
  private boolean scanning = false;
  /**
   * Counts consecutive failed connectSocket() attempts; it is reset to zero on success.
   */
  private int failedAttempts = 0;
  private List<ConnectionListener> listeners;
  /**
   * Posted to the main-looper handler by stopScan(), so the scanner's stopScan call and the flag
   * reset both happen on the main thread. If the adapter was turned off in the meantime, the
   * scanner is not touched and only the flag is cleared.
   */
  private final Runnable stopScanRunnable = new Runnable() {
    private void stopScanIfNeeded() {
      if (scanning) {
        if (bluetoothAdapter.isEnabled()) {
          leScanner.stopScan(BleScanCallback.getInstance());
          handler.removeCallbacks(stopScanRunnable);
        }
        scanning = false;
      }
    }

    @Override
    public void run() {
      stopScanIfNeeded();
    }
  };
  private Handler handler = new Handler(Looper.getMainLooper());

  /**
   * One filter and two settings objects are prepared once. Both settings use a report delay of
   * zero and differ only in scan mode: low power for background, low latency for foreground. The
   * builder is reused, so the background settings must be built before the mode is switched.
   */
  private BluetoothDongleConnection() {
    scanFilters = new ArrayList<>(1);
    ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder();
    ParcelUuid uuid =
        new ParcelUuid(UUID.fromString("732DB477-BFD6-4694-9378-86C246F35DEF")); // UUID of Dongle
    scanFilterBuilder.setServiceUuid(uuid);
    scanFilters.add(scanFilterBuilder.build());
    ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
    scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
    scanSettingsBuilder.setReportDelay(0L);
    backgroundScanSettings = scanSettingsBuilder.build();
    scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
    foregroundScanSettings = scanSettingsBuilder.build();
    bluetoothAdapter =
        ((BluetoothManager) AvaCarApp.getInstance().getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    // The first persisted item's name is used as a Bluetooth address. If no bonded device has that
    // address, savedDevice stays null and reconnectLastDevice() returns false.
    PersistedItem item = AvaCarDatabase.requireInstance().getEventDao().getFirst();
    if (item != null) {
      savedDevice = findBondedDevice(item.getName());
    }
    listeners = new LinkedList<>();
  }

  /**
   * The fixed request code and FLAG_UPDATE_CURRENT make each call yield a PendingIntent that
   * matches earlier ones. That match is what lets startBeaconScan() stop scans registered with a
   * previous intent.
   */
  private PendingIntent createBeaconIntent(Context context) {
    Intent intent = new Intent(context, PassiveBeaconReceiver.class);
    intent.putExtra("o-scan", true);
    return PendingIntent.getBroadcast(AvaCarApp.getInstance().getApplicationContext(), 6662, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Searches the bonded devices one by one for the address, ignoring case, and returns null when
   * none matches.
   */
  private BluetoothDevice findBondedDevice(String address) {
    BluetoothDevice result = null;
    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
    for (BluetoothDevice device : pairedDevices) {
      if (!device.getAddress().equalsIgnoreCase(address)) {
        continue;
      }
      result = device;
      break;
    }
    return result;
  }

  /**
   * Returns true only if a socket connected and both streams opened. If the insecure
   * service-record socket fails, it falls back to a secure one, then to createRfcommSocket(2)
   * through reflection. The worker locks this instance, which is the same monitor disconnect()
   * uses.
   */
  private boolean connectSocket(BluetoothDevice device) {
    if (!isBluetoothEnabled()) {
      AppLog.error(logTag, "BluetoothAdapter State is not ON");
      return false;
    }
    if (device != null) {
      // run in another thread as connecting is blocking; wait at most three seconds
      CountDownLatch latch = new CountDownLatch(1);
      // A one-element array, because the lambda can only capture effectively final locals.
      final boolean[] isSocketConnected = {false};
      new Thread(() -> {
        synchronized (this) {
          try {
            AppLog.error(logTag, "trying to tryToConnect with bluetooth..... create socket....");
            if (isBluetoothEnabled()) {
              socket = device.createInsecureRfcommSocketToServiceRecord(sppUuid);
              socket.connect();
              isSocketConnected[0] = true;
              latch.countDown();
            } else {
              AppLog.error(logTag, "BluetoothAdapter State is not ON");
            }
          } catch (Exception e1) {
            try {
              if (isBluetoothEnabled()) {
                closeSocketQuietly();
                socket = device.createRfcommSocketToServiceRecord(sppUuid);
                socket.connect();
                isSocketConnected[0] = true;
                latch.countDown();
              } else {
                AppLog.error(logTag, "BluetoothAdapter State is not ON");
              }
            } catch (Exception e2) {
              try {
                closeSocketQuietly();
                socket = null;
                final Method m = device.getClass().getMethod("createRfcommSocket", int.class);
                m.setAccessible(true);
                socket = (BluetoothSocket) m.invoke(device, 2);
                if (isBluetoothEnabled()) {
                  socket.connect();
                  isSocketConnected[0] = true;
                  latch.countDown();
                } else {
                  AppLog.error(logTag, "BluetoothAdapter State is not ON");
                }
              } catch (Exception e3) {
                String msg =
                    String.format("Attempt establishing bluetooth connection to %S failed with exception %S", device.getAddress(),
                        e3.toString());
                AppLog.warn(logTag, msg);
                disconnect();
              } finally {
                // Releases the waiting caller when the last fallback ends, whether it succeeded or
                // failed, so the caller need not wait the full three seconds.
                latch.countDown();
              }
            }
          }
        }
      }).start();
      try {
        // The return value of await is ignored; isSocketConnected is read once the latch opens or
        // three seconds pass.
        latch.await(3, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        AppLog.logException(e);
        Thread.currentThread().interrupt();
      }
      if (isSocketConnected[0]) {
        failedAttempts = 0;
        try {
          this.inputStream = this.socket.getInputStream();
          this.outputStream = this.socket.getOutputStream();
          this.connectedDevice = device;
        } catch (Exception e4) {
          String msg = String.format("Opening I/O Streams failed with exception %S", e4.toString());
          AppLog.warn(logTag, msg, e4);
          isSocketConnected[0] = false;
          disconnect();
        }
      } else {
        // The counter is not reset after notifying. From the tenth consecutive failure on, every
        // further failure notifies again: failures 10, 11 and 12 each call
        // notifyConnectionProblem().
        failedAttempts++;
        if (failedAttempts >= 10) {
          notifyConnectionProblem();
        }
      }
      return isSocketConnected[0];
    } else {
      AppLog.error(logTag, "No Bluetooth device");
      return false;
    }
  }

  /**
   * Besides calling each listener, it persists a flag under "connection_problem_notification".
   */
  private void notifyConnectionProblem() {
    for (ConnectionListener listener : listeners) {
      listener.onConnectionProblem();
    }
    PreferenceStore.INSTANCE.setFlag("connection_problem_notification", true);
  }

  /**
   * Rechecks the version blacklist and shows a notification when the app is blacklisted; it runs
   * at the end of every disconnect().
   */
  private void notifyDataProcessing() {
    VersionBlacklist.checkVersionBlacklist();
    if (VersionBlacklist.isBlacklisted()) {
      NotificationHelper.getInstance().showAppBlacklistedNotification();
    }
  }

  // *Singleton implementation*

  public static BluetoothDongleConnection getInstance() {
    return INSTANCE;
  }

  // *Beacon scan related stuff*

  private boolean startBeaconScan(Context context) {
    boolean isScanStarted = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isBluetoothEnabled()) {
      if (leScanner == null) {
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
      }
      PendingIntent intent = createBeaconIntent(context);
      // stop scans still registered for this intent before starting a new one
      int count = 0;
      // Stops the scan for this intent repeatedly, at most 32 times, and leaves the loop at the
      // first exception; count grows only on calls that returned normally.
      while (count < 32) {
        try {
          leScanner.stopScan(intent);
          count++;
        } catch (Exception e) {
          AppLog.warn(logTag, e.getMessage());
          break;
        }
      }
      leScanner.startScan(scanFilters, backgroundScanSettings, intent);
      isScanStarted = true;
    }
    return isScanStarted;
  }
  // *Listener Managment*

  public void removeListener(ConnectionListener listener) {
    if (listeners.contains(listener)) {
      listeners.remove(listener);
    }
  }
  // *Bluetooth LE Scan related stuff*

  void setScanning(boolean scanning) {
    this.scanning = scanning;
  }

  public boolean hasAdapter() {
    return (bluetoothAdapter != null);
  }

  public boolean isScanning() {
    return this.scanning;
  }

  public boolean isBluetoothEnabled() {
    return hasAdapter() && bluetoothAdapter.isEnabled();
  }

  /**
   * Returns at once. With the adapter enabled, the stop happens later on the main thread, so
   * isScanning() may still be true right after this call.
   */
  public void stopScan() {
    if (hasAdapter()) {
      if (leScanner == null) {
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
      }
      if (isBluetoothEnabled()) {
        handler.post(stopScanRunnable);
      } else {
        scanning = false;
      }
    }
    AppLog.error(logTag, "Scan stopped...");
  }

  // *Connection related stuff*

  public boolean isConnected() {
    if (socket != null) {
      return socket.isConnected();
    }
    return false;
  }

  /**
   * True when either the A2DP or the headset profile reports STATE_CONNECTED; A2DP is checked
   * first and short-circuits.
   */
  public boolean isProfileConnected() {
    int A2DP = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
    if (A2DP == BluetoothAdapter.STATE_CONNECTED) {
      return true;
    }
    int HEATSET = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
    return HEATSET == BluetoothAdapter.STATE_CONNECTED;
  }

  public InputStream getInputStream() {
    return this.inputStream;
  }

  /**
   * Returns false without any disconnect when savedDevice is null, because connect() does nothing
   * for null.
   */
  public boolean reconnectLastDevice() {
    return connect(savedDevice);
  }

  private void closeSocketQuietly() {
    try {
      if (socket != null) {
        socket.close();
      }
    } catch (IOException e) {
      AppLog.warn(logTag, e.toString());
    }
  }

  /**
   * Closes the output stream, input stream and socket in that order. Each field is nulled only
   * when its close succeeds, though both streams are nulled again afterwards. A socket whose close
   * throws stays assigned, so isConnected() keeps consulting it.
   */
  public synchronized void disconnect() {
    if (isConnected()) {
      AppLog.error(logTag, "disconnectWithDongle called");
    }
    if (outputStream != null) {
      try {
        outputStream.close();
        outputStream = null;
      } catch (IOException e) {
        AppLog.warn(logTag, e.toString());
      }
    }
    if (inputStream != null) {
      try {
        inputStream.close();
        inputStream = null;
      } catch (IOException e) {
        AppLog.warn(logTag, e.toString());
      }
    }
    if (socket != null) {
      try {
        socket.close();
        socket = null;
      } catch (IOException e) {
        AppLog.logException(e);
      }
    }
    connectedDevice = null;
    inputStream = null;
    outputStream = null;

    // The ConnectionGuard service is stopped only on Android O and later, and only when
    // BluetoothConnectionReceiver reports the last device inactive.
    if (!BluetoothConnectionReceiver.getInstance().isLastDeviceActive()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (AvaCarApp.getInstance().isServiceRunning(ConnectionGuard.class)) {
          ConnectionGuard.instance.stopForeground(true);
        }
        //Stop Service, as it is disconnected:
        AvaCarApp.getInstance().stopService(new Intent(AvaCarApp.getInstance(), ConnectionGuard.class));
      }
    }

    CarConnectionManager.getInstance().disconnect();
    notifyDataProcessing();
  }

  public void addListener(ConnectionListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  /**
   * Below Android O any existing link is torn down first; on O and later connectSocket() replaces
   * the socket field directly. A failed attempt calls disconnect() so no half-opened streams
   * remain. A null device returns false with no side effects.
   */
  public boolean connect(BluetoothDevice device) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      disconnect();
    }
    boolean success = false;
    if (device != null) {
      success = connectSocket(device);
      if (success) {
        connectedDevice = device;
        savedDevice = connectedDevice;
        // An active LE scan is stopped here; the flag is cleared once the stop runs.
        stopScan();
        AppLog.error(logTag, "Successfully connected to: " + connectedDevice.getName() + "\t\tstart handling connection");
        CarConnectionManager.getInstance().startBluetoothConnection();
      } else {
        AppLog.error(logTag, "could not tryToConnect to: " + device.getName());
        disconnect();
      }
    }
    return success;
  }

  public boolean connectByAddress(String address) {
    return connect(findBondedDevice(address));
  }

  /**
   * Compares against the item's name, the same field the constructor uses as an address; unlike
   * findBondedDevice(), this match is case-sensitive.
   */
  public boolean isConnectedTo(PersistedItem savedDevice) {
    if (connectedDevice != null && savedDevice != null) {
      return connectedDevice.getAddress().equals(savedDevice.getName());
    }
    return false;
  }

  /**
   * On Android O and later, every call registers a PendingIntent beacon scan, separate from the
   * callback scan below.
   */
  public boolean startScan(boolean foregroundScan) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      AppLog.error(logTag, "as it is android >= 8 device, also start beacon detection");
      startBeaconScan(AvaCarApp.getInstance());
    }
    boolean initiated = false;
    if (bluetoothAdapter != null && leScanner == null) {
      leScanner = bluetoothAdapter.getBluetoothLeScanner();
    }
    if (isBluetoothEnabled()) {
      initiated = true;
      // A scan already running is kept as is. So startScan(true) during a background scan does not
      // switch to low-latency settings, yet still returns true.
      if (!scanning) {
        ScanSettings settings;
        if (foregroundScan) {
          settings = foregroundScanSettings;
        } else {
          settings = backgroundScanSettings;
        }
        leScanner.startScan(scanFilters, settings, BleScanCallback.getInstance());
        scanning = true;
        String str = (foregroundScan) ? "Foreground" : "Background";
        AppLog.error(logTag, str + " scan started...");
      }
    } else {
      scanning = false;
      AppLog.error(logTag, "BT not avilable scan not started");
    }
    // True when the adapter is enabled and a scan is marked active, whether it was started here or
    // earlier.
    return initiated && scanning;
  }

  public BluetoothDevice getConnectedDevice() {
    return connectedDevice;
  }

  public OutputStream getOutputStream() {
    return this.outputStream;
  }

  /**
   * Uses the socket's remote device first, then connectedDevice, and returns an empty string when
   * neither exists.
   */
  public String getConnectedAddress() {
    if (socket != null) {
      return socket.getRemoteDevice().getAddress();
    } else if (connectedDevice != null) {
      return connectedDevice.getAddress();
    } else {
      return "";
    }
  }

  public BluetoothAdapter getBluetoothAdapter() {
    return bluetoothAdapter;
  }

  /**
   * Implemented by callers that want notice when connection attempts keep failing; see the counter
   * in connectSocket().
   */
  public interface ConnectionListener {

    void onConnectionProblem();
  }
}
