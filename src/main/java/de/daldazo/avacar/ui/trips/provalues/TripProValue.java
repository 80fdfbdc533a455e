/*
 * Lists the values a trip screen can show, from odometer, time, cost and address entries to seven
 * engine readings grouped as pro values. Each constant holds icon and title slots, and pro
 * constants also hold a preview text, an example text and a points number; -1 in a slot means the
 * getter picks the resource at runtime or there is none. Static helpers build the fixed groups as
 * new lists, and isAvailableIn and getSupportedValues filter constants against the data keys a
 * vehicle reports. Constants pass between screens as a Parcelable ordinal and through Gson by
 * their serialized names.
 */
package de.daldazo.avacar.ui.trips.provalues;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.google.gson.annotations.SerializedName;

import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.core.ActiveVehicleManager;

/**
 * Declaration order matters: parcels store the ordinal, and getSupportedValues and
 * getDefaultInactive return constants in this order, so inserting or reordering constants changes
 * which constant an ordinal written earlier maps back to.
 */
public enum TripProValue implements Parcelable {
    /**
     * Gson writes the value name and, when reading, also accepts the constant's own name given in
     * alternate, so both JSON spellings give the same constant.
     */
    @SerializedName(alternate = { "ODO_START" }, value = "startKilometer")
    ODO_START(R.drawable.expertvalues_startkm, R.string.start_odometer_desc),

    @SerializedName(alternate = { "ODO_END" }, value = "endKilometer")
    ODO_END(R.drawable.expertvalues_endkm, R.string.end_odometer_desc),

    @SerializedName(alternate = { "DISTANCE" }, value = "distance")
    DISTANCE(-1, R.string.distance_desc),

    @SerializedName(alternate = { "DURATION" }, value = "duration")
    DURATION(R.drawable.expertvalues_duration, R.string.duration_complete),

    @SerializedName(alternate = { "SPEED_AVG" }, value = "averageSpeed")
    SPEED_AVG(R.drawable.expertvalues_averagespeed, R.string.trip_mean_speed),

    @SerializedName(alternate = { "SPEED_MAX" }, value = "maxSpeed")
    SPEED_MAX(R.drawable.expertvalues_maxspeed, R.string.trip_max_speed),

    /**
     * Both slots are -1, so getTitleRes and getIconRes choose title and icon by whether
     * ActiveVehicleManager reports the current vehicle ready.
     */
    @SerializedName(alternate = { "FUEL_COSTS" }, value = "fuelCost")
    FUEL_COSTS(-1, -1),

    @SerializedName(alternate = { "START_TIME" }, value = "startTime")
    START_TIME(-1, R.string.start_time),

    @SerializedName(alternate = { "END_TIME" }, value = "endTime")
    END_TIME(-1, R.string.end_time),

    @SerializedName(alternate = { "TRIP_NOTES" }, value = "tripNotes")
    TRIP_NOTES(-1, R.string.trip_detail_notes_desc),

    @SerializedName(alternate = { "START_ADDRESS" }, value = "startAddress")
    START_ADDRESS(-1, R.string.start_address_desc),

    @SerializedName(alternate = { "END_ADDRESS" }, value = "endAddress")
    END_ADDRESS(-1, R.string.end_address_desc),

    @SerializedName(alternate = { "KIND_OF_TRIP" }, value = "tripTyp")
    KIND_OF_TRIP(R.drawable.expertvalues_business, R.string.trip_type),

    //PRO Values:
    @SerializedName(alternate = { "TEMP_OIL" }, value = "OilTemperature_OilTemperature")
    TEMP_OIL(R.drawable.expertvalues_oiltemperature, R.string.provalues_oiltemp, R.string.provalues_preview_descr_avg, R.string.provalues_oiltemp_example, 800),
    /**
     * Pro constants use the five-argument constructor: icon, title, one of the avg, min/max or max
     * preview texts, example text and points, which range from 800 to 2000 here.
     */
    @SerializedName(alternate = { "BOOST_PRESSURE" }, value = "BoostPressure_BoostPressure")
    BOOST_PRESSURE(R.drawable.expertvalues_turbopressure, R.string.provalues_boostpressure, R.string.provalues_preview_descr_minmax, R.string.provalues_turboboost_example, 2000),
    @SerializedName(alternate = { "BOOST_SPEED" }, value = "BoostPressure_BoostSpeed")
    BOOST_SPEED(R.drawable.expertvalues_turbospeed, R.string.provalues_turbocharger, R.string.provalues_preview_descr_minmax, R.string.provalues_turbocharge_example, 2000),
    @SerializedName(alternate = { "TEMP_EXHAUST" }, value = "CatalystTemperature_Temperature1")
    TEMP_EXHAUST(R.drawable.expertvalues_exhaust, R.string.provalues_exhausttemp, R.string.provalues_preview_descr_max, R.string.provalues_exhausttemp_example, 1500),
    @SerializedName(alternate = { "TEMP_COOLING" }, value = "EngineCoolantTemperature_CoolantTemperature")
    TEMP_COOLING(R.drawable.expertvalues_coolingwater, R.string.provalues_coolanttemp, R.string.provalues_preview_descr_avg, R.string.provalues_coolanttemp_example, 800),
    @SerializedName(alternate = { "TEMP_INTAKE" }, value = "IntakeAir_Temperature")
    TEMP_INTAKE(R.drawable.expertvalues_suckintemperature, R.string.provalues_intakeairtemp, R.string.provalues_preview_descr_avg, R.string.provalues_intakeairtemp_example, 1200),
    @SerializedName(alternate = { "THROTTLE_POS" }, value = "ThrottlePosition_Absolute")
    THROTTLE_POS(R.drawable.expertvalues_damperflap, R.string.provalues_throttlepos, R.string.provalues_preview_descr_minmax, R.string.provalues_throttlepos_example, 2000);

