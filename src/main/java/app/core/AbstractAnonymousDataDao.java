/*
 * Maps AppStatusRecord rows of the "anonymous_data" table; get() returns the DAO from
 * AvaCarDatabase.requireInstance(), and getTableName gives the TimestampHolderDao base the table
 * it works on.
 */
package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

public abstract class AbstractAnonymousDataDao extends TimestampHolderDao<AppStatusRecord> {
    public abstract AppStatusRecord findById(long id);

    public abstract List<AppStatusRecord> getAll();

    public static AbstractAnonymousDataDao get() {
        return AvaCarDatabase.requireInstance().getFeatureDao();
    }

    @Override
    protected String getTableName() {
        return "anonymous_data";
    }
}
