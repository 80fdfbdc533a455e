/*
 * Declares the persistence operations for CarportData on top of RecordDao. These are single and
 * bulk insert, update, delete, a lookup by vehicle, and a lookup of a server id by local id, with
 * results returned as ids or counts.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import java.util.Collections;
import java.util.List;

/**
 * Abstract DAO type that AvaCarDatabase hands out; its Room implementation is CarportDao.
 */
public abstract class CarportDaoBase implements RecordDao<CarportData> {
    public abstract long insertAndReturnId(CarportData carportData);
    public abstract int updateCarport(CarportData carportData);
    public abstract int deleteCarport(CarportData carportData);
    public abstract CarportData findByVehicle(Vehicle vehicle);
    public abstract long[] insertAll(List<? extends CarportData> list);
    public abstract long getTireServerId(long _id);
}
