/*
 * View model exposing a LiveData stream of parking data for the current vehicle.
 */
package app.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import de.daldazo.avacar.model.car.Parking;

public final class CurrentVehicleViewModel extends ViewModel {
  /**
   * The current vehicle is resolved once, during construction, so this stream keeps following that
   * vehicle for the view model's lifetime.
   */
  private LiveData<Parking> currentVehicle =
      ParkingRepository.getInstance().observeParking(ActiveVehicleManager.ensureCurrentVehicle());

  public final LiveData<Parking> getCurrentVehicle() {
    return currentVehicle;
  }
}
