package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import androidx.lifecycle.LiveData;
import de.daldazo.avacar.model.car.ServiceAppointment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Abstract DAO type that AvaCarDatabase hands out; its Room implementation is ServiceAppointmentDaoImpl.
 */
public abstract class AppointmentRepository extends BaseDao<ServiceAppointment> {
    public static AppointmentRepository getInstance() {
        return AvaCarDatabase.getInstance().getProfileDao();
    }

    public abstract int deleteAppointment(ServiceAppointment serviceAppointment);
    public abstract void resetServerIds();
    public abstract LiveData<List<ServiceAppointment>> observeAppointmentsFrom(long fromTimestamp, long vehicle);
    public abstract long insertAppointment(ServiceAppointment serviceAppointment);
    public abstract ServiceAppointment getAppointmentById(long id);
    public abstract void deleteAllAppointments();
    public abstract List<ServiceAppointment> getUnsyncedAppointments();
    public abstract List<ServiceAppointment> getAll();
    public abstract List<ServiceAppointment> getAppointmentsSince(long fromTimestamp, long vehicle);
    public abstract List<ServiceAppointment> getAppointmentsFrom(long fromTimestamp, long vehicle);
    public abstract LiveData<List<ServiceAppointment>> observeAppointmentsSince(long fromTimestamp, long vehicle);
    public abstract int updateAppointment(ServiceAppointment serviceAppointment);

    @Override
    protected String getPathPrefix() {
        return "service_appointment";
    }

    @Override
    protected long idOf(ServiceAppointment appointment) {
        return appointment.getId();
    }
    public abstract long[] insertAppointments(List<? extends ServiceAppointment> serviceAppointments);
    public abstract long getServerId(long localId);
    public abstract List<ServiceAppointment> getAppointmentsBetween(long toTimestamp, long vehicle);

    // Other names the callers use for the same operations.
    public ServiceAppointment findById(long id) { return getAppointmentById(id); }
    public long saveAppointment(ServiceAppointment appointment) { return insertReporting(appointment); }
    public long insert(ServiceAppointment appointment) { return insertAppointment(appointment); }
    public int update(ServiceAppointment appointment) { return updateAppointment(appointment); }
    public long[] insertRecords(List<? extends ServiceAppointment> appointments) { return insertAppointments(appointments); }
    public long getRevisionForId(long id) { return getServerId(id); }
    public int delete(ServiceAppointment appointment) { return deleteAppointment(appointment); }
    public List<ServiceAppointment> getAppointments(long fromTimestamp, long vehicle) { return getAppointmentsFrom(fromTimestamp, vehicle); }
    public LiveData<List<ServiceAppointment>> observeUpcoming(long fromTimestamp, long vehicle) { return observeAppointmentsFrom(fromTimestamp, vehicle); }
}
