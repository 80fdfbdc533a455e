package app.core;

import java.util.Collections;
import java.util.List;

/**
 * Abstract DAO type that PduDatabase hands out; its Room implementation is DmpConfigurationDao.
 */
public abstract class ConfigurationDaoBase {
    public abstract void deleteByVin(String vin);
    public abstract void insert(VehicleReport tour);
    public abstract void deleteAll();
    public abstract VehicleReport findByVin(String vin);
}
