/*
 * Shows a trip's fuel cost as an info tile with an image. When no cost text is set, the tile shows
 * "-" and a clickable mini icon that opens an explanatory dialog. The dialog text depends on
 * whether the current vehicle is ready (electric wording) and whether the trip has a valid refuel.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.ui.trips.provalues.TripProValue;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

public class TripFuelCostView extends InfoTileWithImage {

    public TripFuelCostView(Activity activity, Trip trip, TripProValue tripValue) {
        super(activity, trip, tripValue);
    }

    private void fillElectricCostDialog(AlertDialog.Builder dlg) {
        dlg.setTitle(R.string.electric_vehicle_energy_price);
        dlg.setMessage(TripCostCalculator.hasValidRefuel(this.trip) ? R.string.electric_vehicle_fuel_cost_info_1 : R.string.electric_vehicle_fuel_cost_info_2);
    }

    private void showFuelCostDialog() {
        AlertDialog.Builder dlg = new DialogBuilder(this.activity);
        // A ready current vehicle gets the electric energy price text; otherwise the fuel cost
        // text is used.
        if (ActiveVehicleManager.instance.isCurrentVehicleReady()) {
            fillElectricCostDialog(dlg);
        } else {
            fillFuelCostDialog(dlg);
        }
        // A null listener just closes the dialog when OK is pressed.
        dlg.setPositiveButton(R.string.OK, null);
        dlg.show();
    }

    private void fillFuelCostDialog(AlertDialog.Builder dlg) {
        dlg.setTitle(R.string.trip_fuel_cost);
        dlg.setMessage(TripCostCalculator.hasValidRefuel(this.trip) ? R.string.fuel_cost_info_1 : R.string.fuel_cost_info_2);
    }

    private void onMiniIconClick(View view) {
        // Posts to the UI thread because the dialog must be created and shown there.
        this.activity.runOnUiThread(() -> {
            this.showFuelCostDialog();
        });
    }

    @Override
    public void setTitle(String value) {
        LayoutViewTextInfoImage infoView = getInfoView();
        // A known value hides the info icon; a missing value shows "-" and the icon, whose click
        // explains why no cost is shown.
        if (value != null) {
            super.setTitle(value);
            infoView.setMiniiconVisibility(View.GONE);
        } else {
            super.setTitle("-");
            infoView.setMiniiconVisibility(View.VISIBLE);
            infoView.setMiniiconClickListener((view) -> {
                this.onMiniIconClick(view);
            });
        }
    }
}
