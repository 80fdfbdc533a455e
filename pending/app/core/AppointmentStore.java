package app.core;

import java.util.List;

/**
 * Persistence operations take StoreItem entries, not Appointment objects.
 */
public interface AppointmentStore {
    void saveAll(List<StoreItem> appointments);

    void save(StoreItem appointment);

    void delete(StoreItem item);

    void update(StoreItem a);

    void deleteAll(final List<StoreItem> dataset);

    void insert(StoreItem item);

}
