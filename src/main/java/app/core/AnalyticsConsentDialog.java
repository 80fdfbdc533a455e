/*
 * Decides when to prompt the user about analytics tracking, using an integer counter stored under
 * "analytics_dialog_count" and a flag stored under "analytics_after_login". onResume and
 * onLoggedIn adjust the counter and then call scheduleDialog. scheduleDialog either advances the
 * counter or posts showDialogDelayed through a Handler, which saves the counter and starts
 * TransparentActivity. showDialog builds the actual dialog, whose buttons set AnalyticsSettings
 * and finish the hosting activity. A counter of -1 stops all further scheduling.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import kotlin.jvm.internal.Intrinsics;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.TransparentActivity;
import de.daldazo.vwconnect.R;

/**
 * Dialog asking the user to allow analytics tracking.
 */
public final class AnalyticsConsentDialog {

    private final Activity activity;

    /**
     * Set by showDialog and cleared on accept; onResume skips scheduling while this dialog is
     * showing.
     */
    private DialogBuilder dialog;

    /**
     * @param activity  the activity hosting the dialog
     */
    public AnalyticsConsentDialog(final Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    /**
     * Leaves the counter where showDialogDelayed stored it, so a later step (8 or 15) can prompt
     * again.
     */
    private static final void onDeclineClicked(AnalyticsConsentDialog this$0, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        AnalyticsSettings.setEnabled(false);
        this$0.getActivity().finish();
    }

    /**
     * Sets the dialog count to -1, so the dialog is not scheduled again.
     */
    private final void resetDialogCount() {
        PreferenceStore.INSTANCE.setInt("analytics_dialog_count", -1);
    }

    /**
     * Schedule this dialog, if applicable.
     * <p>
     * Does nothing if the dialog count is -1.
     * <p>
     * The dialog is shown if the stored count is one of the steps and the vehicle connection is not
     * BLUETOOTH_OK_DONGLE_OK; otherwise the stored count is moved on.
     *
     * @param delayMillis time to wait before displaying the dialog
     */
    private final void scheduleDialog(final long delayMillis) {
        PreferenceStore instance = PreferenceStore.INSTANCE;
        int notConnected = 0;
        int initialDialogCount = instance.getInt("analytics_dialog_count", 0);
        int nextCount = -1;
        if (initialDialogCount == -1) return;
        int count = instance.getInt("analytics_dialog_count", 0);
        // dialog counts at which the analytics dialog is shown
        int[] steps = {1, 8, 15};
        // Example: count 3 gives nextCount 4; at the last step, 15, nextCount stays -1, so showing
        // the dialog there ends the cycle.
        if (steps[2] != count) {
            nextCount = count + 1;
        }
        int index = 0;
        int show;
        while (true) {
            if (index >= 3) {
                show = 0;
                break;
            }
            int step = steps[index];
            index++;
            if (step == count) {
                show = 1;
                break;
            }
        }
        if (show != 0) {
            if (CarConnectionManager.INSTANCE.getConnectionState() != ConnectionState.BLUETOOTH_OK_DONGLE_OK) {
                notConnected = 1;
            }
            // When the connection state is BLUETOOTH_OK_DONGLE_OK, nextCount equals count, so
            // nothing is written and the same step is retried on the next call.
            if (notConnected == 0) {
                nextCount = count;
            }
            show = notConnected;
        }
        // Example: a stored count of 0 is no step, so 1 is written and the next call reaches step
        // 1.
        if (show == 0 && nextCount != count) {
            PreferenceStore.INSTANCE.setInt("analytics_dialog_count", nextCount);
        }
        if (show != 0) {
            final int dialogCount = nextCount;
            // The counter to save once the dialog is shown: count 1 posts 2, and count 15 posts
            // -1.
            new Handler().postDelayed((() -> showDialogDelayed(this, dialogCount)), delayMillis);
        }
    }

    private final boolean isAfterLoginShown() {
        return PreferenceStore.INSTANCE.isFlagSet("analytics_after_login");
    }

    private static final void onAcceptClicked(AnalyticsConsentDialog this$0, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Accepting writes -1, so scheduleDialog returns at once from then on; clearing the field
        // lets onResume schedule again without the isShowing check.
        AnalyticsSettings.setEnabled(true);
        this$0.resetDialogCount();
        this$0.dialog = null;
        this$0.getActivity().finish();
    }

    /**
     * Sets the dialog count to its first step.
     */
    private final void markDialogShown() {
        PreferenceStore.INSTANCE.setInt("analytics_dialog_count", 1);
    }

    private static final void showDialogDelayed(AnalyticsConsentDialog this$0, int i) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // If the activity is finishing, nothing is saved, so the counter stays on its step and is
        // tried again later.
        if (!this$0.getActivity().isFinishing()) {
            PreferenceStore instance = PreferenceStore.INSTANCE;
            instance.setInt("analytics_dialog_count", i);
            if (AvaCarApp.getInstance().getDataStore().isLoggedIn() && !this$0.isAfterLoginShown()) {
                instance.setBoolean("analytics_after_login", true);
            }
            TransparentActivity.Companion.start(1, this$0.getActivity());
        }
    }

