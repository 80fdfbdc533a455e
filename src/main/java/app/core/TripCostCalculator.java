package app.core;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.Date;
import java.util.List;

/**
 * Calculates trip costs.
 */
public class TripCostCalculator {

    private static final String TAG = "pm1";


    /**
     * Calculates the average consumption for the recent trips.
     *
     * @param rt Model object representing the recent trip
     * @return the average fuel consumption of up to 10 recent trips, 0 if none is available
     */
    public static double averageRecentConsumption(Trip rt) {

        // Averages the getAvgSpeed values of up to 10 trips that precede the given trip's end
        // time.
        double sumAverages = 0.0;
        int count = 0;
        int tripsToConsider = 10;

        Vehicle vehicle = AvaCarDatabase.getInstance().getRegionDao().findVehicleById(rt.getVehicleId());
        List<Trip> trips = AvaCarDatabase.getInstance().getAssetDao().getInactiveTrips(vehicle, rt.getEndTime());

        // A list shorter than 10 throws IndexOutOfBoundsException at its end, which is caught to
        // stop the loop early.
        try {
            for (int i = 0; i < tripsToConsider; i++) {
                Trip trip = trips.get(i);
                double avg = trip.getAvgSpeed();
                // Written as a negation so that NaN is skipped as well as negative values.
                if (!(avg >= 0.0)) {
                    continue;
                }

                sumAverages += avg;
                count++;
            }

        } catch (IndexOutOfBoundsException e) {
            //ignore, might happen in that case just abort taking averages
        }

        //return value or 0 - default
        return (count == 0 || sumAverages == 0.0) ? 0.0 : sumAverages / count;
    }


    /**
     * Checks if there is a refueling pair for a given trip
     *
     * @param rt Model object representing the recent trip
     * @return true if the refuel before the trip and the one before it form a valid pair
     */
    private static boolean hasRefuelPair(Trip rt) {
        Vehicle vehicle = AvaCarDatabase.getInstance().getRegionDao().findVehicleById(rt.getVehicleId());
        // The arrival refuel is the one found for the trip start, and the departure refuel is the
        // one found for the arrival refuel's time.
        RefuellingStop arrivalRefuel = AvaCarDatabase.getInstance().getPreferenceDao().getLastBefore(vehicle, rt.getStartTime());

        if (arrivalRefuel != null) {

            RefuellingStop departureRefuel = AvaCarDatabase.getInstance().getPreferenceDao().getLastBefore(vehicle, arrivalRefuel.getTimestamp());
            if (departureRefuel != null) {
                return isValidRefuelPair(departureRefuel, arrivalRefuel);
            }
        }
        return false;

    }


    /**
     * Calculate the average consumption between two refueling events for the given recent trip
     *
     * @param rt Model object representing the recent trip
     * @return the average fuel consumption between the refuels before this trip, 0 if none is available
     */

    public static double averageRefuelConsumption(Trip rt) {
        int count = 0;
        double lastRefuel = -1.0;
        double sum = 0.0;

        // Pairs consecutive qualifying refuels in the order getAll returns them. The first
        // qualifying refuel only seeds lastRefuel.
        for (RefuellingStop refuel : AvaCarDatabase.getInstance().getPreferenceDao().getAll()) {
            if (rt.getVehicleId() != refuel.getVehicleId())
                continue;

            // is refuel before trip
            if (new Date(refuel.getTimestamp()).after(new Date(rt.getStartTime())))
                continue;

            // just take refuels with sane values.
            if (refuel.getDrivenKilometer() <= 0.0)
                continue;

            if (refuel.getCurrentFuelState() <= 0 || refuel.getAddedLiter() <= 0) {
                continue;
            }

            // The -1 sentinel cannot collide with a real level, because lastRefuel is only set
            // from fuel levels above 0.
            if (lastRefuel != -1) {
                count++;
                // Example: previous level 20, added 40, current level 50 gives 10 consumed. Over a
                // distance of 200, that is 5 per 100.
                double consumed = lastRefuel + refuel.getAddedLiter() - refuel.getCurrentFuelState();
                double avgConsumption = consumed / refuel.getDrivenKilometer() * 100.0;
                sum += avgConsumption;
            }

            lastRefuel = refuel.getCurrentFuelState();
        }
        return count ==0 ? 0.0 : sum / count;
    }


