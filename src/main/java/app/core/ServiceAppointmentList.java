/*
 * Abstract data access for ContractMaintenance records, obtained through create from the database
 * singleton. Saving or updating a record is followed by looking up its vehicle and writing that
 * vehicle back through VehicleDao2.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

public abstract class ServiceAppointmentList extends BaseDao<ContractMaintenance> {
    public static ServiceAppointmentList create() {
        return AvaCarDatabase.getInstance().getServiceDao();
    }

    public abstract void deleteAll();

    public abstract ContractMaintenance getItemById(long appointmentID);

    @Override
    public int saveAndNotify(ContractMaintenance newTire) {
        int tireNum = super.saveAndNotify(newTire);
        // The vehicle is written back after the save, and the value from the save is returned
        // unchanged.
        deleteCar(newTire);
        return tireNum;
    }

    // looks up the vehicle belonging to the tire and writes it back
    private void deleteCar(ContractMaintenance newTire) {
        Vehicle car = VehicleDao2.Companion.getInstance().findByQuery(newTire);
        VehicleDao2.Companion.getInstance().updateVehicle(car);
    }

    public abstract List<ContractMaintenance> getAll();

    public int removeAndSync(ContractMaintenance tire) {
        // Performs an update, not a delete, then writes back the vehicle as saveAndNotify does.
        int tireNum = super.updateAndNotify(tire);
        deleteCar(tire);
        return tireNum;
    }
}
