package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

/**
 * The dongle DAO under the name that AvaCarDatabase and its callers use; DongleDao implements it.
 */
public abstract class CarportDataDao extends DongleDaoBase {
    public static CarportDataDao getInstance() {
        return AvaCarDatabase.requireInstance().getEventDao();
    }

    /** Last connection time of the most recently connected dongle, -1 while none is stored. */
    public long getTimestamp() {
        PersistedItem dongle = getFirst();
        return dongle != null ? dongle.getLastUpdate() : -1L;
    }
}
