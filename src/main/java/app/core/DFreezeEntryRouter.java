/*
 * Chooses where the DFreeze flow starts, either as an activity class to launch or as a navigation
 * destination, from a stored onboarding flag and whether the stored credential has a non-empty
 * username.
 */
package app.core;

import de.daldazo.avacar.ui.dfreeeze.DFOverviewActivity;
import de.daldazo.avacar.ui.dfreeeze.onboarding.DFOnboardingActivity;

import androidx.navigation.NavDirections;

public class DFreezeEntryRouter {

    public static Class resolveStartActivity() {

        boolean showOnboarding = PreferenceStore.INSTANCE.getBooleanValue("DFREEEZE_SHOW_ONBOARDING", true);

        if (!showOnboarding && !app.core.CredentialStore.getDefault().load().getUsername().isEmpty()) {
            return DFOverviewActivity.class;
        }

        return DFOnboardingActivity.class;
    }

    public static NavDirections resolveDestination(boolean showOnboarding) {
        boolean hasVins = !app.core.CredentialStore.getDefault().load().getUsername().isEmpty();
        // The username check comes first, so an empty username leads to onboarding even when
        // showOnboarding is false.
        if (!hasVins) {
            return NavActions.dfreezeOnboarding();
        }
        if (showOnboarding) {
            return NavActions.dfreezeSettings();
        }
        return NavActions.dfreezeOverview();
    }
}
