/*
 * Inflates the question onboarding layout and maps its positive, negative and neutral buttons onto
 * the primary, secondary and neutral slots.
 */
package de.daldazo.avacar.ui.dfreeeze.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.daldazo.vwconnect.R;

public class QuestionOnboardingFragment extends BaseOnboardingFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_dfreeeze_onboarding_question, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		primaryButton = (Button) view.findViewById(R.id.dfreeeze_onboarding_question_btn_positive);
		secondaryButton = (Button) view.findViewById(R.id.dfreeeze_onboarding_question_btn_negative);
		// All three fields are set before super.onViewCreated runs, so any listener kept earlier,
		// including a neutral one, finds its button when the base class applies it.
		neutralButton = (Button) view.findViewById(R.id.dfreeeze_onboarding_question_btn_neutral);

		super.onViewCreated(view, savedInstanceState);
	}
}
