/*
 * Inflates the sign-in onboarding layout and hands its registration and sign-in buttons to the
 * ActionButtonsFragment base as its primary and tertiary buttons.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.daldazo.vwconnect.R;

public class OnboardingSignInFragment extends ActionButtonsFragment {
    public OnboardingSignInFragment() {

  }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    return layoutInflater.inflate(R.layout.layout_dfreeeze_onboarding_sign_in, viewGroup, false);
  }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
    primaryButton = (Button) view.findViewById(R.id.dfreeeze_onboarding_registration_btn);
    tertiaryButton = (Button) view.findViewById(R.id.dfreeeze_onboarding_signin_btn);
    // Both button fields are assigned before super.onViewCreated, so they are already set when the
    // base implementation runs.
    super.onViewCreated(view, bundle);
  }
}
