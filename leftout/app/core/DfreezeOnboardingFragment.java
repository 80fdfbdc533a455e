/*
 * Fragment that shows the neutral onboarding layout and hands its contact button to the
 * ActionButtonsFragment base as the primary button.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.daldazo.vwconnect.R;

public class DfreezeOnboardingFragment extends ActionButtonsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_dfreeeze_onboarding_neutral, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before calling super.onViewCreated so the field is already set while the base
        // class's version runs.
        primaryButton = (Button) view.findViewById(R.id.dfreeeze_onboarding_contactSP_btn);
        super.onViewCreated(view, savedInstanceState);

    }
}
