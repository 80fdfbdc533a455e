package app.core;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * PDU listener of the bottom-bar host (as the drawer host BaseHomeActivity is one): shows the
 * warning lights the onboarding found, and the onboarding result a PDU notification started the
 * host with.
 */
public final class DataRefresher implements PduListener {
    private final Activity activity;
    private final Intent intent;

    public DataRefresher(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void refresh() {
        OnboardingPopups.INSTANCE.handleOnboardingIntent(this.activity, this.intent);
    }

    @Override
    public void onWarningLights(String vin, List<WarningLight> availableWarningLights) {
        OnboardingPopups.INSTANCE.showAvailableWarnings(this.activity, availableWarningLights);
    }
}
