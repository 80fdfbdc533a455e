/*
 * Forwards tank-level readings from ContinuousDataReader to the current CarProfile and to
 * registered DataListeners. subscribe must be called once to attach the singleton to the reader;
 * after that, each signal change picks the "Main" value, or "DashBoard" if Main is absent. A
 * non-zero value is written to the profile, saved through the notification DAO, and then passed to
 * each listener.
 */
package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ContinuousDataSubscriber implements ContinuousDataReader.SignalListener {
   private static final String TAG = "GMwfhmJarj";
   private static ContinuousDataSubscriber instance = new ContinuousDataSubscriber();
   /**
    * Kept free of duplicates by the contains check in addListener.
    */
   private List<ContinuousDataSubscriber.DataListener> listeners = new LinkedList<>();

   private ContinuousDataSubscriber() {
   }

   public static ContinuousDataSubscriber getInstance() {
      return instance;
   }

   private void notifyListeners(CarProfile profile, double value) {
      Iterator<ContinuousDataSubscriber.DataListener> iterator = this.listeners.iterator();

      // Listeners are called in registration order, on the thread that delivers the signal.
      while(iterator.hasNext()) {
         ContinuousDataSubscriber.DataListener listener = iterator.next();
         listener.onData(profile, value);
      }

   }

   public void subscribe() {
      AppLog.error(TAG, "subscribing to ContinuousDataReader and VehicleStateChange");
      // Without this registration onSignalChanged is never called and no listener receives data.
      ContinuousDataReader.getInstance().addSignalListener(this);
   }

   public void removeListener(ContinuousDataSubscriber.DataListener listener) {
      if (this.listeners.contains(listener)) {
         this.listeners.remove(listener);
      }

   }

   public void addListener(ContinuousDataSubscriber.DataListener listener) {
      // A listener that is already registered is ignored, so it is notified once per reading.
      if (!this.listeners.contains(listener)) {
         this.listeners.add(listener);
      }

   }

   @Override
   public void onSignalChanged(SignalSet signals) {
      // Prefer the "Main" signal, fall back to "DashBoard"
      UrlDataElement signal = signals.getSignal("Main");
      if (signal == null) {
         signal = signals.getSignal("DashBoard");
      }

      if (signal != null) {
         double value = signal.getValue();
         // A zero reading is dropped entirely: the stored tank level is kept and listeners are not
         // called.
         if (value != 0.0D) {
            // The profile is updated and saved before listeners run, so a listener that reads it
            // sees the new level. A null current profile would throw here.
            CarProfile profile = CarProfileManager.getInstance().getCurrentProfile();
            profile.setTankLevel(value);
            AvaCarDatabase.requireInstance().getNotificationDao().update(profile);
            this.notifyListeners(profile, value);
         }
      }

   }

   public interface DataListener {
      void onData(CarProfile profile, double value);
   }
}
