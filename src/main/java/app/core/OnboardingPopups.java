/*
 * Turns the two onboarding flags on an Intent into UI actions for the current vehicle. The success
 * flag fetches that vehicle's warning lights from PduManager and shows them. The error flag
 * cancels the onboarding notification and shows the onboarding error. Each dialog is shown through
 * runOnUiThread, so it appears on the UI thread whichever thread handles the intent. When both
 * flags are set, both actions run, success first.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Intent;

import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.List;

public final class OnboardingPopups {
    public static final OnboardingPopups INSTANCE = new OnboardingPopups();

    private OnboardingPopups() {
    }
    private final static void dismissOnboarding(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "$activity");
        DataObjectConverter.showOnboardingError(activity);
    }

     private final static void showWarningLights(Activity activity, List availableWarningLights) {
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Intrinsics.checkNotNullParameter(availableWarningLights, "$availableWarningLights");
        DataObjectConverter.showWarnings(activity, availableWarningLights);
    }

    public final void handleOnboardingIntent(Activity activity, Intent intent) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(intent, "intent");
        boolean isSuccessPopup = intent.getBooleanExtra("PDU_ONBOARDING_SUCCESS_POPUP", false);
        boolean isErrorPopup = intent.getBooleanExtra("PDU_ONBOARDING_ERROR_POPUP", false);
        // Called even when neither flag is set.
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        if (isSuccessPopup) {
            PduManager pduManager = PduManager.instance;
            String vin = vehicle.getVin();
            // The success path needs a VIN: checkNotNull throws a NullPointerException when the
            // vehicle has none, before any warning lights are fetched.
            Intrinsics.checkNotNull(vin);
            List<WarningLight> warningLights = pduManager.getWarningLights(vin);
            showAvailableWarnings(activity, warningLights);
        }
        if (isErrorPopup) {
            startOnboarding(activity);
        }
    }

    public final void startOnboarding(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The notification is cancelled on the calling thread, before the error popup is posted.
        AppNotificationManager.INSTANCE.cancelNotificationOfType(AppNotificationManager.NotificationType.PDU_ONBOARDING);
        activity.runOnUiThread(() -> dismissOnboarding(activity));
    }

    public final void showAvailableWarnings(Activity activity, List<WarningLight> availableWarningLights) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(availableWarningLights, "availableWarningLights");
        activity.runOnUiThread(() -> showWarningLights(activity, availableWarningLights));
    }
}
