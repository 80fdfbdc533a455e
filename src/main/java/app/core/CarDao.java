/*
 * Abstract data access for CarRequest records; getInstance hands back the one the database
 * singleton provides.
 */
package app.core;

import de.daldazo.avacar.model.car.CarRequest;
import de.daldazo.avacar.persistence.AvaCarDatabase;

public abstract class CarDao extends BaseDao<CarRequest> {
    public static CarDao getInstance() {
        return AvaCarDatabase.getInstance().getUserDao();
    }

    public abstract CarRequest findById(long id);
}
