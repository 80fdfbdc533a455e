package app.core;

import androidx.fragment.app.FragmentActivity;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;

/**
 * The home's start-up step that HomeOverlayController.initialize runs: the pending legal consents
 * (terms, cookies, privacy) once a service partner is chosen. The drawer host shows them from
 * BaseHomeActivity.onResume; this serves the bottom-bar home, whose schedule
 * LegalConsentDialogs keeps apart (shouldShowTermsRedesign).
 */
final class HomeScreenSetup {
    private final HostFragment fragment;
    private final FragmentActivity activity;

    HomeScreenSetup(HostFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    void start() {
        if (Feature.REDESIGN.checkConditions() && AvaCarApp.isServicePartnerChosen() && fragment.isAdded()) {
            LegalConsentDialogs.getInstance().showLegalDialogsIfNeeded(activity);
        }
    }
}
