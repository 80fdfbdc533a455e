/*
 * Shows a one-time app-tutorial eyecatcher dialog on its host fragment and opens the tutorial when
 * the user confirms. It does this only when the "redesign_tutorial" preference is on, the fragment
 * is added and resumed, and ProValuesEyecatcher allows it. Before showing the dialog it sets
 * "show_eyecatcher_apptutorial" to false. The click listener reads the fragment's activity and
 * view at click time, because they can differ from when the task ran.
 */
package app.core;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.views.EyecatcherDialogFragment;
import de.daldazo.vwconnect.R;

public final class TutorialEyecatcherTask implements Runnable {
    private final HostFragment fragment;

    public TutorialEyecatcherTask(HostFragment fragment) {
        this.fragment = fragment;
    }

    public final HostFragment getFragment() {
        return this.fragment;
    }

    @Override
    public void run() {
        // A missing preference counts as false, so nothing is shown and no preference changes.
        if (!PreferenceStore.INSTANCE.getBooleanWithDefault("redesign_tutorial", false)) {
            return;
        }

        // A fragment that is detached or paused is skipped without clearing the eyecatcher
        // preference, so a later run can try again.
        if (this.fragment.isAdded() && this.fragment.isResumed()) {
            if (!ProValuesEyecatcher.shouldShowAppTutorial()) {
                return;
            }

            EyecatcherDialogFragment eyecatcherDialog = EyecatcherDialogFragment.newInstanceWithOkButton(EyecatcherDialogFragment.EyecatcherType.Homescreen, R.drawable.eyecatcher_apptutorial, R.string.tutorial_title, R.string.tutorial_eye_catcher_message, R.string.challenge_LetsGo);
            eyecatcherDialog.addListener(new EyecatcherDialogFragment.EyecatcherListener() {
                @Override
                public void onPositiveClicked() {
                    // The activity can be null by now if the fragment was detached. The lookup is
                    // then skipped and tutorial stays null.
                    FragmentActivity activity = TutorialEyecatcherTask.this.getFragment().getActivity();
                    Fragment tutorial = null;
                    if (activity != null) {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        if (fragmentManager != null) {
                            tutorial = fragmentManager.findFragmentByTag(TutorialDialogFragment.TAG);
                        }
                    }

                    // Only open the tutorial when it is not already showing
                    if (tutorial == null) {
                        // The redesign opens the tutorial through navigation. Otherwise it shows
                        // TutorialDialogFragment under TutorialDialogFragment.TAG, the tag checked above, so a
                        // repeated click finds it and does not open a second one.
                        if (Feature.REDESIGN.checkConditions() && activity instanceof de.daldazo.weconnect.ui.MainActivity) {
                            View view = TutorialEyecatcherTask.this.getFragment().getView();
                            // Without a view there is no NavController to find, so nothing opens,
                            // but the eyecatcher is still closed below.
                            if (view != null) {
                                NavController navController = Navigation.findNavController(view);
                                NavDirections directions = NavActions.tutorialFragment();
                                navController.navigate(directions);
                            }
                        } else {
                            FragmentActivity currentActivity = TutorialEyecatcherTask.this.getFragment().getActivity();
                            if (currentActivity != null) {
                                FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();
                                if (fragmentManager != null) {
                                    // If the activity is gone at this point, no tutorial is shown,
                                    // but the eyecatcher still closes.
                                    TutorialDialogFragment.newInstance(true).show(fragmentManager, TutorialDialogFragment.TAG);
                                }
                            }
                        }
                        // Reached only when no tutorial was found. If one is already showing, the
                        // click leaves the eyecatcher open.
                        eyecatcherDialog.close();
                    }
                }
            });
            // The flag is cleared when the dialog is shown, not on click, so dismissing it without
            // confirming still counts as shown.
            PreferenceStore.INSTANCE.setBoolean("show_eyecatcher_apptutorial", false);
            this.fragment.showDialog(eyecatcherDialog);
        }
    }
}
