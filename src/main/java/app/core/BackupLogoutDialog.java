package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.vwconnect.R;

/**
 * The backup reminder shown before a logout in the drawer home (the bottom-bar home shows the
 * same dialog through BackupDialogController): backing up enables the automatic backup and, when
 * no backup was made yet, runs the given listener.
 */
public final class BackupLogoutDialog {

    private final Fragment fragment;
    private final Activity activity;

    public BackupLogoutDialog(Fragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public void showConfirmation(boolean backupDone, DialogInterface.OnClickListener onBackup) {
        new DialogBuilder(activity, false, true)
                .setMessage(R.string.databackup_reminder_dialog_message)
                .setPositiveButton(R.string.databackup_action_backup, (dialog, which) -> {
                    BackUpManager.getInstance().setAutoBackUpEnabled(true);
                    BackUpManager.getInstance().resetReminder();
                    if (!backupDone) {
                        onBackup.onClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.databackup_action_no_backup, (dialog, which) -> {
                    if (backupDone) {
                        BackUpManager.getInstance().resetReminder();
                    }
                })
                .setNeutralButton(R.string.vw_lawfull_datenschutzbedingung, (dialog, which) -> openPrivacy())
                .setCancelable(false)
                .setTitle(R.string.databackup_reminder_dialog_title)
                .show();
    }

    private void openPrivacy() {
        Intent intent = new Intent(activity, LawfulActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EnsightenPath", "DataPrivacyScreen");
        intent.putExtra("URL_PARAMETER", LegalText.PRIVACY.getUrlParameter());
        activity.startActivity(intent);
    }
}
