/*
 * Chooses which popup to show for PopupArgs, but only when the parent activity is MainActivity.
 * showIfNeeded returns true when it has handled the arguments and false when another presenter may
 * act.
 */
package app.core;

import androidx.appcompat.app.AppCompatActivity;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.weconnect.ui.MainActivity;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the result of a PDU popup when the parent activity is the main activity.
 */
public final class PopupActionHandler extends BaseDialogPresenter<PopupArgs> {
    private final AppCompatActivity parentActivity;

    public PopupActionHandler(AppCompatActivity parentActivity) {
        super();
        Intrinsics.checkNotNullParameter(parentActivity, "parentActivity");
        this.parentActivity = parentActivity;
    }

    public final AppCompatActivity getParentActivity() {
        return this.parentActivity;
    }

    @Override
    public boolean showIfNeeded(PopupArgs args) {
        Intrinsics.checkNotNullParameter(args, "args");
        // The current vehicle is ensured before the activity check, so this call happens even when
        // false is returned.
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        if (!(parentActivity instanceof MainActivity)) {
            return false;
        }
        switch (args.getPduPopupType()) {
            case SUCCESS:
                PduManager pduManager = PduManager.instance;
                String vin = vehicle.getVin();
                // checkNotNull throws when the current vehicle has no VIN, so no warning lights
                // are shown.
                Intrinsics.checkNotNull(vin);
                List<WarningLight> warnings = pduManager.getWarningLights(vin);
                DataObjectConverter.showWarningLights(parentActivity, warnings);
                return true;
            case ERROR:
                // An ERROR popup counts as handled even without an error code, although then
                // nothing is shown.
                if (args.getPduOnboardingErrorCode() != null) {
                    DataObjectConverter.showError(getParentActivity());
                }
                return true;
            default:
                // Any other popup type is handled only when the tour popup flag is set.
                if (args.getShowTingelTourPopup()) {
                    DataObjectConverter.showTingelTour(parentActivity);
                    return true;
                }
                return false;
        }
    }
}
