/*
 * Declares an abstract data-access type for tire records in the "tires" table, extending
 * TimestampHolderDao; getInstance obtains the implementation from AvaCarDatabase.getCarDao(). Its
 * helpers resolve tires for the vehicle profile that CarProfileManager reports as current.
 * logTires sends one listener notification per tire of a vehicle.
 */
package app.core;

import de.daldazo.avacar.model.car.Tire;

import de.daldazo.avacar.model.car.Vehicle;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

public abstract class TireRepository extends TimestampHolderDao<Tire> {
    public abstract List<Tire> getAll();

    public abstract Tire findById(long j);

    @Override
    public abstract long computeTimestamp(long sessionId);

    public abstract List<Tire> query(Vehicle vehicle);

    public abstract void deleteAll();

    public abstract void sync();

    public static TireRepository getInstance() {
        return AvaCarDatabase.requireInstance().getCarDao();
    }

    @Override
    protected String getTableName() {
        return "tires";
    }

    @Override
    protected boolean hasDuration() {
        // Tells TimestampHolderDao that tire records carry a duration.
        return true;
    }

    public List<Tire> getForCurrentSession() {
        return query(CarProfileManager.getInstance().getCurrentProfile());
    }

    /**
     * Returns the first tire whose type equals the current profile's tire type, or null when none
     * matches.
     */
    public Tire getCurrent() {
        Vehicle currentProfile = CarProfileManager.getInstance().getCurrentProfile();
        for (Tire tire : query(currentProfile)) {
            if (tire.getTireType() == currentProfile.getTireType()) {
                return tire;
            }
        }
        return null;
    }

    public void logTires(Vehicle vehicle) {
        for (Tire tire : query(vehicle)) {
            // The message has the form "tires/<timestamp>/<interval>", with one message for each
            // tire returned by query.
            notifyListeners(getTableName() + "/" + tire.getTimestamp() + "/" + tire.getInterval());
        }
    }
}
