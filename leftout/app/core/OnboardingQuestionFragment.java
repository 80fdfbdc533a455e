/*
 * Onboarding question screen that inflates its layout and binds three answer buttons into fields
 * inherited from ActionButtonsFragment. The base class's onViewCreated runs only after those
 * fields are set.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

public class OnboardingQuestionFragment extends ActionButtonsFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.layout_dfreeeze_onboarding_question, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    VWTypeFaceTextView headerText = (VWTypeFaceTextView) view.findViewById(R.id.dfreeeze_onboarding_title);
    sessionActivateButton = (Button) view.findViewById(R.id.dfreeeze_onboarding_question_btn_positive);
    sessionDeactivateButton = (Button) view.findViewById(R.id.dfreeeze_onboarding_question_btn_negative);
    sessionNeutralButton = (Button) view.findViewById(R.id.dfreeeze_onboarding_question_btn_neutral);

    // The buttons must be assigned before the base class sets them up
    super.onViewCreated(view, savedInstanceState);
  }
}
