/*
 * Holds a name and a value string plus a last-update time, while its identity is a separate long
 * id that the timestamp accessors read and write. Equality and hashing use only that id, so two
 * items with the same timestamp are equal whatever their names.
 */
package app.core;

import de.daldazo.avacar.persistence.TimestampHolder;

public class PersistedItem implements TimestampHolder {

    private String name = "";
    private String value = "";
    private long lastUpdate = -1;
    private long id;

    public PersistedItem() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public void setTimestamp(final long timestamp) {
        id = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setLastUpdate(final long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public boolean equals(final Object o1) {
        if (this == o1) {
            return true;
        }
        if ((o1 == null) || (getClass() != o1.getClass())) {
            return false;
        }
        final PersistedItem item = (PersistedItem) o1;
        return id == item.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves; for example, id
        // 0x100000002 gives 1 ^ 2 = 3. Changing the id through setTimestamp while the item sits in
        // a hash set changes this value.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public long getTimestamp() {
        return id;
    }
}
