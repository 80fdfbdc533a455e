/*
 * Room-style DAO for AutomaticServiceLead rows keyed by vehicle. It adds convenience aliases over
 * the type lookup and the list lookup, and obtains its instance from the database singleton.
 */
package app.core;

import androidx.lifecycle.LiveData;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

/**
 * Data access object for {@link AutomaticServiceLead} objects.
 */
public abstract class AutomaticServiceLeadDao extends BaseDao<AutomaticServiceLead> {

    @Override
    protected String getPathPrefix() {
        // Supplies BaseDao's path prefix hook with a fixed string.
        return "automatic_service_lead";
    }

    public abstract List<AutomaticServiceLead> loadLeads(Vehicle vehicle);

    public abstract LiveData<List<AutomaticServiceLead>> observeLeads(Vehicle vehicle);


    /**
     * Each alias below passes its own second argument into this method's deeplink parameter
     * unchanged.
     */
    public abstract AutomaticServiceLead findLeadByType(Vehicle vehicle, String deeplink);

    public abstract void deleteAll();

    public abstract List<AutomaticServiceLead> findLeads(Vehicle vehicle);

    // Callers' other names for the same lookups.
    public AutomaticServiceLead findLead(Vehicle vehicle, String name) { return findLeadByType(vehicle, name); }
    public AutomaticServiceLead getLead(Vehicle vehicle, String name) { return findLeadByType(vehicle, name); }
    public AutomaticServiceLead findByVehicleAndType(Vehicle vehicle, String name) { return findLeadByType(vehicle, name); }
    public List<AutomaticServiceLead> getLeadsFor(Vehicle vehicle) { return findLeads(vehicle); }



    /**
     * Returns the instance of this Dao.
     */
    public static AutomaticServiceLeadDao getInstance() {
        AvaCarDatabase db = AvaCarDatabase.getInstance();
        // This compiles only because getLanguageDao's return type is assignable to
        // AutomaticServiceLeadDao. Each call asks the database singleton again instead of caching
        // the result.
        return db.getLanguageDao();
    }
}
