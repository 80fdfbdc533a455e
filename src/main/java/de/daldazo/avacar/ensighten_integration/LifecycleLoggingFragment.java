/*
 * Fragment base class that writes a log line for each attach, resume, destroy and detach. On
 * resume it also tracks a screen-load TaggingEvent for its concrete subclass if that class's
 * ScreenConfig is tracked.
 */
package de.daldazo.avacar.ensighten_integration;

import android.app.Activity;
import androidx.fragment.app.Fragment;

import app.core.AppLog;

public class LifecycleLoggingFragment extends Fragment {
    private final static String tag = "EKvKoAmUrn";

    private void logLifecycle(String lifecycleEvent) {
        String fragRef = super.toString(), activity = super.getActivity().getLocalClassName();
        try {
            // Keeps only the text before the first brace of the fragment's toString. The catch
            // leaves the full string in place if splitting fails.
            fragRef = fragRef.split("\\{")[0];
        } catch (Exception e) {
        }
        AppLog.error(activity, "[Fragment " + lifecycleEvent + "] : " + fragRef + " of " + activity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        logLifecycle("onAttach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logLifecycle("onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logLifecycle("onDetach");
    }

    @Override
    public void onResume() {
        super.onResume();
        logLifecycle("onResume");
        // Uses the runtime subclass, so each subclass needs its own ScreenConfig entry to be
        // tracked.
        if (TaggingEvent.isTrackingEnabled(this.getClass()))
            EnsightenTaggingUtil.track(new TaggingEvent(this.getClass()));
    }
}
