/*
 * Abstract DAO for StoredEntry, obtained from the AvaCarDatabase singleton. After each logged save
 * or delete it asks VehicleDao for the Vehicle matching that entry and writes it back with
 * updateVehicle.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;

import de.daldazo.avacar.persistence.AvaCarDatabase;

public abstract class TireDao2 extends TimestampHolderDao<StoredEntry> {

  public static TireDao2 getInstance() {
    return AvaCarDatabase.requireInstance().tireDao();
  }

  public abstract StoredEntry getTireById(long id);

  public abstract void deleteAllTires();

  @Override
  public int saveAndLog(StoredEntry tire) {
    // The base write runs first, so the vehicle lookup sees the change.
    int result = super.saveAndLog(tire);
    syncTire(tire);
    return result;
  }

  @Override
  public int deleteAndLog(final StoredEntry tire) {
    int result = super.deleteAndLog(tire);
    syncTire(tire);
    return result;
  }

  private void syncTire(StoredEntry tire) {
    Vehicle vehicle =
        VehicleDao.getInstance().getVehicleByQuery(tire);
    VehicleDao.getInstance().updateVehicle(vehicle);
  }
}
