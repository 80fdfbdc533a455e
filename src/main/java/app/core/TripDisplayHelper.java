/*
 * Connects the current vehicle's stored trip display values, kept as ProValue records through
 * ProValueDao, with the views that show a single trip. The public list and update methods get the
 * vehicle from ActiveVehicleManager.ensureCurrentVehicle, then read records or change them, and
 * every change is saved with updateAndNotify. For one trip, buildTripItem checks that the value is
 * available, picks an Attachment subclass by value kind, and fills in its text from TripFormatter.
 */
package app.core;

import android.app.Activity;
import android.util.Pair;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.ui.trips.provalues.TripProValue;

import java.util.List;

public class TripDisplayHelper {
    /**
     * The position given to a value when addTripEntry unlocks it. Nothing here reassigns it.
     */
    private static int defaultState = 3;

    /**
     * Returns the types in the order getValueTypesForTrip gives them. getCurrentCarTrips is the
     * variant that asks the DAO for a sorted list.
     */
    public static List<TripProValue> getCarTrips() {
        return getTripsForCar(ActiveVehicleManager.ensureCurrentVehicle());
    }

    /**
     * Moves every trip value of the current vehicle one position lower. A value at position 3 goes
     * to 2.
     */
    public static void decrementCurrentCarEntries() {
        decrementEntriesForCar(ActiveVehicleManager.ensureCurrentVehicle());
    }

    /**
     * Used by the enable toggle and by reorderTrips, which deactivates values that were dropped
     * from the list.
     */
    public static void setEntryActive(ProValue entry, boolean state) {
        entry.setActivated(state);
        ProValueDao.getInstance().updateAndNotify(entry);
    }

    private static void addTripEntry(Vehicle vehicle, TripProValue tripEntry) {
        ProValueDao proValueDao = ProValueDao.getInstance();
        // A stored record for this vehicle and type must already exist, because the result is used
        // with no null check.
        ProValue proValue = proValueDao.findValue(vehicle.getId(), tripEntry);
        proValue.setUnlocked(true);
        // Every newly added value is placed at defaultState, position 3, whatever positions the
        // other values hold.
        proValue.setPosition(defaultState);
        proValueDao.updateAndNotify(proValue);
    }

    public static List<TripProValue> getCurrentCarTrips() {
        ProValueDao proValueDao = ProValueDao.getInstance();
        return proValueDao.getSortedValueTypesForTrip(ActiveVehicleManager.ensureCurrentVehicle().getId());
    }

    private static List<TripProValue> getTripsForCar(Vehicle vehicle) {
        return ProValueDao.getInstance().getValueTypesForTrip(vehicle.getId());
    }

    public static void setTripValueEnabled(TripProValue entry, boolean state) {
        setTripValueEnabledForCar(ActiveVehicleManager.ensureCurrentVehicle(), entry, state);
    }

    private static void setTripValueEnabledForCar(Vehicle vehicle, TripProValue entry, boolean state) {
        setEntryActive(ProValueDao.getInstance().findValue(vehicle.getId(), entry), state);
    }

    /**
     * Writes each value's index in the given list as its order and deactivates every stored value
     * of the vehicle whose type is not in the list. Example: for [SPEED_MAX, DISTANCE], SPEED_MAX
     * gets order 0, DISTANCE gets 1, and all other values are set inactive. This changes order,
     * not position.
     */
    public static void reorderTrips(List<TripProValue> trips) {
        List<? extends ProValue> values = ProValueDao.getInstance().loadProValues(ActiveVehicleManager.ensureCurrentVehicle().getId());
        for (ProValue proValue : values) {
            boolean existing = false;

            for (TripProValue trip : trips) {
                // An identity check is enough because TripProValue is an enum.
                if (trip == proValue.getType()) {
                    existing = true;
                    // indexOf returns the first match, so a type listed twice takes its first
                    // index.
                    proValue.setOrder(trips.indexOf(trip));
                    ProValueDao.getInstance().updateAndNotify(proValue);
                    break;
                }
            }

            // Values no longer in the list get deactivated
            if (!existing) {
                setEntryActive(proValue, false);
            }
        }
    }

    private static void decrementEntriesForCar(Vehicle vehicle) {
        List<ProValue> proValues = ProValueDao.getInstance().getProValuesForTrip(vehicle.getId());
        for (ProValue proValue : proValues) {
            proValue.setPosition(proValue.getPosition() - 1);
            ProValueDao.getInstance().updateAndNotify(proValue);
        }
    }

