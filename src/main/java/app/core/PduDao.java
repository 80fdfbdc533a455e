package app.core;

import de.daldazo.pdu.persistence.JsonConverter;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract DAO type that PduDatabase hands out; its Room implementation is EcuConfigurationDao.
 */
public abstract class PduDao {
    public abstract List<EcuConfiguration> getAll();
    public abstract void deleteAll();
    public abstract void insertAll(List<EcuConfiguration> configurations);
}
