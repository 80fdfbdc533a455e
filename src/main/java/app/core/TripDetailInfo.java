package app.core;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.ui.trips.provalues.TripProValue;

/**
 * One tile of the trip detail overlay: the TripProValue name as key, its title, the text shown,
 * the raw value behind it and an optional description.
 */
public class TripDetailInfo {
    private final String key;
    private final String title;
    private String text;
    private String value;
    private String description;

    public TripDetailInfo(String key, String title, String text, String value) {
        this.key = key;
        this.title = title;
        this.text = text;
        this.value = value;
    }

    /**
     * The tile for the given value of the trip. Without a trip every text is empty; fuel costs
     * keep the computed cost as value, which is "0.0" when none could be computed; the address
     * tiles keep the stored address (empty without one).
     */
    public static TripDetailInfo forTrip(TripProValue proValue, Trip trip) {
        String title = proValue.getTitleRes() > 0 ? AvaCarApp.getInstance().getString(proValue.getTitleRes()) : "";
        if (trip == null) {
            return new TripDetailInfo(proValue.name(), title, "", "");
        }
        String text;
        String value = "";
        switch (proValue) {
            case KIND_OF_TRIP: text = trip.getTripType().getLabel(AvaCarApp.getInstance()); break;
            case START_ADDRESS: text = trip.getStartLocation(); value = text == null ? "" : text; break;
            case END_ADDRESS: text = trip.getEndPoint(); value = text == null ? "" : text; break;
            case START_TIME: text = DateUtils.formatTimeOfDay(trip.getStartTime()); break;
            case END_TIME: text = DateUtils.formatTimeOfDay(trip.getEndTime()); break;
            case ODO_START: text = UnitFormatter.distanceText(trip.getAdjustedStart()); break;
            case ODO_END: text = UnitFormatter.distanceText(trip.getEndOdometer()); break;
            case SPEED_AVG: text = TripFormatter.formatAverageSpeed(trip); break;
            case SPEED_MAX: text = TripFormatter.formatMaxSpeed(trip); break;
            case TRIP_NOTES: text = trip.getEndLocation(); break; // the trip notes (purpose), as the notes screens keep them
            case TEMP_OIL: text = TripFormatter.formatOilTemperature(trip); break;
            case BOOST_SPEED: text = TripFormatter.formatBoostSpeed(trip); break;
            case BOOST_PRESSURE: text = TripFormatter.formatBoostPressure(trip); break;
            case TEMP_INTAKE: text = TripFormatter.formatIntakeTemperature(trip); break;
            case TEMP_EXHAUST: text = TripFormatter.formatExhaustTemperature(trip); break;
            case THROTTLE_POS: text = TripFormatter.formatThrottlePosition(trip); break;
            case TEMP_COOLING: text = TripFormatter.formatCoolantTemperature(trip); break;
            case FUEL_COSTS:
                value = String.valueOf(TripCostCalculator.calculateTripCost(trip));
                text = UnitFormatter.formatTwoDecimals(TripCostCalculator.calculateTripCost(trip));
                break;
            default: text = "";
        }
        return new TripDetailInfo(proValue.name(), title, text == null ? "" : text, value);
    }

    public String getKey() { return key; }
    public String getTitle() { return title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getValue() { return value; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
