/*
 * Shows the sign-in onboarding screen, which has two buttons. The registration button goes to the
 * inherited primaryButton and the sign-in button to secondaryButton, and both are assigned before
 * the base onViewCreated runs.
 */
package de.daldazo.avacar.ui.dfreeeze.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.vwconnect.R;

public class SignInOnboardingFragment extends BaseOnboardingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dfreeeze_onboarding_sign_in, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        primaryButton = view.findViewById(R.id.dfreeeze_onboarding_registration_btn);
        // This is the only fragment here that assigns secondaryButton; the others leave it unset.
        secondaryButton = view.findViewById(R.id.dfreeeze_onboarding_signin_btn);

        super.onViewCreated(view, savedInstanceState);
    }
}
