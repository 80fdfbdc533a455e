/*
 * Inflates the positive onboarding layout and uses its sign-in button as primary and its contactSP
 * button as secondary, leaving no neutral button.
 */
package de.daldazo.avacar.ui.dfreeeze.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.daldazo.vwconnect.R;

public class PositiveOnboardingFragment extends BaseOnboardingFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_dfreeeze_onboarding_positive, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Assigned before super.onViewCreated so the base class can attach the kept listeners to
		// these buttons.
		primaryButton = (Button) view.findViewById(R.id.dfreeeze_onboarding_signin_btn);
		secondaryButton = (Button) view.findViewById(R.id.dfreeeze_onboarding_contactSP_btn);

		super.onViewCreated(view, savedInstanceState);
	}
}
