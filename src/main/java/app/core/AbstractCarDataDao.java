/*
 * Declares the CarData storage contract with no logic of its own: row writes, removal of
 * everything or of one VIN's rows, a count, lookup of one row by request hash together with VIN,
 * and reading the rows not yet sent.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract DAO type that PduDatabase hands out; its Room implementation is CarDataDao.
 */
public abstract class AbstractCarDataDao {
    public abstract void delete(CarData user);
    public abstract List<CarData> getAll();
    public abstract void deleteAll();
    public abstract void update(CarData user);
    public abstract void insert(CarData user);
    public abstract int count();
    public abstract CarData findByIdAndVin(int requestHash, String vin);
    public abstract void deleteByVin(String vin);
    public abstract List<CarData> getUnsent();
}
