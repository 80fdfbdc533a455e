/*
 * ViewModel that tracks whether the active vehicle is connected. The starting state comes from
 * ActiveVehicleManager, and updates come from its vehicle callbacks. register must be called for
 * callbacks to arrive, and unregister removes both listeners. currentState holds the latest state,
 * while the LiveData emits only on transitions, so repeated events of the same kind emit nothing.
 * The LiveData has no value until the first transition. The view maps the boolean state to a color
 * and a status string.
 */
package app.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.vwconnect.R;

public final class VehicleConnectionViewModel extends ViewModel implements ActiveVehicleManager.VehicleListener, AppLifecycleListener {

  public enum ConnectionState {
    Connected,
    Disconnected
  }

  private final MutableLiveData<ConnectionState> connectionStateLiveData = new MutableLiveData<>();
  /**
   * The last known state, kept apart from the LiveData so that transitions can be detected.
   */
  private ConnectionState currentState;

  public VehicleConnectionViewModel() {
    // Only currentState is set here. The LiveData stays empty until a callback changes the state.
    currentState = ActiveVehicleManager.instance.isListeningActive() ?
        ConnectionState.Connected :
        ConnectionState.Disconnected;
  }

  public final ConnectionState getState() {
    return currentState;
  }

  public final LiveData<ConnectionState> getConnectionState() {
    return connectionStateLiveData;
  }

  public final int getBackgroundColorRes(boolean isConnected) {
    return isConnected ?
        R.color.main_bottom_nav_connection_background_connected :
        R.color.main_bottom_nav_connection_background_disconnected;
  }

  public final int getStatusTextRes(boolean isConnected) {
    return isConnected ?
        R.string.status_connected :
        R.string.status_disconnected;
  }

  /**
   * Reads the manager directly on each call, so the result can differ from currentState.
   */
  public final boolean isConnected() {
    return ActiveVehicleManager.instance.isListeningActive();
  }

  @Override
  public void onVehicleChanged(Vehicle vehicle) {
    Intrinsics.checkNotNullParameter(vehicle, "vehicle");
    // Emits only on a Disconnected-to-Connected change. setValue must run on the main thread, or
    // LiveData throws.
    if (currentState == ConnectionState.Disconnected) {
      connectionStateLiveData.setValue(ConnectionState.Connected);
    }
    currentState = ConnectionState.Connected;
  }

  @Override
  public void onVehicleRefresh() {
    // A refresh is treated as a disconnect, and it emits only if the previous state was Connected.
    if (currentState == ConnectionState.Connected) {
      connectionStateLiveData.setValue(ConnectionState.Disconnected);
    }
    currentState = ConnectionState.Disconnected;
  }

  @Override
  public void onAppStopped() {
    // Setting the same value again re-dispatches it to active observers. Before the first
    // transition, that value is null.
    connectionStateLiveData.setValue(connectionStateLiveData.getValue());
  }

  /**
   * Adds this object to both the vehicle and app lifecycle listener sets. unregister removes it
   * from each.
   */
  public final void register() {
    ActiveVehicleManager.instance.addVehicleListener(this);
    AvaCarApp.getInstance().addListener(this);
  }

  public final void unregister() {
    ActiveVehicleManager.instance.removeVehicleListener(this);
    AvaCarApp.getInstance().removeListener(this);
  }
}
