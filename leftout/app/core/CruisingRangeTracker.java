/*
 * Singleton that, once subscribed to the continuous data reader, reacts to each signal set
 * carrying a CruisingRange value. It writes that value onto the current vehicle profile, saves the
 * profile, and then passes the profile and the value to every registered range listener. Listeners
 * are kept in a synchronized list that holds no duplicates.
 */
package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CruisingRangeTracker implements ContinuousDataReader.DataListener {
  private static final String logTag = "qPXjIU7LL0";
  private static CruisingRangeTracker instance = new CruisingRangeTracker();
  private List<RangeListener> listeners = Collections.synchronizedList(new LinkedList<RangeListener>());

  public static CruisingRangeTracker getInstance() {
    return instance;
  }

  private CruisingRangeTracker() {
  }

  /**
   * Iterating a synchronized list requires holding the list's own lock. Each listener therefore
   * runs inside that lock, on the caller's thread.
   */
  private synchronized void notifyListeners(VehicleProfile vehicleProfile, double cruisingRange) {
    synchronized (listeners) {
      for (RangeListener listener: listeners) {
        listener.onRangeChanged(vehicleProfile, cruisingRange);
      }
    }
  }
  
  public void subscribe() {
    AppLog.error(logTag, "subscribing to ContinuousDataReader and VehicleStateChange");
    ContinuousDataReader.getInstance().addSignalListener(this);
  }

  @Override
  public void onSignalChanged(SignalSet signal) {
    UrlDataElement cruisingRangeSignal = signal.getSignalValue("CruisingRange");
    // A signal set without a usable range is ignored, so nothing is saved or broadcast for it.
    if(cruisingRangeSignal != null && cruisingRangeSignal.hasValue()){
      VehicleProfile vehicleProfile = CarProfileManager.getInstance().getCurrentProfile();
      double cruisingRange = cruisingRangeSignal.getValue();
      vehicleProfile.setHeading(cruisingRange);
      AvaCarDatabase.getInstance().getNotificationDao().save(vehicleProfile);
      notifyListeners(vehicleProfile, cruisingRange);
    }
  }

  public interface RangeListener {
    public void onRangeChanged(VehicleProfile vehicleProfile, double cruisingRange);
  }

  public synchronized void addListener(RangeListener rangeListener) {
    synchronized (listeners) {
      // Duplicates are rejected, so a listener is called once per change however often it
      // registers.
      if (!listeners.contains(rangeListener)) {
        listeners.add(rangeListener);
      }
    }
  }

  public synchronized void removeListener(RangeListener rangeListener) {
    synchronized (listeners) {
      if (listeners.contains(rangeListener)) {
        listeners.remove(rangeListener);
      }
    }
  }

}
