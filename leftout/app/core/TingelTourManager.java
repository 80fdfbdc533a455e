/*
 * Drives the per-vehicle tour lifecycle. The singleton keeps listeners, a scheduler and
 * SharedPreferences in static fields, and init must run before any state read or write, or the
 * uninitialized-property checks throw. State is stored per VIN as a TingelTourState ordinal under
 * a prefixed preference key. startTingelTour loads a configuration and builds a
 * DefaultTingelTourStrategy wired to the scan, queue, finish and error handlers. It then seeds the
 * strategy fresh or from saved progress and hands it to the scheduler. onResult counts finished
 * trips and reports an error when a started tour has identified nothing after ten of them.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.daldazo.pdu.persistence.PduDatabase;

import java.util.ArrayList;
import java.util.List;

public final class TingelTourManager implements StringCallback {

  /**
   * All state lives in static fields, so this instance only gives callers a receiver; every user
   * shares the same listeners and preferences.
   */
  public static final TingelTourManager instance = new TingelTourManager();

  /**
   * addListener keeps entries unique by equals; notifyError and notifyFingerprint call them in
   * registration order.
   */
  private static final ArrayList<TingelTourListener> listeners = new ArrayList<>();

  /**
   * Set only by init; read through getContextHolder, which throws until then.
   */
  private static AppContextHolder contextHolder;
  private static Executor2 scheduler;
  private static SharedPreferences sharedPreferences;

  private TingelTourManager() {
  }

  // stored car configuration first, else the fetched one
  private TingelTourConfiguration loadConfig(String vin) {
    Configuration carConfiguration = PduDatabase.Companion.getInstance().getCarDataDao().findByVin(vin);
    if (carConfiguration == null) {
      carConfiguration = PduClient.instance.fetchVehicleInfo(vin);
    }
    // Null when neither the database nor the fetch yields a configuration, or when it has no tour
    // configuration; startTingelTour then returns false.
    if (carConfiguration != null) {
      TingelTourConfiguration tingelTourConfiguration = carConfiguration.getTingelTourConfiguration();
      return tingelTourConfiguration;
    }
    return null;
  }

  /**
   * The manager argument is not read; the static holder is returned.
   */
  public static final AppContextHolder getContextHolder(TingelTourManager manager) {
    AppContextHolder holder = contextHolder;
    if (holder == null) {
      Intrinsics.throwUninitializedPropertyAccessException("contextHolder");
    }
    return holder;
  }

  /**
   * Each call in PDU mode adds one to the stored finished-trip counter, whatever the tour state.
   * Example: baseline 5, counter now 15 and no stored items for the VIN gives diff 10, so the
   * error is reported; at 14 it is not.
   */
  @Override public void onResult(String vin) {
    if (!PduManager2.instance.isPduModeEnabled()) return;

    int oldNumberFinishedTrips = PduManager2.instance.getPreferences().getInt("PDU_NUMBER_FINISHED_TRIPS", 0);
    int newNumberFinishedTrips = oldNumberFinishedTrips + 1;
    PduManager2.instance.getPreferences().edit().putInt("PDU_NUMBER_FINISHED_TRIPS", newNumberFinishedTrips).apply();

    if (getTingelTourState(vin) == TingelTourState.TINGELTOUR_STARTED) {
      int warningLightCount = PduDatabase.Companion.getInstance().getWarningLightDao().countByVin(vin);
      // Only a tour with no stored item at all is checked; a single identified item turns the
      // limit off.
      if (warningLightCount == 0) {
        int diff = newNumberFinishedTrips - PduManager2.instance.getPreferences().getInt("PDU_NUMBER_FINISHED_TRIPS_AT_START", 0);
        if (diff >= 10) {
          Log2.withTag("pdulib");
          Log2.logFormatted("No Progress after 10 Trips since tingeltour start. Aborting...");
          PduLogger.INSTANCE.log("No Progress after 10 Trips since tingeltour start. Aborting TingelTour");
          // The baseline is not moved here, so once diff reaches 10 every later call reports the
          // error again.
          PduManager2.instance.notifyError(vin, "0x0001");
        }
      }
    }
  }

  /**
   * Missing keys read as NOT_STARTED. The stored int is mapped back through values(), so
   * reordering or inserting TingelTourState constants changes what saved values mean.
   */
  public final TingelTourState getTingelTourState(String vin) {
    Intrinsics.checkNotNullParameter(vin, "vin");
    TingelTourState[] tyngelTourStateArray = TingelTourState.values();
    SharedPreferences preferences = sharedPreferences;
    if (preferences == null) {
      Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
    }
    return tyngelTourStateArray[preferences.getInt("PDU_TINGELTOUR_STATE_" + vin, TingelTourState.NOT_STARTED.ordinal())];
  }

  public final boolean isOnboardingFinished(String vin) {
    Intrinsics.checkNotNullParameter(vin, "vin");
    return this.getTingelTourState(vin) == TingelTourState.ONBOARDING_FINISHED;
  }

  /**
   * Returns the Boolean from the list add for a new listener, or UnitValue.Instance after logging
   * a duplicate.
   */
  public final Object addListener(TingelTourListener listener) {
    Intrinsics.checkNotNullParameter(listener, "listener");
    if (!listeners.contains(listener)) {
      return listeners.add(listener);
    } else {
      Log2.logFormatted("listener already registered");
      return UnitValue.Instance;
    }
  }

  /**
   * Listeners hear errors only while PDU mode is active; otherwise a log line is written and the
   * exception goes no further.
   */
  public final void notifyError(Exception e) {
    Intrinsics.checkNotNullParameter(e, "e");
    if (!SyncJobs.INSTANCE.isPduModeActive()) {
      Log2.withTag("pdulib");
      Log2.logFormatted("PDU Mode not activated");
    } else {
      for (TingelTourListener listener : listeners) {
        listener.onError(e);
      }
    }
  }

  /**
   * Moves forward only. Below FINGERPRINT_SENT it fetches vehicle info and marks FINGERPRINT_SENT
   * when a data-collector configuration comes back. At or past that state no fetch is made.
   */
  public void checkFingerprint(String vin) {
    Intrinsics.checkNotNullParameter(vin, "vin");
    if (getTingelTourState(vin).compareTo(TingelTourState.FINGERPRINT_SENT) < 0) {
      Configuration carConfiguration = PduClient.instance.fetchVehicleInfo(vin);
      if (carConfiguration != null) {
        DataCollectorConfiguration dc = carConfiguration.getDataCollectorConfiguration();
        if (dc != null) {
          setTingelTourState(TingelTourState.FINGERPRINT_SENT, vin);
        }
      }
    }
  }

  /**
   * Must be called before any state method or startTingelTour; it also loads the default
   * SharedPreferences of the holder's base context.
   */
  public final void init(AppContextHolder contextHolder, Executor2 scheduler) {
    Intrinsics.checkNotNullParameter(contextHolder, "contextHolder");
    Intrinsics.checkNotNullParameter(scheduler, "scheduler");
    TingelTourManager.scheduler = scheduler;
    TingelTourManager.contextHolder = contextHolder;
    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(contextHolder.getBaseContext());
    Intrinsics.checkNotNullExpressionValue(defaultSharedPreferences, "PreferenceManager.getDef…tHolder.getBaseContext())");
    sharedPreferences = defaultSharedPreferences;
  }

  public final void notifyFingerprint(VehicleBatch fingerprint) {
    Intrinsics.checkNotNullParameter(fingerprint, "fingerprint");
    if (!SyncJobs.INSTANCE.isPduModeActive()) {
      Log2.withTag("pdulib");
      Log2.logFormatted("PDU Mode not activiated");
    } else {
      for (TingelTourListener listener : listeners) {
        listener.onFingerprint(fingerprint);
      }
    }
  }

  /**
   * apply writes to disk later but updates the in-memory preferences at once, so a
   * getTingelTourState right after sees the new state; PduManager2 is then told of the change.
   */
  public final void setTingelTourState(TingelTourState state, String vin) {
    Intrinsics.checkNotNullParameter(state, "state");
    Intrinsics.checkNotNullParameter(vin, "vin");
    SharedPreferences preferences = sharedPreferences;
    if (preferences == null) {
      Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
    }
    preferences.edit().putInt("PDU_TINGELTOUR_STATE_" + vin, state.ordinal()).apply();
    PduManager2.instance.notifyStateChanged(state);
  }

  /**
   * Returns false when PDU mode is off, no configuration is found or the scheduler refuses the
   * strategy. Returns true once the run is accepted and TINGELTOUR_STARTED is stored.
   */
  public final boolean startTingelTour(String vin, boolean scheduleFingerprint) {
    Intrinsics.checkNotNullParameter(vin, "vin");
    if (!SyncJobs.INSTANCE.isPduModeActive()) return false;

    TingelTourConfiguration tingelTourConfiguration = loadConfig(vin);
    if (tingelTourConfiguration == null) {
      Log2.withTag("pdulib");
      Log2.logUntagged("Configuration was null");
      return false;
    }

    // The VIN is stamped onto the configuration before the strategy and parser are built from it.
    tingelTourConfiguration.setVehicleVin(vin);


    DefaultTingelTourStrategy strategy = new DefaultTingelTourStrategy(tingelTourConfiguration, new EcuResponseParser(tingelTourConfiguration));
    // Scan results and queue changes are each persisted by these handlers on their own threads.
    strategy.setOnScanResult((Callback1) (new EcuIdentifiedHandler(vin)));
    strategy.setOnQueueChanged((Callback1) QueueChangeHandler.instance);

    List<EcuConfiguration> queue;
    // The stored state chooses how the strategy is seeded; states from FINGERPRINT_SENT on match
    // no case and go straight to scheduling.
    switch (getTingelTourState(vin)) {
      case NOT_STARTED:
        // Fresh start: clear() takes no VIN, while this VIN's items are deleted. The strategy is
        // seeded with the root ECU, and the current trip count becomes the baseline onResult
        // measures against.
        PduDatabase.Companion.getInstance().getEcuConfigurationDao().clear();
        PduDatabase.Companion.getInstance().getWarningLightDao().deleteByVin(vin);
        strategy.initializeWithRootEcu();
        PduManager2.instance.getPreferences().edit().putInt("PDU_NUMBER_FINISHED_TRIPS_AT_START", PduManager2.instance.getPreferences().getInt("PDU_NUMBER_FINISHED_TRIPS", 0)).apply();
        break;
      case TINGELTOUR_FINISHED:
        // A finished tour is reset and started again; the recursion reaches the NOT_STARTED branch
        // and goes no deeper because the state was just set.
        setTingelTourState(TingelTourState.NOT_STARTED, vin);
        PduLogger.INSTANCE.logVin(vin);
        return startTingelTour(vin, scheduleFingerprint);
      case TINGELTOUR_STARTED:
        // Both getAll calls read saved items and queue without a VIN filter.
        List<BatchItem> ecus = PduDatabase.Companion.getInstance().getWarningLightDao().getAll();
        queue = PduDatabase.Companion.getInstance().getEcuConfigurationDao().getAll();
        // With either list empty there is nothing to resume, so it restarts from NOT_STARTED;
        // queue=0 and ecus=3, for example, forces a full restart.
        if (queue.isEmpty() || ecus.isEmpty()) {
          Log2.withTag("pdulib");
          Log2.logFormatted("Queue or Ecus are empty: queue=" + queue.size() + ", ecus=" + ecus.size() + ". Complete restart of TT!");
          setTingelTourState(TingelTourState.NOT_STARTED, vin);
          PduLogger.INSTANCE.logVin(vin);
          return startTingelTour(vin, scheduleFingerprint);
        } else {
          strategy.restoreState(ecus, queue);
          // Resuming also moves the trip baseline to now, so the ten-trip limit in onResult counts
          // again from this start.
          int oldNumberFinishedTrips = PduManager2.instance.getPreferences().getInt("PDU_NUMBER_FINISHED_TRIPS", 0);
          PduManager2.instance.getPreferences().edit().putInt("PDU_NUMBER_FINISHED_TRIPS_AT_START", oldNumberFinishedTrips).apply();
        }
        break;
    }

    // TINGELTOUR_STARTED is stored only when execute reports success; a refused run leaves the
    // state as it was before scheduling.
    boolean started = scheduler.execute((ItemStore) strategy, (Callback0) (new TingelTourFinishedHandler(strategy, vin, scheduleFingerprint)), (Callback1) TingelTourErrorHandler.instance);
    if (started) {
      Log2.withTag("pdulib");
      Log2.logFormatted("Tingeltour started");
      setTingelTourState(TingelTourState.TINGELTOUR_STARTED, vin);
      PduLogger.INSTANCE.log("TingelTour started!");
      PduLogger.INSTANCE.logVin(vin);
    } else {
      Log2.withTag("pdulib");
      Log2.logFormatted("Tingeltour not started!!");
    }
    return started;
  }

  /**
   * Only the stored state is reset and the VIN handed to the database; saved items and queue
   * remain until startTingelTour clears them in its NOT_STARTED branch.
   */
  public final void resetTingelTour(String vin) {
    Intrinsics.checkNotNullParameter(vin, "vin");
    instance.setTingelTourState(TingelTourState.NOT_STARTED, vin);

    PduDatabase.Companion.getInstance().setVin(vin);
  }

  /**
   * Reached through notifyError and notifyFingerprint, both of which skip listeners unless PDU
   * mode is active.
   */
  public interface TingelTourListener {
    void onError(Exception e);

    void onFingerprint(VehicleBatch fingerprint);
  }

  /**
   * Declaration order matters: ordinals are persisted, and checkFingerprint compares states by
   * that order.
   */
  public static enum TingelTourState {
    NOT_STARTED,
    TINGELTOUR_STARTED,
    TINGELTOUR_FINISHED,
    FINGERPRINT_SENT,
    FIRST_MEARSURING_STARTED,
    FIRST_MEASURING_FINISHED,
    ONBOARDING_FINISHED;
  }
}
