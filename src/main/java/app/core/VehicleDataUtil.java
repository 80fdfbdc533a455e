/*
 * Static helpers for vehicle data: null-safe id reads, single-row database loads, conversion
 * between Warning rows and UrlDataElement values, and JSON mapping of AdditionalInfo. Four of the
 * five loaders fall back to a new empty object so callers get a non-null result. The id helpers
 * give -1 for a null argument.
 */
package app.core;

import de.daldazo.avacar.model.car.Tire;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.daldazo.avacar.model.car.CarRequest;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class VehicleDataUtil {
    private static final String TAG = "mm";


    public static long idOrNegative(Vehicle vehicle) {
        return vehicle != null ? vehicle.getId() : -1L;
    }

    public static long idOrNegative(Tire tire) {
        return tire != null ? tire.getId() : -1L;
    }

    public static long idOrNegative(ContractWarranty contractWarranty) {
        return contractWarranty != null ? contractWarranty.getId() : -1L;
    }

    public static long idOrNegative(CarRequest vehicle) {
        return vehicle != null ? vehicle.getId() : -1L;
    }

    public static long idOrNegative(CarCardData cardData) {
        return cardData != null ? cardData.getId() : -1L;
    }

    public static long idOrNegative(Trip trip) {
        return trip != null ? trip.getId() : -1L;
    }


    public static CarRequest loadVehicle(long vehicleId) {
        final CarRequest vehicle = AvaCarDatabase.getInstance().getUserDao().findById(vehicleId);
        return vehicle != null ? vehicle : new CarRequest();
    }

    /**
     * Unlike the loaders around it, this one passes the DAO result through with no empty-object
     * fallback.
     */
    public static Vehicle loadCar(long carId) {
        return AvaCarDatabase.getInstance().getNotificationDao().findById(carId);
    }

    public static ContractWarranty loadLinkOrNew(long carId) {
        final ContractWarranty contractWarranty = AvaCarDatabase.getInstance().getDealerDao().getById(carId);
        return contractWarranty != null ? contractWarranty : new ContractWarranty();
    }

    public static ContractMaintenance loadItemOrNew(long itemId) {
        final ContractMaintenance maintenance = AvaCarDatabase.getInstance().getServiceDao().getItemById(itemId);
        return maintenance != null ? maintenance : new ContractMaintenance();
    }

    public static CarCardData loadOrCreateRecord(long recordId) {
        final CarCardData cardData = AvaCarDatabase.getInstance().getVehicleDao().findById(recordId);
        return cardData != null ? cardData : new CarCardData();
    }


    /**
     * Copies rank, sort order and value into the element's first three constructor arguments, with
     * the rest fixed, and the warning's name becomes the element url.
     */
    public static UrlDataElement toWarningLink(Warning warning) {
        final UrlDataElement link =
                new UrlDataElement(warning.getRank(), warning.getSortOrder(), warning.getValue(), 1, 0, null);
        link.setElementUrl(warning.getName());
        return link;
    }

    /**
     * Keeps the input order; the list must not be null, since the loop would throw.
     */
    public static List<UrlDataElement> toWarningLinks(List<Warning> warnings) {
        final List<UrlDataElement> warningLinks = new ArrayList<>();
        for (Warning warning : warnings) {
            warningLinks.add(toWarningLink(warning));
        }
        return warningLinks;
    }

    /**
     * The value is chosen by element type: 0 or 7 read a double, and 1 maps a boolean to 1 or 0.
     * Any other type, or an element without a value, leaves it null and writes a debug log. The
     * warning is set true only for exactly 1.0; for example, a double 0.5, a false boolean or no
     * value all give false.
     */
    public static Warning createWarning(UrlDataElement warningElement, Vehicle vehicle, long lastUpdate) {
        final int dashboardVersion = UrlTranslationCache.getInstance().getUrlId("Dashboardindicators");

        Double value = null;
        if (warningElement.hasValue() && (warningElement.getType() == 0 || warningElement.getType() == 7)) {
            value = warningElement.getDoubleValue();
        } else if (warningElement.hasValue() && warningElement.getType() == 1) {
            value = warningElement.getBooleanValue() ? 1D : 0D;
        } else {
            VwcLogger.debug(TAG, "No data for url: " + warningElement.getFullUrl());
        }

        final Warning warning = new Warning();
        warning.setSortOrder(warningElement.getUrl());
        // Rank is the url id of "Dashboardindicators"; the element's own url id goes to sortOrder.
        warning.setRank(dashboardVersion);
        warning.setName(warningElement.getElementUrl());
        warning.setAction(vehicle);
        warning.setValue(value != null && value == 1D);
        warning.setLastUpdate(lastUpdate);

        return warning;
    }


    private static Gson createGson() {
        final GsonBuilder builder = new GsonBuilder();

        builder.excludeFieldsWithoutExposeAnnotation();
        // Called without modifiers, it clears Gson's default skipping of static and transient
        // fields, so the Expose annotation is the only filter.
        builder.excludeFieldsWithModifiers();

        return builder.create();
    }

    /**
     * Builds a new Gson per call; a null string parses to null.
     */
    public static InsuranceRequest.AdditionalInfo parseSettings(String additionalInfo) {
        final Gson gson = createGson();
        return gson.fromJson(additionalInfo, InsuranceRequest.AdditionalInfo.class);
    }

    public static String serializeSettings(InsuranceRequest.AdditionalInfo additionalInfo) {
        final Gson gson = createGson();
        return gson.toJson(additionalInfo);
    }

}
