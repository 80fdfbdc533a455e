/*
 * Runs the dialog sequence around logging out with an optional backup. onLogoutRequested asks
 * whether to back up when BackUpManager allows it, and otherwise goes straight to a logout
 * confirmation. Choosing a backup either starts a manual backup behind a progress dialog or, when
 * auto backup is off, first shows a reminder dialog whose buttons enable auto backup, start a
 * backup or open the privacy screen. Each backup or logout request registers a new
 * BackupProgressListener, whose callbacks update or dismiss the stored progressDialog and
 * logoutDialog and then chain into the success, failure or home-navigation steps. Those two dialog
 * fields are shared by the click handlers and the listener, and each is replaced whenever a new
 * dialog is built.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;

import app.core.BackUpManager;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.vwconnect.R;

/**
 * Every dialog is attached to the one activity given at construction, and listener callbacks stop
 * early once that activity is finishing.
 */
public final class BackupDialogController {
    private final FragmentActivity activity;
    /**
     * Simple class name, used as the log tag when progress is reported.
     */
    private final String tag;
    private AlertDialog dialog;
    /**
     * Set by showBackupProgressDialog and read by the listener through getProgressDialog to push
     * progress and to dismiss it; it stays null until a backup with a progress dialog has been
     * started.
     */
    private DialogBuilder progressDialog;
    /**
     * Set by startLogoutWithProgress or startLogoutProgress and dismissed in navigateToHomeScreen
     * once the listener reports onFinished.
     */
    private DialogBuilder logoutDialog;

