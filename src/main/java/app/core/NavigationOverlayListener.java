/*
 * Handles the buttons of the checkpoint eyecatcher. The positive button starts navigation to the
 * stored challenge, the negative button sets its expiry time so it is no longer picked, and
 * closing does nothing.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;

import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.views.EyecatcherDialogFragment;

public final class NavigationOverlayListener implements EyecatcherDialogFragment.EyecatcherListener {
    final HomeOverlayController controller;

    NavigationOverlayListener(HomeOverlayController homeOverlayController) {
        this.controller = homeOverlayController;
    }

    // Starts navigation to the nearest checkpoint
    @Override
    public void onPositiveClicked() {
        // The dialog is only queued from a MainActivity, so on that path the cast holds.
        MainActivity mainActivity = (MainActivity) this.controller.getActivity();
        if (mainActivity != null) {
            // Builds a URI such as "google.navigation:q=48.1,11.5" from the checkpoint's
            // latitude and longitude. Without a checkpoint both parts become the text "null".
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("google.navigation:q=" + (HomeOverlayController.getNearestCheckpoint(this.controller) == null ? null : Double.valueOf(HomeOverlayController.getNearestCheckpoint(this.controller).getLatitude())) + ',' + (HomeOverlayController.getNearestCheckpoint(this.controller) == null ? null : Double.valueOf(HomeOverlayController.getNearestCheckpoint(this.controller).getLongitude()))));
            // Starts an ACTION_VIEW intent; the host is told the overlay is done only after this
            // call returns.
            this.controller.getActivity().startActivity(intent);
            this.controller.getFragment().onOverlayDone();
        }
    }

    @Override
    public void onNegativeClicked() {
        Challenge challenge = HomeOverlayController.getNearestCheckpoint(this.controller);
        if (challenge != null) {
            // A positive expiry time makes updateNearestCheckpoint and CheckpointNotifier skip
            // this challenge from now on.
            challenge.setExpiryTime(System.currentTimeMillis());
            ChallengeRepository.INSTANCE.saveChallenge(challenge);
        }
        // Runs even when no challenge is stored.
        this.controller.getFragment().onOverlayDone();
    }

    /**
     * Closing neither expires the challenge nor calls onOverlayDone.
     */
    @Override
    public void onClose() {
    }
}