    /**
     * Drawable resource id, or -1 when getIconRes resolves the drawable at runtime.
     */
    private final int icon;
    private final int title;
    /**
     * Preview text id for pro values; constants built with the two-argument constructor hold -1,
     * which getMinMaxAvgTextRes returns unchanged.
     */
    private final int minMaxAvgText;
    private final int exampleText;
    private final int points;

    TripProValue(int icon, int title)
    {
        // Non-pro constants get -1 for both texts and 0 points.
        this(icon, title, -1, -1, 0);
    }

    TripProValue(int icon, int title, int minMaxAvgText, int exampleText, int points) {
        this.icon = icon;
        this.title = title;
        this.points = points;
        this.minMaxAvgText = minMaxAvgText;
        this.exampleText = exampleText;
    }


    /**
     * Reverses writeToParcel by indexing values() with the stored ordinal; an int outside the
     * array throws ArrayIndexOutOfBoundsException.
     */
    public static final Creator<TripProValue> CREATOR = new Creator<TripProValue>() {
        @Override
        public TripProValue createFromParcel(Parcel parcel) {
            return TripProValue.values()[parcel.readInt()];
        }

        @Override
        public TripProValue[] newArray(int i) {
            return new TripProValue[i];
        }
    };

    /**
     * Returns a new mutable list of all seven pro constants. isAdvanced searches this list, so
     * membership here is what marks a constant as advanced and keeps it out of getDefaultInactive.
     */
    public static List<TripProValue> getAdvancedValues()
    {
        List<TripProValue> list = new ArrayList<>();

        list.add(TripProValue.TEMP_OIL);
        list.add(TripProValue.BOOST_SPEED);
        list.add(TripProValue.TEMP_EXHAUST);
        list.add(TripProValue.TEMP_COOLING);
        list.add(TripProValue.TEMP_INTAKE);
        list.add(TripProValue.THROTTLE_POS);
        list.add(TripProValue.BOOST_PRESSURE);

        return list;
    }

    /**
     * Keeps, in declaration order, each constant whose isAvailableIn accepts the keys. Non-pro
     * constants always pass, so keys ["Relative", "CoolantTemperature"] give all thirteen non-pro
     * constants plus TEMP_COOLING, while THROTTLE_POS is dropped because it also needs Absolute.
     */
    public static List<TripProValue> getSupportedValues(List<String> keys)
    {
        List<TripProValue> possibleValues = new LinkedList<>();

        for (TripProValue tripValue : TripProValue.values())
        {
            if(tripValue.isAvailableIn(keys))
            {
                possibleValues.add(tripValue);
            }
        }
        return possibleValues;
    }

    public static List<TripProValue> getBasicValues() {
        List<TripProValue> list = new ArrayList<>();

        list.add(TripProValue.ODO_START);
        list.add(TripProValue.ODO_END);
        list.add(TripProValue.FUEL_COSTS);
        list.add(TripProValue.START_TIME);
        list.add(TripProValue.END_TIME);
        list.add(TripProValue.TRIP_NOTES);

        return list;
    }

    public static List<TripProValue> getNoValues() {
        return new ArrayList<>();
    }

    /**
     * Eight constants, the six basic ones plus both speeds; getDefaultInactive and isBasicOverview
     * depend on this list, and each call builds it anew.
     */
    public static List<TripProValue> getOverviewValues() {
        List<TripProValue> list = new ArrayList<>();

        list.add(TripProValue.START_TIME);
        list.add(TripProValue.END_TIME);
        list.add(TripProValue.ODO_START);
        list.add(TripProValue.ODO_END);
        list.add(TripProValue.FUEL_COSTS);
        list.add(TripProValue.SPEED_AVG);
        list.add(TripProValue.SPEED_MAX);
        list.add(TripProValue.TRIP_NOTES);

        return list;
    }

