/*
 * Declares ServiceEntry lookups and clearing operations on top of BaseDao, and tells the base
 * class that versioning is on and that the path prefix is "consent". The shared instance comes
 * from the app database.
 */
package app.core;

import de.daldazo.avacar.model.backend.ServiceEntry;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

public abstract class ConsentRepository extends BaseDao<ServiceEntry>
{
    public abstract ServiceEntry findByKeyAndLocale(String key, String locale);
    public abstract ServiceEntry findByKey(String key);
    public abstract List<ServiceEntry> findUnsynced();
    public abstract ServiceEntry findById(long id);
    public abstract void reset();
    public abstract void clearAll();

    /**
     * This is looked up through the database singleton on each call. Nothing is cached here.
     */
    public static ConsentRepository getInstance()
    {
        return AvaCarDatabase.getInstance().getAccountDao();
    }

    @Override
    protected boolean usesVersioning()
    {
        return true;
    }

    @Override
    protected String getPathPrefix()
    {
        return "consent";
    }
}