    public BackupDialogController(FragmentActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        String simpleName = BackupDialogController.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "this.javaClass.simpleName");
        this.tag = simpleName;
    }

    public final FragmentActivity getActivity() {
        return this.activity;
    }

    public final void onLogoutRequested() {
        // Built once and passed to both branches, so either logout confirmation leads to the same
        // progress sequence.
        final DialogInterface.OnClickListener lLogoutListener = (dialog, which) -> {
            startLogoutWithProgress();
        };

        // canBackUp picks between the three-button backup question, whose cancel button has no
        // listener and only closes, and the plain logout confirmation.
        if (BackUpManager.getInstance().canBackUp()) {
            new DialogBuilder(this.activity)
                    .setTitle(R.string.settings_backup_title)
                    .setCancelable(false)
                    .setMessage(R.string.logout_backup_message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        onLogoutBackupYes();
                    })
                    .setNegativeButton(R.string.no, (dialog, which) -> {
                        onLogoutWithoutBackup(lLogoutListener);
                    })
                    .setNeutralButton(R.string.cancel, null)
                    .show();
        } else {
            showLogoutDialog(this.activity, lLogoutListener);
        }
    }

    public final DialogBuilder getProgressDialog() {
        return this.progressDialog;
    }

    public final DialogBuilder getLogoutDialog() {
        return this.logoutDialog;
    }

    /**
     * The dialog is not cancelable, so the user must pick a button; only the positive one runs the
     * given listener, while the negative one just closes.
     */
    private final void showLogoutDialog(Context context, DialogInterface.OnClickListener listener) {
        new DialogBuilder(context)
                .setTitle(R.string.information)
                .setCancelable(false)
                .setMessage(R.string.logout_confirm_message)
                .setPositiveButton(R.string.title_section_logout, listener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The progress dialog is created before the backup is triggered, so callbacks that read
     * progressDialog find it in place; each backup gets its own listener.
     */
    private final void startBackup(Context context) {
        showBackupProgressDialog(context);
        BackUpManager.getInstance().triggerManualBackUp(new BackupProgressListener());
    }

    private final void showBackupProgressDialog(Context context) {
        // If createLoadingDialog yields null, the null checks below skip the buttons and show, but
        // startBackup still triggers the backup.
        this.progressDialog = AlertHelper.createLoadingDialog(context,
                R.string.settings_backup_title,
                R.string.backup_progress_message, true);

        DialogBuilder progress = this.progressDialog;
        if (progress != null) {
            // The hide and cancel buttons both call cancelManualRequest; only the label differs
            // within this class.
            progress.setPositiveButton(context.getResources().getString(R.string.hide), (dialog, which) -> {
                BackUpManager.getInstance().cancelManualRequest();
            });
        }

        DialogBuilder progress2 = this.progressDialog;
        if (progress2 != null) {
            progress2.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> {
                BackUpManager.getInstance().cancelManualRequest();
            });
        }

        DialogBuilder progress3 = this.progressDialog;
        if (progress3 != null) {
            progress3.show();
        }
    }

    private final void showBackupSuccessDialog() {
        // Success is shown through showErrorDialog with a success title; confirming it continues
        // to the logout confirmation in onBackupSuccessConfirmed.
        AlertHelper.showErrorDialog(this.activity,
                R.string.backup_success_title,
                R.string.data_transfer,
                (dialog, which) -> onBackupSuccessConfirmed());
    }

    private final void showBackupFailedDialog() {
        // The dialog cannot be cancelled; repeat runs startBackup again with a new progress dialog
        // and listener, and cancel reaches the empty onDismissClick, so the dialog just closes.
        DialogBuilder builder = new DialogBuilder(this.activity);
        builder.setMessage(R.string.backup_failed_message_internet);
        builder.setTitle(R.string.backup_failed_title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.repeat, (dialog, which) -> {
            onRetryBackupClick();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            onDismissClick();
        });
        builder.show();
    }

    /**
     * backupDone tells the handlers whether a backup already took place; the only shown caller,
     * onLogoutBackupYes, passes false.
     */
    private final void showBackupReminderDialog(Context context, FragmentManager fragmentManager, boolean backupDone) {
        new DialogBuilder(context, false, true)
                .setMessage(R.string.databackup_reminder_dialog_message)
                .setPositiveButton(R.string.databackup_action_backup, (dialog, which) -> {
                    // With backupDone false this turns on auto backup and then starts a manual
                    // backup.
                    onBackupConfirmed(fragmentManager, backupDone, context);
                })
                .setNegativeButton(R.string.databackup_action_no_backup, (dialog, which) -> {
                    // With backupDone false this only clears the dialog field; with true it also
                    // shows the follow-up reminder.
                    onBackupDeclined(backupDone, context, fragmentManager);
                })
                .setNeutralButton(R.string.vw_lawfull_datenschutzbedingung, (dialog, which) -> {
                    onPrivacyClick(context);
                })
                .setCancelable(false)
                .setTitle(R.string.databackup_reminder_dialog_title)
                .show();
    }

    /**
     * Reached only from onBackupDeclined when backupDone is true; the positive button turns on
     * auto backup, the negative one only resets the reminder.
     */
    private final void showBackupReminder(Context context, FragmentManager fragmentManager) {
        new DialogBuilder(context)
                .setMessage(R.string.databackup_reminder_confirm_message)
                .setTitle(R.string.settings_backup_title)
                .setCancelable(false)
                .setPositiveButton(R.string.databackup_action_backup, (dialog, which) -> {
                    onBackupReminderYes(fragmentManager);
                })
                .setNegativeButton(R.string.databackup_action_no_backup, (dialog, which) -> {
                    onNoBackupClick();
                })
                .show();
    }

    /**
     * Enables auto backup and resets the reminder, then asks the fragment in R.id.container to
     * refresh its backup card; if that fragment is missing or is not a HomeFragment2, nothing is
     * refreshed.
     */
    private final void refreshAfterBackup(FragmentManager fragmentManager) {
        BackUpManager.getInstance().setAutoBackUpEnabled(true);
        BackUpManager.getInstance().resetReminder();
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof HomeFragment2) {
            ((HomeFragment2) fragment).updateBackupCard();
        }
    }

    private final void onLogoutBackupYes() {
        // With auto backup already on, the backup starts at once; otherwise the reminder dialog
        // appears with backupDone false, so confirming it turns auto backup on before the backup
        // starts.
        if (BackUpManager.isAutoBackUpEnabled()) {
            startBackup(this.activity);
        } else {
            FragmentActivity activity = this.activity;
            FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "activity.supportFragmentManager");
            showBackupReminderDialog(activity, supportFragmentManager, false);
        }
    }

    private final void onLogoutWithoutBackup(DialogInterface.OnClickListener logoutListener) {
        showLogoutDialog(this.activity, logoutListener);
    }

    /**
     * Requests a manual backup with a fresh listener, then shows a default progress dialog stored
     * in logoutDialog; checkNotNull throws if the helper returns null, and the dialog stays up
     * until onFinished dismisses it.
     */
    private final void startLogoutWithProgress() {
        BackUpManager.getInstance().requestManualBackUp(new BackupProgressListener());
        this.logoutDialog = AlertHelper.createDefaultProgressDialog(this.activity);
        DialogBuilder builder = this.logoutDialog;
        Intrinsics.checkNotNull(builder);
        builder.show();
    }

    private final void onBackupReminderYes(FragmentManager fragmentManager) {
        refreshAfterBackup(fragmentManager);
    }

    private final void onNoBackupClick() {
        BackUpManager.getInstance().resetReminder();
    }

    /**
     * The refresh runs first in either case; a backup is started only when none has been done yet.
     */
    private final void onBackupConfirmed(FragmentManager fragmentManager, boolean backupDone, Context context) {
        refreshAfterBackup(fragmentManager);
        if (!backupDone) {
            startBackup(context);
        }
    }

    /**
     * Only after a completed backup does declining reset the reminder and ask once more through
     * showBackupReminder.
     */
    private final void onBackupDeclined(boolean backupDone, Context context, FragmentManager fragmentManager) {
        if (backupDone) {
            BackUpManager.getInstance().resetReminder();
            showBackupReminder(context, fragmentManager);
        }
        this.dialog = null;
    }

    private final void onPrivacyClick(Context context) {
        Intent intent = new Intent(context, LawfulActivity.class);
        // With CLEAR_TOP, an existing LawfulActivity in the task is brought forward and the
        // activities above it are finished, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EnsightenPath", "DataPrivacyScreen");
        intent.putExtra("URL_PARAMETER", LegalText.PRIVACY.getUrlParameter());
        context.startActivity(intent);
        this.dialog = null;
    }

    private final void onBackupSuccessConfirmed() {
        // After a successful backup the user still confirms logout; the positive button then runs
        // startLogoutProgress.
        showLogoutDialog(this.activity, (dialog, which) -> {
            startLogoutProgress();
        });
    }

    private final void onRetryBackupClick() {
        startBackup(this.activity);
    }

    /**
     * Does nothing, so the failure dialog's cancel button only closes that dialog.
     */
    private final void onDismissClick() {
    }

    private final void onBackupSuccess() {
        showBackupSuccessDialog();
    }

    private final void onBackupFailed() {
        showBackupFailedDialog();
    }

    /**
     * Same steps as startLogoutWithProgress: request with a new listener, then show and store the
     * default progress dialog.
     */
    private final void startLogoutProgress() {
        BackUpManager.getInstance().requestManualBackUp(new BackupProgressListener());
        this.logoutDialog = AlertHelper.createDefaultProgressDialog(this.activity);
        DialogBuilder builder = this.logoutDialog;
        Intrinsics.checkNotNull(builder);
        builder.show();
    }

    /**
     * Each callback returns early if the activity is finishing, and otherwise hands its UI work to
     * ViewTransitions.runOnMainThread, capturing the argument as a final value.
     */
    private final class BackupProgressListener implements BackUpManager.BackUpListener {
        public BackupProgressListener() {
            Intrinsics.checkNotNullParameter(BackupDialogController.this, "this$0");
        }

        @Override
        public void onProgress(final float progress) {
            // The finishing check runs before the work is posted, not again when the posted work
            // runs.
            if (BackupDialogController.this.activity.isFinishing()) {
                return;
            }
            ViewTransitions.runOnMainThread(() -> {
                updateProgress(progress);
            });
        }

        private final void updateProgress(float progress) {
            VwcLogger.debug(BackupDialogController.this.tag, Intrinsics.stringPlus("Progress : ", progress));
            DialogBuilder builder = BackupDialogController.this.getProgressDialog();
            if (builder != null) {
                // The cast truncates, so a progress of 42.9 is shown as 42.
                builder.setProgress((int) progress);
            }
        }

        @Override
        public void onFailed(final int errorCode) {
            if (BackupDialogController.this.activity.isFinishing()) {
                return;
            }
            ViewTransitions.runOnMainThread(() -> {
                onBackupErrorDismiss(errorCode);
            });
        }

        private final void onBackupErrorDismiss(int errorCode) {
            DialogBuilder builder = BackupDialogController.this.getProgressDialog();
            if (builder != null) {
                builder.dismiss();
            }
            // Error code 1 only dismisses the progress dialog; any other code, for example 2, also
            // opens the failure dialog with its retry button.
            if (errorCode != 1) {
                onBackupFailed();
            }
        }

        @Override
        public void onSuccess(final int result) {
            if (BackupDialogController.this.activity.isFinishing()) {
                return;
            }
            ViewTransitions.runOnMainThread(() -> {
                onBackupCompleteDismiss();
            });
        }

        /**
         * The progress dialog is dismissed before the success dialog opens, so the two never show
         * together.
         */
        private final void onBackupCompleteDismiss() {
            DialogBuilder builder = BackupDialogController.this.getProgressDialog();
            if (builder != null) {
                builder.dismiss();
            }
            onBackupSuccess();
        }

        @Override
        public void onFinished(final boolean result) {
            if (BackupDialogController.this.activity.isFinishing()) {
                return;
            }
            ViewTransitions.runOnMainThread(() -> {
                navigateToHomeScreen();
            });
        }

        private final void navigateToHomeScreen() {
            // With no primary navigation fragment, navigation is skipped, but the logout progress
            // dialog is still dismissed.
            Fragment fragment = BackupDialogController.this.getActivity().getSupportFragmentManager().getPrimaryNavigationFragment();
            if (fragment != null) {
                NavHostFragment.findNavController(fragment).navigate(R.id.action_more_fragment_to_new_homescreen);
            }
            DialogBuilder builder = BackupDialogController.this.getLogoutDialog();
            if (builder != null) {
                builder.dismiss();
            }
        }

        /**
         * Backup time and start events need no UI here, so both callbacks do nothing.
         */
        @Override
        public void onBackUpTime(long time) {
        }

        @Override
        public void onStarted() {
        }
    }
}
