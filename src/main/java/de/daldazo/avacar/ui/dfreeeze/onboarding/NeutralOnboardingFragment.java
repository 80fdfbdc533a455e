/*
 * Shows the layout_dfreeeze_onboarding_neutral screen. It assigns its contact button to the
 * inherited primaryButton before the base onViewCreated runs, and it adds no behaviour of its own
 * beyond the layout choice.
 */
package de.daldazo.avacar.ui.dfreeeze.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.vwconnect.R;

public class NeutralOnboardingFragment extends BaseOnboardingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dfreeeze_onboarding_neutral, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The button is assigned before the super call, the same order every onboarding fragment
        // here uses.
        primaryButton = view.findViewById(R.id.dfreeeze_onboarding_contactSP_btn);
        super.onViewCreated(view, savedInstanceState);
    }
}