    public static void addTripValue(TripProValue proValue) {
        addTripEntry(ActiveVehicleManager.ensureCurrentVehicle(), proValue);
    }

    /**
     * Chooses a TripFormatter method by the item's value kind and stores the result as the item's
     * text. Kinds not listed leave the text unchanged.
     */
    public static void fillTripValueText(Attachment item) {
        String text = null;
        Trip trip = item.getTrip();
        switch (item.getValueKind()) {
            case DISTANCE:
                text = TripFormatter.formatDistance(trip);
                break;
            case DURATION:
                Pair<String, String> data = TripFormatter.buildDateDurationPair(trip);
                // With no date/duration pair, the method returns before setText, so the item keeps
                // the text it already had.
                if (data == null) {
                    return;
                }

                // Only the first string of the pair is shown.
                text = data.first;
                break;
            case SPEED_MAX:
                text = TripFormatter.formatMaxSpeed(trip);
                break;
            case SPEED_AVG:
                text = TripFormatter.formatAverageSpeed(trip);
                break;
            case FUEL_COSTS:
                text = TripFormatter.formatFuelCosts(trip);
                break;
            case KIND_OF_TRIP:
                // The label is resolved with the application instance as its context.
                text = trip.getTripType().getLabel(AvaCarApp.getInstance());
                break;
            case ODO_START:
                text = TripFormatter.formatOdometerStart(trip);
                break;
            case ODO_END:
                text = TripFormatter.formatOdometerEnd(trip);
                break;
            case TEMP_OIL:
                text = TripFormatter.formatOilTemperature(trip);
                break;
            case BOOST_SPEED:
                text = TripFormatter.formatBoostSpeed(trip);
                break;
            case BOOST_PRESSURE:
                text = TripFormatter.formatBoostPressure(trip);
                break;
            case TEMP_INTAKE:
                text = TripFormatter.formatIntakeTemperature(trip);
                break;
            case TEMP_EXHAUST:
                text = TripFormatter.formatExhaustTemperature(trip);
                break;
            case THROTTLE_POS:
                text = TripFormatter.formatThrottlePosition(trip);
                break;
            case TEMP_COOLING:
                text = TripFormatter.formatCoolantTemperature(trip);
                break;
            default:
                return;
        }

        item.setText(text);
    }

    /**
     * This returns true for every kind, so isAvailable decides alone whether buildTripItem makes
     * an item.
     */
    public static boolean isTripValueSupported(TripProValue proValue) {
        return true;
    }

    private static Attachment createTripItem(Activity activity, Trip trip, TripProValue proValue) {
        Attachment item = null;
        // Both odometer kinds share OdometerItem. Every kind not named falls back to
        // InfoTileWithImage.
        switch (proValue) {
            case KIND_OF_TRIP:
                item = new TripKindItem(activity, trip, proValue);
                break;
            case ODO_START:
            case ODO_END:
                item = new OdometerItem(activity, trip, proValue);
                break;
            case FUEL_COSTS:
                item = new TripFuelCostView(activity, trip, proValue);
                break;
            default:
                item = new InfoTileWithImage(activity, trip, proValue);
        }

        return item;
    }

    /**
     * Whether the trip holds the value (TripFilter). The coolant average is first written to the
     * trip from its measurements, so the trip is changed even when false is returned.
     */
    public static boolean isAvailable(Trip trip, TripProValue proValue) {
        if (proValue.equals(TripProValue.TEMP_COOLING)) {
            Double coolantAverage = SmoothDriveMeasurementDao.getInstance().getAverageCoolant(trip);
            // When the DAO gives null, the trip keeps the coolant value it already had before
            // TripFilter checks it.
            if (coolantAverage != null) {
                trip.setTripCoolantTemperatureAvg(coolantAverage);
            }
        }

        return TripFilter.isAvailable(trip, proValue);
    }

    /**
     * Returns null for values the trip does not hold. Otherwise it returns a new item whose text
     * is already filled in.
     */
    public static Attachment buildTripItem(Activity activity, Trip trip, TripProValue proValue) {
        if (!isTripValueSupported(proValue)) {
            return null;
        }

        // The coolant average is written to the trip by the support check, so the trip is
        // changed even when null is returned.
        if (!isAvailable(trip, proValue)) {
            return null;
        }

        // Availability is checked first, so no view is built for a value that would be missing.
        Attachment item = createTripItem(activity, trip, proValue);
        if (item != null) {
            // The text is filled after the item is built, because fillTripValueText reads the kind
            // and the trip from the item.
            TripDisplayHelper.fillTripValueText(item);
            return item;
        }

        return null;
    }
}
