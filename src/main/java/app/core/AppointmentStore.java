package app.core;

import java.util.List;

/**
 * Persistence operations take Challenge entries, not Appointment objects.
 */
public interface AppointmentStore {
    void saveAll(List<Challenge> appointments);

    void save(Challenge appointment);

    void delete(Challenge item);

    void update(Challenge a);

    void deleteAll(final List<Challenge> dataset);

    void insert(Challenge item);

}
