package app.core;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides converter functions based on {@link AvaCarDatabase} data.
 */
public class VehicleConverter {
	private static final String TAG = "s9ifdGSb23";

	public static long idOf(final Vehicle profile) { return profile.getId(); }

	/**
	 * A trip is identified by its timestamp rather than by a separate id.
	 */
	public static long idOf(final Trip trip) { return trip.getTimestamp(); }

	/**
	 * Find vehicle model by id
	 *
	 * @param id id
	 * @return vehicle model
	 */
	public static Vehicle findVehicle(long id) {
		return AvaCarDatabase.requireInstance().getNotificationDao().findById(id);
	}

	/**
	 * Find driving summary model by id
	 *
	 * @param id id
	 * @return driving summary model
	 */
	public static StoredEntry findSummary(long id) {
		// The summary is the maintenance contract row of that id, read in the entry's fields.
		ContractMaintenance contract = AvaCarDatabase.requireInstance().getServiceDao().getItemById(id);
		if (contract == null) return null;
		StoredEntry entry = new StoredEntry();
		entry.setTimestamp(contract.getId());
		entry.setServerId(contract.getAppliedFor());
		entry.setName(contract.getMonthlyFee());
		entry.setPosition((int) contract.getContractPeriod());
		entry.setPageCount((int) contract.getMileageYear());
		return entry;
	}

	/**
	 * A null entry yields -1 instead of throwing.
	 */
	public static long idOf(final StoredEntry entry) { return entry != null ? entry.getTimestamp() : -1; }

	/**
	 * Find data record by id
	 *
	 * @param id id
	 * @return data record
	 */
	public static DataRecord findIndicator(long id) {
		return AbstractDao.getInstance().getById(id);
	}

	/**
	 * A null record yields -1 instead of throwing.
	 */
	public static long idOf(final DataRecord record) { return record != null ? record.getTimestamp() : -1; }

	/**
	 * Keeps the input order; an empty list gives an empty result.
	 */
	public static List<UrlDataElement> toIndicators(final List<VehicleStatus> list) {
		List<UrlDataElement> result = new ArrayList<>();
		for (VehicleStatus status : list) {
			result.add(toIndicator(status));
		}
		return result;
	}

	public static UrlDataElement toIndicator(final VehicleStatus status) {
		int signalStrength = status.getSignalStrength();
		int index = status.getIndex();
		Boolean enabled = status.isEnabled();
		UrlDataElement signalValue = new UrlDataElement(signalStrength, index, enabled, 1, 0, null);
		signalValue.setElementUrl(status.getName());
		return signalValue;
	}

	/**
	 * Create a new data record and populate it with data from the passed in parameter.
	 *
	 * @param sv       the sensor value
	 * @param vehicle  the corresponding vehicle
	 * @param recordAt the time the record was read out
	 * @return a single data record parsed and prepared from the input sensor value
	 */
	public static VehicleStatus buildRecord(final UrlDataElement sv, final Vehicle vehicle, final long recordAt) {
		// The status's signal-strength field receives this URL id, not a strength reading.
		int type = UrlTranslationCache.getInstance().getUrlId("Dashboardindicators");
		Double value = null;
		// Types 0 and 7 carry a number and type 1 a boolean mapped to 1.0 or 0.0. Any other type,
		// or no value, leaves value null and is only logged.
		if (sv.hasValue() && (sv.getType() == 0 || sv.getType() == 7)) {
			value = sv.getDoubleValue();
		} else if (sv.hasValue() && sv.getType() == 1) {
			value = sv.getBooleanValue() ? 1D : 0D;
		} else {
			AppLog.error(TAG, "No data for url: " + sv.getFullUrl());
		}

		final VehicleStatus status = new VehicleStatus();
		status.setPageCount(sv.getUrl());
		status.setSignalStrength(type);
		status.setName(sv.getElementUrl());
		status.setDetail(vehicle);
		// Enabled only when the value is exactly 1.0, so a true boolean or a numeric 1 both count.
		// Null or any other number gives false.
		status.setEnabled(value != null && value == 1.0D);
		status.setTimestamp(recordAt);
		return status;
	}
}
