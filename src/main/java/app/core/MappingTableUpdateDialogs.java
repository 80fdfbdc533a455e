/*
 * Shows the dialogs for a mapping table update: an info dialog before updating, a progress dialog
 * while connecting or updating, and success, failure or later messages. UpdateManager reports
 * through the listener callbacks, and each one posts a static helper to the main thread, which
 * then calls an instance method. The progressDialog and updateDialog fields track the open
 * dialogs; while updateDialog is showing, progress text and the success dialog are held back.
 * refreshDialogState picks the dialog that matches UpdateManager's current state.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.vwconnect.R;

public final class MappingTableUpdateDialogs extends ContextWrapper implements UpdateManager.UpdateListener {

    private final Activity activity;
    private ProgressDialog progressDialog;
    private AlertDialog updateDialog;

    public MappingTableUpdateDialogs(Activity activity) {
        // The wrapper uses the application context so getString works, while dialogs are built on
        // the activity itself.
        super(activity.getApplicationContext());

        this.activity = activity;
    }


    /**
     * Each listener callback only hands work to the main thread and touches no dialog
     * directly.
     */
    @Override
    public void onUpToDate() {
        MappingTableUpdateDialogs dialogs = this;
        ViewTransitions.runOnMainThread(() -> showSuccessDialogOnMain(dialogs));
    }

    /* Returns true if update dialog is shown */
    private boolean showUpdateDialog(boolean showAnyway) {
        // Reads as (!flag && !showAnyway) || updateDialog != null: the info dialog opens only when
        // UpdateManager asks for it or the caller forces it, and is never stacked on one already
        // open.
        if (!UpdateManager.INSTANCE.isShowFirstDialog() && !showAnyway || updateDialog != null)
            return false;

        MappingTableUpdateDialogs dialogs = this;

        // updateDialog stays set until OK or cancelling runs onUpdateConfirmed. While it is showing,
        // progress messages and the success dialog are suppressed.
        updateDialog = new DialogBuilder(activity)
                .setMessage(R.string.mapping_table_update_info_text)
                .setTitle(R.string.mapping_table_update_info_title)
                .setPositiveButton(R.string.OK, (dialog, which) -> onUpdateConfirmed(dialogs, dialog, which))
                .setOnCancelListener(dialog -> onUpdateConfirmed(dialogs, dialog, DialogInterface.BUTTON_NEGATIVE)).show();
        return true;
    }

    private void showFailureDialog() {
        // Any running progress dialog is closed first so it does not cover the failure message.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        new DialogBuilder(activity)
                .setMessage(R.string.mapping_table_update_fail_text)
                .setTitle(R.string.mapping_table_update_info_title)
                .setPositiveButton(R.string.OK, null).show();
    }

    private void showSuccessDialog() {
        // While the info dialog is showing, the success dialog and its notification are both
        // skipped.
        if (updateDialog == null || !updateDialog.isShowing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            final AlertDialog.Builder dialogBuilder = new DialogBuilder(activity)
                    .setMessage(R.string.mapping_table_update_success_text)
                    .setTitle(R.string.mapping_table_update_info_title)
                    .setPositiveButton(R.string.OK, null);

            AppNotificationManager.INSTANCE.showMappingTableSuccessNotification();

            dialogBuilder.show();
        }
    }

    private void showProgressDialog() {
        // A new progress dialog is created only when none is showing; the user cannot cancel it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminateDrawable(activity == null ? null : activity.getDrawable(R.drawable.load_animation));
            progressDialog.setIndeterminate(true);
            progressDialog.getWindow().setBackgroundDrawable(activity == null ? null : activity.getDrawable(R.drawable.progress_background));
            progressDialog.show();
        }
    }

    public void refreshDialogState(boolean showAnyway) {
        // The info dialog takes priority; success and in-progress states are checked only when it
        // was not shown.
        if (!showUpdateDialog(showAnyway)) {
            // Success shows when UpdateManager reports a finished update or the launching intent
            // carries dialog_type 2; the extra is removed so a later refresh does not repeat it.
            if (UpdateManager.INSTANCE.consumeUpdatedNotification() || activity.getIntent().getIntExtra("dialog_type", -1) == 2) {
                activity.getIntent().removeExtra("dialog_type");
                showSuccessDialog();
            } else {
                if (UpdateManager.INSTANCE.getState() == UpdateManager.UpdateState.UPDATE_INPROGRESS) {
                    onProgress(0.f);
                } else if (UpdateManager.INSTANCE.getState() == UpdateManager.UpdateState.CONNECTION_INPROGRESS) {
                    onConnectionInProgress();
                }
            }
        }
        // A progress dialog left from an earlier state is closed once UpdateManager is neither
        // connecting nor updating.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (UpdateManager.INSTANCE.getState() != UpdateManager.UpdateState.CONNECTION_INPROGRESS
                    && UpdateManager.INSTANCE.getState() != UpdateManager.UpdateState.UPDATE_INPROGRESS) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public void showLaterDialog() {
        new DialogBuilder(activity)
                .setMessage(R.string.mapping_table_update_later_text)
                .setTitle(R.string.mapping_table_update_info_title)
                .setPositiveButton(R.string.OK, null).show();
    }

    @Override
    public void onProgress(final float value) {
        MappingTableUpdateDialogs dialogs = this;
        ViewTransitions.runOnMainThread(() -> updateProgressText(dialogs, value));
    }

    @Override
    public void onFailed() {
        MappingTableUpdateDialogs dialogs = this;
        ViewTransitions.runOnMainThread(() -> showFailureDialogOnMain(dialogs));
    }

    @Override
    public void onConnectionInProgress() {
        MappingTableUpdateDialogs dialogs = this;
        ViewTransitions.runOnMainThread(() -> showCouplingMessage(dialogs));
    }

    @Override
    public void onNewVersionAvailable(boolean showAnyWay) {
        MappingTableUpdateDialogs dialogs = this;
        ViewTransitions.runOnMainThread(() -> showUpdateDialogOnMain(dialogs, showAnyWay));
    }

    private static void showUpdateDialogOnMain(MappingTableUpdateDialogs dialogs, boolean showAnyway) {
        dialogs.showUpdateDialog(showAnyway);
    }

    private static void showFailureDialogOnMain(MappingTableUpdateDialogs dialogs) {
        dialogs.showFailureDialog();
    }

    private static void showSuccessDialogOnMain(MappingTableUpdateDialogs dialogs) {
        dialogs.showSuccessDialog();
    }

    private static void updateProgressText(MappingTableUpdateDialogs dialogs, float value) {
        // value is a fraction; 0.5 becomes (int) 50, printed on its own line after the update text
        // and followed by the unit string.
        dialogs.setProgressMessage(dialogs.getString(R.string.mapping_table_update_text) + "\n" + (int) (value * 100) + dialogs.getString(R.string.unit_percent));
    }

    private static void showCouplingMessage(MappingTableUpdateDialogs dialogs) {
        dialogs.setProgressMessage(dialogs.getString(R.string.mapping_table_coupling_text));
    }

    private void setProgressMessage(final String text) {
        // Progress text is dropped while the info dialog is open, so no progress dialog covers it.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        showProgressDialog();
        if (progressDialog != null) {
            progressDialog.setMessage(text);
        }
    }

    private static void onUpdateConfirmed(MappingTableUpdateDialogs dialogs, DialogInterface dialog, int which) {
        // Clearing the field lets showUpdateDialog open again and lets progress and success
        // messages through; which is ignored, so OK and cancel act alike.
        dialogs.updateDialog = null;

        UpdateManager.INSTANCE.onFirstDialogShown();
    }
}
