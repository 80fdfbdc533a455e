/*
 * Data access for warranty contracts. Its delete and update wrappers run the inherited operation
 * and then store the vehicle again, so the vehicle record follows each contract change. The row
 * count from the inherited call is returned to the caller.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

public abstract class ContractDao extends BaseDao<ContractWarranty> {
   public static ContractDao getInstance() {
      return AvaCarDatabase.getInstance().getDealerDao();
   }

   // Stores the vehicle belonging to the contract again after the contract changed
   private void syncCar(ContractWarranty contract) {
      VehicleDao2.Companion companion = VehicleDao2.Companion;
      // The lookup uses the contract itself as its filter. Whatever vehicle it returns is passed
      // straight to updateVehicle.
      Vehicle car = companion.getInstance().findFirstByFilter(contract);
      companion.getInstance().updateVehicle(car);
   }

   public abstract ContractWarranty getById(long id);

   public abstract void deleteAll();

   public abstract List<ContractWarranty> getAll();

   public int deleteContract(ContractWarranty contract) {
      int result = delete(contract);
      syncCar(contract);
      return result;
   }

   public int updateContract(ContractWarranty contract) {
      int result = update(contract);
      syncCar(contract);
      return result;
   }
}