    /**
     * Checks if the given refuel pair is valid for the fuel consumption calculation
     *
     * @param departureRefuel the earlier refuel
     * @param arrivalRefuel the later refuel
     * @return true if both refuels contain the data needed for the calculation
     */
    public static boolean isValidRefuelPair(RefuellingStop departureRefuel,RefuellingStop arrivalRefuel) {
        if (departureRefuel == null || arrivalRefuel == null) {
            return false;
        }

        // Payment is needed on both sides for pricing, while distance and fuel level are needed
        // only on the arrival side.
        return  departureRefuel.getAddedLiter()  > 0.0 &&
                departureRefuel.getPayment()      > 0.0 &&
                arrivalRefuel.getAddedLiter()    > 0.0 &&
                arrivalRefuel.getDrivenKilometer()       > 0.0 &&
                arrivalRefuel.getCurrentFuelState()      > 0.0 &&
                arrivalRefuel.getPayment()        > 0.0;
    }


    /**
     * Checks if the given refuel data is suitable for the trip
     *
     * @param refuel the refuel to check
     * @return True if refuel contains cost and consumption data
     */
    public static boolean isValidRefuelStop(RefuellingStop refuel) {
        if (refuel == null) {
            VwcLogger.debug(TAG, "Refuel stop was null, cant calculate trip costs.");
            return false;
        }

        VwcLogger.debug(TAG, "Added Liter: " + refuel.getAddedLiter() + ", Payment: " + refuel.getPayment());

        // The float literals are widened for the comparison, so both values must be strictly
        // positive.
        return (refuel.getAddedLiter() > 0.0f) && (refuel.getPayment() > 0.0f);
    }



    /**
     * Calculates the estimated costs for a trip
     *
     * @param rt Model object representing the trip
     * @return The calculated trip cost
     */
    public static double calculateTripCost(Trip rt) {
        // Without a refuel that has positive liters and payment before the trip start, no cost is
        // estimated.
        if (!hasValidRefuel(rt)) {
            return 0.0;
        }

        // get the average recent consumption by using the last 10 recent trips
        double avgFuelConsumption = averageRecentConsumption(rt);

        // Recent trip doesn't have trips, but we might be able to use the refueling period instead
        if (avgFuelConsumption == 0.0 && hasRefuelPair(rt)) {
            avgFuelConsumption = averageRefuelConsumption(rt);
        }

        if (avgFuelConsumption > 0) {

            // get the refuel
            Vehicle vehicle = AvaCarDatabase.getInstance().getRegionDao().findVehicleById(rt.getVehicleId());
            // This is the same lookup hasValidRefuel checked, which required positive added liters
            // and payment, so the division below has a nonzero divisor.
            RefuellingStop rs = AvaCarDatabase.getInstance().getPreferenceDao().getLastBefore(vehicle, rt.getStartTime());

            double avgPricePerL = rs.getPayment() / rs.getAddedLiter();
            // Example: 6 per 100 over a distance of 250 gives 15 L. A payment of 70 for 50 L gives
            // 1.4 per L, for a cost of 21.
            double estimatedConsumptionInL = avgFuelConsumption * (rt.getDistance()/100);
            return estimatedConsumptionInL * avgPricePerL;
        }

        // Reached only when the average is not positive, and that value is returned as it is.
        return avgFuelConsumption;
    }


    /**
     * A null trip yields false through isValidRefuelStop(null), which also logs.
     */
    public static boolean hasValidRefuel(Trip rt) {
        RefuellingStop refuel = null;

        if (rt != null) {
            // get the refuel
            Vehicle vehicle = AvaCarDatabase.getInstance().getRegionDao().findVehicleById(rt.getVehicleId());
            refuel = AvaCarDatabase.getInstance().getPreferenceDao().getLastBefore(vehicle, rt.getStartTime());
        }
        return isValidRefuelStop(refuel);
    }

}
