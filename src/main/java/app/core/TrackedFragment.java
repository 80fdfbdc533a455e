/*
 * Tells the hosting activity about this fragment's visibility so the toolbar elevation follows it:
 * the elevation is reset when the fragment resumes and updated when it stops. Both calls only act
 * when the host is an AvaCarBaseActivity.
 */
package app.core;

import android.app.Activity;

import de.daldazo.avacar.ensighten_integration.LifecycleLoggingFragment;
import de.daldazo.avacar.ui.AvaCarBaseActivity;

public class TrackedFragment extends LifecycleLoggingFragment {
    private boolean resumed = false;

    public void logLifecycle(String message) {
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The flag is set just above, so the activity is notified on every resume.
        if (resumed) {
            notifyActivityResumed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The stop notice is sent only when a resume was recorded since the last stop; the flag is
        // then cleared so a second stop sends nothing.
        if (resumed) {
            notifyActivityStopped();
        }
        resumed = false;
    }

    protected void notifyActivityStopped() {
        if (getActivity() != null) {
            Activity activity = getActivity();
            if (activity instanceof AvaCarBaseActivity) {
                AvaCarBaseActivity basicInfoActivity = (AvaCarBaseActivity) activity;
                basicInfoActivity.updateToolbarElevation();
            }
        }
    }

    protected void notifyActivityResumed() {
        if (getActivity() != null) {
            Activity activity = getActivity();
            if (activity instanceof AvaCarBaseActivity) {
                AvaCarBaseActivity basicInfoActivity = (AvaCarBaseActivity) activity;
                basicInfoActivity.resetToolbarElevation();
            }
        }
    }
}
