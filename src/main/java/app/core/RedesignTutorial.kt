package app.core

import android.app.Activity
import android.content.Context

import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.MainActivity

import androidx.navigation.Navigation

/**
 * Shows a one-time intro dialog and, once it is confirmed, a chain of tutorial bubbles across the
 * bottom-navigation screens. This happens only when did_update is set, redesign_tutorial is not,
 * and no legal consent is pending. Pressing OK opens the first bubble and sets redesign_tutorial,
 * so the intro is not offered again.
 */
class RedesignTutorial {
    companion object {
        fun showTutorialIfNeeded(context: Context) {
            // Show WeConnect tutorial
            if (PreferenceStore.getBooleanWithDefault(
                    "did_update",
                    false
                ) && !PreferenceStore.getBooleanWithDefault(
                    "redesign_tutorial",
                    false
                ) && !LegalConsentDialogs.getInstance().hasPendingLegal()
            ) {
                // The cast throws ClassCastException if the context is not a MainActivity, so
                // callers must pass that activity.
                val activity = context as MainActivity
                val activityNavController =
                    Navigation.findNavController(
                        activity,
                        R.id.main_bottom_nav_host_fragment
                    )
                // The bubbles are built last to first so each can take the next as its successor.
                // The chain runs from step 1 in homeTutorialDialog up to step 4, which passes null
                // and ends the chain.
                val moreTutorialDialog = TutorialBubbleDialog(
                    context,
                    activityNavController,
                    4,
                    R.id.main_homescreen,
                    null
                )
                val mapTutorialDialog = TutorialBubbleDialog(
                    context,
                    activityNavController,
                    3,
                    R.id.more_overview,
                    moreTutorialDialog
                )
                val servicesTutorialDialog = TutorialBubbleDialog(
                    context,
                    activityNavController,
                    2,
                    R.id.map_overview,
                    mapTutorialDialog
                )
                val homeTutorialDialog = TutorialBubbleDialog(
                    context,
                    activityNavController,
                    1,
                    R.id.services_overview,
                    servicesTutorialDialog
                )
                DialogBuilder(context as Activity).setHeadlineImage(R.drawable.onboarding_opener_header)
                    .setPositiveButton(R.string.OK) { di, i ->
                        homeTutorialDialog.show()
                        // The flag is set only after OK is pressed, so if the dialog goes without
                        // that press, the intro is offered again on the next call.
                        PreferenceStore.setBoolean("redesign_tutorial", true)
                    }.setTitle(activity.resources.getString(R.string.weconnect_tutorial_popup_title))
                    .setMessage(activity.resources.getString(R.string.weconnect_tutorial_popup_description))
                    .setCancelable(false).show()
            }
        }
    }
}
