package app.core;

import java.util.Collections;
import java.util.List;

/**
 * Abstract DAO type that PduDatabase hands out; its Room implementation is ConfigurationDaoImpl.
 */
public abstract class ConfigurationStore {
    public abstract void insert(ServiceStatusRecord serviceStatusRecord);
    public abstract void deleteAll();
    public abstract ServiceStatusRecord getByVin(String str);
    public abstract void deleteByVin(String str);
}
