/*
 * Data access for vehicle warnings, obtained as the app database's settings DAO. Abstract queries
 * load warnings, either at once or as LiveData. observeWarnings and findWarning then set each
 * loaded warning's indicator from its name through WarningFactory. addOrUpdateUDSVehicleData turns
 * each element of a timestamped data object into a warning. It updates the row when queryWarnings
 * already finds one for the warning's sort order and vehicle, and inserts it otherwise.
 */
package app.core;

import androidx.lifecycle.Transformations;

import androidx.lifecycle.LiveData;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

public abstract class WarningRepository extends BaseDao<Warning> {
    private static final String TAG = "li1";

    public static WarningRepository getInstance() {
        return AvaCarDatabase.getInstance().getSettingsDao();
    }

    /**
     * 指定车辆的报警数据表 LiveData 对象。
     */
    public abstract LiveData<List<Warning>> getWarningsLive(Vehicle vehicle);

    /**
     * Changes the warnings in place and returns the same list, not a copy.
     */
    private static List<Warning> annotateWarnings(List<Warning> warnings) {
        for (Warning warning : warnings) {
            warning.setIndicator(WarningFactory.indicatorFor(warning.getName()));
        }
        return warnings;
    }

    public LiveData<List<Warning>> observeWarnings(Vehicle vehicle) {
        // Transformations.map runs annotateWarnings again on every new list that getWarningsLive
        // emits, so observers only see warnings whose indicators are set.
        return Transformations.map(getWarningsLive(vehicle), WarningRepository::annotateWarnings);
    }

    /**
     * 指定车辆的所有报警器数据表。
     */
    public abstract List<Warning> getWarnings(Vehicle vehicle);

    /**
     * Retrieves all dashboard warnings.
     */
    public List<Warning> getDashboardWarnings(Vehicle vehicle) {
        // The type filter is the int url id of "Dashboardindicators" (UrlTranslationCache).
        return getWarningsByType(vehicle, UrlTranslationCache.getInstance().getUrlId("Dashboardindicators"));
    }

    protected abstract List<Warning> getWarningsByType(Vehicle vehicle, int type);

    public abstract int countWarnings(Vehicle vehicle);

    public abstract List<Warning> queryWarnings(int type, long vehicleId);

    /**
     * True when queryWarnings returns at least one row for this type and vehicle.
     */
    public boolean hasWarning(int type, long vehicleId) {
        return !queryWarnings(type, vehicleId).isEmpty();
    }

    protected abstract int insertWarningRow(double value, long actionId, String name, int rank, int sortOrder, long lastUpdate);

    public int updateWarningRow(Warning warning) {
        // The boolean value goes into the numeric value parameter as 1 for true or 0 for false.
        return insertWarningRow(warning.getValue() ? 1 : 0, warning.getAction().getId(), warning.getName(), warning.getRank(), warning.getSortOrder(), warning.getLastUpdate());
    }

    public long addOrUpdateUDSVehicleData(TimestampedDataObject udsVehicleData, Vehicle vehicle) {
        VwcLogger.debug(TAG, "addOrUpdateUDSVehicleData for " + udsVehicleData.getUrlAsString());
        // Stays -1 when there are no elements or every element is skipped. Otherwise it holds the
        // result of the last element's update or insert only.
        long result = -1;
        for (UrlDataElement urlDataElement : udsVehicleData.getWrappedElements()) {
            // The bare "Dashboardindicators_" element is skipped and produces no warning.
            if (urlDataElement.getFullUrl().equals("Dashboardindicators_")) {
                continue;
            }
            Warning warning = VehicleDataUtil.createWarning(urlDataElement, vehicle, udsVehicleData.getTimestamp().getTime());
            // The warning's sort order is passed as the type, so a row counts as existing when one
            // matches that sort order and vehicle id.
            if (hasWarning(warning.getSortOrder(), vehicle.getId())) {
                result = updateWarningRow(warning);
            } else {
                result = insertReporting(warning);
            }
        }
        return result;
    }

    @Override
    protected boolean usesVersioning() {
        return true;
    }

    @Override
    protected String getPathPrefix() {
        return "uds_vehicle_data";
    }

    public abstract void refresh();

    public abstract void deleteAll();

    public abstract Warning getWarningById(long warningId);

    public Warning findWarning(Long vehicleId, String urlDataProperty) {
        Warning warning = queryWarningByKey(vehicleId, urlDataProperty);

        // Requires queryWarningByKey to return a warning, because its indicator is set at once
        // from its name, as observeWarnings does.
        warning.setIndicator(WarningFactory.indicatorFor(warning.getName()));

        return warning;
    }

    public abstract Warning queryWarningByKey(Long vehicleId, String warningKey);
}
