package app.core;

import de.daldazo.avacar.persistence.TimestampHolder;

/**
 * A stored entity: a timestamp and a duration, which TimestampHolderDao fills in and writes into the
 * change metadata ("table/timestamp/duration"). Entities without a duration keep the defaults.
 */
public interface Model extends TimestampHolder {

    default long getDuration() {
        return 0;
    }

    default void setDuration(long duration) {
    }
}