    /**
     * The values that are neither in the default set (getOverviewValues) nor pro values.
     */
    public static List<TripProValue> getDefaultInactive() {
        List<TripProValue> list = new ArrayList<>();

        for (TripProValue tripValue : TripProValue.values()) {
            // Runs getOverviewValues for each constant; with the current groups the result is
            // DISTANCE, DURATION, START_ADDRESS, END_ADDRESS and KIND_OF_TRIP.
            if (!getOverviewValues().contains(tripValue) && !tripValue.isAdvanced()) {
                list.add(tripValue);
            }
        }
        return list;
    }

    /**
     * True for the overview entries other than the two speeds: ODO_START, ODO_END, FUEL_COSTS,
     * START_TIME, END_TIME and TRIP_NOTES.
     */
    public boolean isBasicOverview() {
        return getOverviewValues().contains(this) && this != SPEED_AVG && this != SPEED_MAX;
    }

    /**
     * Lists the raw data keys behind each pro value, the same keys isAvailableIn checks; non-pro
     * constants match no case and get an empty list.
     */
    public List<String> getDataKeys() {
        List<String> list = new LinkedList<>();
        switch (this) {
            case TEMP_OIL:
                list.add("OilTemperature");
                list.add("DashBoardOilTemperature");
                break;
            case BOOST_SPEED:
                list.add("BoostSpeed");
                break;
            case BOOST_PRESSURE:
                list.add("BoostPressure");
                break;
            case TEMP_EXHAUST:
                list.add("Temperature1");
                break;
            case TEMP_INTAKE:
                list.add("Temperature");
                break;
            case THROTTLE_POS:
                list.add("Relative");
                list.add("Absolute");
                break;
            case TEMP_COOLING:
                list.add("EngineCoolantTemperature");
                list.add("CoolantTemperature");
                break;
        }
        return list;
    }

    @StringRes
    public int getTitleRes() {
        if (title != -1) {
            return title;
        }
        if (this == FUEL_COSTS) {
            if (ActiveVehicleManager.INSTANCE.isCurrentVehicleReady()) {
                return R.string.electric_vehicle_energy_price;
            } else {
                return R.string.trip_fuel_cost;
            }
        }
        return R.string.lorem_ipsum;
    }

    /**
     * Non-pro constants return -1 here, not a resource id, so check it before resolving.
     */
    @StringRes
    public int getMinMaxAvgTextRes() {
        return minMaxAvgText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stored icons are returned directly. DISTANCE and FUEL_COSTS switch to their electro
     * drawables when the current vehicle is ready; START_TIME, END_TIME, TRIP_NOTES and both
     * addresses also store -1 and get icon_challenges.
     */
    @DrawableRes
    public int getIconRes() {
        if (icon != -1) {
            return icon;
        }
        switch (this) {
            case DISTANCE:
                if (ActiveVehicleManager.INSTANCE.isCurrentVehicleReady()) {
                    return R.drawable.electro_expertvalues_distance;
                } else {
                    return R.drawable.expertvalues_distance;
                }
            case FUEL_COSTS:
                if (ActiveVehicleManager.INSTANCE.isCurrentVehicleReady()) {
                    return R.drawable.electro_expertvalues_fuelcosts;
                } else {
                    return R.drawable.expertvalues_fuelcosts;
                }
            default:
                return R.drawable.icon_challenges;
        }
    }

    public boolean isAdvanced() {
        return getAdvancedValues().contains(this);
    }

    /**
     * Oil and coolant temperature need either of their keys, throttle position needs both, the
     * other pro values need one key each. Non-pro constants return true without reading the list.
     */
    public boolean isAvailableIn(List<String> list) {
        switch (this) {
            case TEMP_OIL:
                return list.contains("OilTemperature") || list.contains("DashBoardOilTemperature");
            case BOOST_SPEED:
                return list.contains("BoostSpeed");
            case BOOST_PRESSURE:
                return list.contains("BoostPressure");
            case TEMP_EXHAUST:
                return list.contains("Temperature1");
            case TEMP_INTAKE:
                return list.contains("Temperature");
            case THROTTLE_POS:
                return list.contains("Relative") && list.contains("Absolute");
            case TEMP_COOLING:
                return list.contains("EngineCoolantTemperature") || list.contains("CoolantTemperature");
            default:
                return true;
        }
    }

    public int getPoints() {
        return points;
    }

    public int getExampleTextRes() {
        return exampleText;
    }

    /**
     * Writes only the ordinal, which CREATOR maps back through values(); the flags argument is
     * ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.ordinal());
    }
}