    public final void showDialog() {
        String string = activity.getString(R.string.dialog_analytics_tracking);
        Intrinsics.checkNotNullExpressionValue(string, "activity.getString(R.str…ialog_analytics_tracking)");
        String appName = activity.getString(R.string.app_name);
        Intrinsics.checkNotNullExpressionValue(appName, "activity.getString(R.string.app_name)");

        int i = 4;
        // Replaces the "{app name}" placeholder and makes the text clickable, with a runnable that
        // opens the privacy legal text.
        CharSequence applyClickableText = AccessibilityHelper.applyClickableText(string.replace("{app name}", appName), LegalText.PRIVACY.createLaunchRunnable(activity, true));
        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialog = dialogBuilder;
        Intrinsics.checkNotNull(dialogBuilder);
        // Not cancelable, so it can only be closed through accept or decline.
        dialogBuilder.setTitle(activity.getString(R.string.dialog_analytics_title)).setMessage(applyClickableText).setCancelable(false).setPositiveButton(R.string.accept, (dialogInterface, which) -> {
            onAcceptClicked(this, dialogInterface, which);
        }).setNegativeButton(R.string.decline, (dialogInterface, which) -> {
            onDeclineClicked(this, dialogInterface, which);
        });
        DialogBuilder dialogBuilder2 = dialog;
        Intrinsics.checkNotNull(dialogBuilder2);
        dialogBuilder2.show();
    }

    /**
     * Schedules the dialog once after login, if it was not done before.
     */
    public final void onLoggedIn() {
        AvaCarApp instance = AvaCarApp.getInstance();
        if (instance.getDataStore().isLoggedIn() && !isAfterLoginShown()) {
            PreferenceStore.INSTANCE.setBoolean("analytics_after_login", true);
            // With tracking already on, -1 stops the prompts; otherwise the counter becomes 1 so
            // the following scheduleDialog lands on step 1.
            if (AnalyticsSettings.isEnabled()) {
                resetDialogCount();
            } else {
                markDialogShown();
            }
            scheduleDialog(500);
        }
    }

    /**
     * Schedules the dialog once the first start screen was seen and no dialog is showing.
     */
    public final void onResume() {
        PreferenceStore pitch = PreferenceStore.INSTANCE;
        if (pitch.getBoolean("first_start_screen_seen")) {
            DialogBuilder dialogBuilder = dialog;
            if (dialogBuilder == null || !dialogBuilder.isShowing()) {
                int analyticsDialogCount = pitch.getInt("analytics_dialog_count", 0);
                // After an update with no counter yet stored, the count starts at 1, so this
                // schedule hits step 1 instead of just moving 0 to 1.
                if (pitch.getBooleanWithDefault("did_update", false) && analyticsDialogCount == 0) {
                    markDialogShown();
                }
                scheduleDialog(500);
            }
        }
    }

    public final Activity getActivity() {
        return this.activity;
    }

}
