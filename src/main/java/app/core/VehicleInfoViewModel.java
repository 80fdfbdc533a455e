/*
 * Supplies display strings for the current vehicle's info widget. At construction it observes one
 * vehicle as LiveData, and every getter reads that LiveData's current value. Missing data, a -1
 * sentinel or a non-positive odometer produce the dash placeholder. The unit getters check the
 * matching text first and return null when it is the placeholder, so units appear only beside real
 * values. getRangeText and getRangeUnit pick electric cruising range or fuel level according to
 * isMqbPlatform.
 */
package app.core;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.vwconnect.R;

import java.text.DecimalFormat;

import kotlin.jvm.internal.Intrinsics;

public final class VehicleInfoViewModel extends ViewModel {

    private final String placeholder = WidgetFragment.Companion.getDash();

    /**
     * The vehicle id is read once at field initialisation, so this LiveData stays tied to the
     * vehicle current at creation.
     */
    private LiveData<Vehicle> carLiveData = VehicleDao2.Companion.getInstance()
        .observeById(ActiveVehicleManager.ensureCurrentVehicle().getId());

    public final boolean isLoggedIn() {
        return AvaCarApp.getInstance().getDataStore().isLoggedIn();
    }

    public final String getFuelRangeText() {
        // -1.0 means no reading; other values are truncated to int, so 42.7 shows "42".
        return (carLiveData != null && (carLiveData.getValue() != null)
            && (carLiveData.getValue().getFuelValue() !=
            -1.0)) ? String.valueOf((int) carLiveData.getValue().getFuelValue()) :
            placeholder;
    }

    public final String getRangeText() {
        if (carLiveData != null && carLiveData.getValue() != null && carLiveData.getValue().isMqbPlatform()) {
            return getElectricRangeText();
        }
        return getFuelRangeText();
    }

    public final String getElectricRangeText() {
        // Cruising range is converted from kilometres to the display unit, then truncated like
        // fuel.
        return (carLiveData != null && (carLiveData.getValue() != null)
            && (carLiveData.getValue().getCruisingRange() !=
            -1.0)) ? String.valueOf((int) UnitFormatter.kilometersToDisplayUnit(carLiveData.getValue().getCruisingRange())) :
            placeholder;
    }

    public final String getDistanceUnit(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        final String string = context.getString(isImperial() ? R.string.miles :
            R.string.km);
        Intrinsics.checkNotNullExpressionValue(string, "if (isImperial()) contex\u2026xt.getString(R.string.km)");
        // The unit follows the odometer text, not the range, and is null when no odometer is
        // shown.
        return getOdometerText().equals(placeholder) ? null : string;
    }

    public final boolean isImperial() {
        return UnitFormatter.isUnitedKingdom();
    }

    public final String getOdometerText() {
        final Double odometer = carLiveData != null && (carLiveData.getValue() != null) ? carLiveData.getValue().getOdometerValue() : null;
        // Zero or negative odometer readings are treated like a missing value.
        if (odometer == null || odometer <= 0) {
            return placeholder;
        }

        final Double odometerInDisplayUnit = UnitFormatter.kilometersToDisplayUnit(odometer);

        // Grouped whole numbers: DecimalFormat rounds half-even, so 12345.6 km displays as
        // "12,346" under an English locale.
        final DecimalFormat df = new DecimalFormat("###,###,###");

        final String formattedString = df.format(odometerInDisplayUnit.doubleValue());

        Intrinsics.checkNotNullExpressionValue(formattedString, "df.format(odometer)");
        return formattedString;
    }

    public final LiveData<Vehicle> getVehicleLiveData() {
        return carLiveData;
    }

    public final String getFuelUnit(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        if (getFuelRangeText().equals(placeholder)) {
            return null;
        }

        // The placeholder check above ensures a vehicle value exists here.
        final boolean isElectric = carLiveData.getValue().isElectric();
        return context.getResources().getString(isElectric ? R.string.unit_percent :
            R.string.liter);
    }

    public final String getRangeUnit(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        if (getRangeText().equals(placeholder)) {
            return null;
        }

        final boolean isMqb = carLiveData != null && carLiveData.getValue() != null && carLiveData.getValue().isMqbPlatform();
        // MQB vehicles show a distance unit for cruising range; others show litres for fuel.
        return carLiveData != null && carLiveData.getValue() != null
            ? ( isMqb ? getDistanceUnit(context) : context.getString(R.string.liter)) : null;
    }

    public final String getRangeLabel(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Returns an empty label when no vehicle value is loaded yet.
        return carLiveData == null || carLiveData.getValue() == null ? "" : carLiveData.getValue().isMqbPlatform() ? context.getString(R.string.cruising_range) : context.getString(R.string.refuel_state);
    }
}
