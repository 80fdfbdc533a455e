/*
 * Lets a host attach click handlers to up to three onboarding buttons, whether or not the
 * fragment's view exists yet. Each setter attaches the listener directly once its button field is
 * set. Before that, it keeps the listener in the matching pending field. onViewCreated then
 * applies the kept listeners, so subclasses must assign the button fields before calling
 * super.onViewCreated.
 */
package de.daldazo.avacar.ui.dfreeeze.onboarding;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.Button;

public class BaseOnboardingFragment extends Fragment {
	protected Button primaryButton;
	protected Button secondaryButton;
	protected Button neutralButton;

	protected View.OnClickListener pendingPrimaryListener;
	protected View.OnClickListener pendingSecondaryListener;
	protected View.OnClickListener pendingNeutralListener;

	/**
	 * Returns this so calls can be chained. Calling again before the view exists replaces the
	 * previously kept listener.
	 */
	public BaseOnboardingFragment setPrimaryClickListener(View.OnClickListener listener) {
		if (primaryButton != null) {
			primaryButton.setOnClickListener(listener);
		} else {
			pendingPrimaryListener = listener;
		}
		return this;
	}

	public BaseOnboardingFragment setSecondaryClickListener(View.OnClickListener listener) {
		if (secondaryButton != null) {
			secondaryButton.setOnClickListener(listener);
		} else {
			pendingSecondaryListener = listener;
		}
		return this;
	}

	public BaseOnboardingFragment setNeutralClickListener(View.OnClickListener listener) {
		if (neutralButton != null) {
			neutralButton.setOnClickListener(listener);
		} else {
			pendingNeutralListener = listener;
		}
		return this;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The primary listener is applied whenever the button exists, even if none was kept.
		// Secondary and neutral are applied only when one was kept, which requires the subclass to
		// have assigned that button.
		if (primaryButton != null) {
			primaryButton.setOnClickListener(pendingPrimaryListener);
		}

		if (pendingSecondaryListener != null) {
			secondaryButton.setOnClickListener(pendingSecondaryListener);
		}

		if (pendingNeutralListener != null) {
			neutralButton.setOnClickListener(pendingNeutralListener);
		}

		super.onViewCreated(view, savedInstanceState);
	}
}
