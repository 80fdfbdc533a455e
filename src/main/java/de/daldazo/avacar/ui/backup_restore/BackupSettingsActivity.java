/*
 * Runs the backup settings screen, which shows the last backup time, a backup-state icon, a
 * per-type count of entries to back up, and controls to pick the connection type and start a
 * manual backup. onCreate wires the views and, while auto backup is off, offers a reminder dialog
 * whose confirm button enables auto backup and requests a backup. onResume, the status icon and
 * the backup callbacks all redraw through updateViews, which reads its state from BackUpManager. A
 * manual backup first stores a progress dialog in the dialog field and then registers one listener
 * whose callbacks move to the UI thread to update or dismiss that dialog and show a success or
 * error dialog.
 */
package de.daldazo.avacar.ui.backup_restore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.AvaCarApp;
import app.core.BackUpManager;
import de.daldazo.avacar.backend_integration.backup_restore.BackupType;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.core.AlertHelper;
import app.core.DialogBuilder;
import app.core.VwcLogger;
import app.core.ServiceClassProvider;
import app.core.SpinnerHelper;

/**
 * The screen's state is read from BackUpManager; the activity itself holds only the current
 * progress dialog and backup listener.
 */
public class BackupSettingsActivity extends BaseHomeActivity {
    private static final String TAG = BackupSettingsActivity.class.getSimpleName();
    /**
     * Progress dialog of the current manual backup, set by showBackupProgressDialog and used by
     * the listener callbacks, which expect it to exist before the listener is registered.
     */
    DialogBuilder dialog;
    /**
     * Kept so the same instance can be removed before a new one is added and again in onDestroy;
     * null until the first manual backup.
     */
    private BackUpManager.BackUpListener backupListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_settings);

        LinearLayout toolbarContainer = findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = toolbarContainer.findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView backupStatus = findViewById(R.id.backup_status);
        backupStatus.setOnClickListener(this::onBackupStatusClick);
        findViewById(R.id.backUp_info).setOnClickListener(this::onBackupInfoClick);
        View backupTypeContainer = findViewById(R.id.backup_connection_type);
        View separatorLayout = backupTypeContainer.findViewById(R.id.layoutAdditionalDataSeparator);
        separatorLayout.setVisibility(View.GONE);
        // Both the initial selection and the listener map positions to ConnectionType by ordinal,
        // so the label at position i must belong to values()[i].
        Spinner spinner = SpinnerHelper.setupSpinner(BackupSettingsActivity.this, backupTypeContainer,
                        R.drawable.backup_dropdown, getString(R.string.type_of_backup), Arrays.asList(BackUpManager.ConnectionType.getLabels()));
        spinner.setSelection(BackUpManager.getConnectionType().ordinal());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The comparison runs before setConnectionType, so getConnectionType still returns
                // the previous type; the first callback Android delivers for the preset selection
                // matches and does not reload.
                if (i != BackUpManager.getConnectionType().ordinal()) {
                    //Connection Type changed, force reloading views backup info
                    updateViews(true);
                }
                // Stored on every selection, including a repeat of the current type.
                BackUpManager.getInstance().setConnectionType(BackUpManager.ConnectionType.values()[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        Button startBackupButton = findViewById(R.id.backup_start);
        startBackupButton.setOnClickListener(this::onBackupStartClick);
        View moreSettingsOverviewButton = findViewById(R.id.more_settings_overview);
        ((VWTypeFaceTextView) moreSettingsOverviewButton.findViewById(R.id.preference_textView)).setText(R.string.menu_more_options);
        moreSettingsOverviewButton.setOnClickListener(this::openMoreSettings);
        View privacyPolicy = findViewById(R.id.privacy_policy);
        ((VWTypeFaceTextView) privacyPolicy.findViewById(R.id.preference_textView)).setText(R.string.vw_lawfull_datenschutzbedingung);
        privacyPolicy.setOnClickListener(this::onPrivacyClick);
        // The reminder is shown on every onCreate while auto backup is off, including
        // recreation after a configuration change, because savedInstanceState is not checked.
        if (!BackUpManager.isAutoBackUpEnabled()) {
            showReminderDialog();
        }
    }

    private void showReminderDialog() {
        DialogBuilder dialog = new DialogBuilder(this, true, true);
        // Positive enables auto backup and requests one, negative opens the privacy text without
        // changing backup state, and neutral only closes; with cancelable set to false one of the
        // three buttons must be used.
        dialog.setMessage(R.string.databackup_reminder_dialog_message)
                .setPositiveButton(R.string.databackup_action_backup, this::onBackupConfirmed)
                .setNegativeButton(R.string.vw_lawfull_datenschutzbedingung, this::openPrivacyFromReminder)
                .setNeutralButton(R.string.cancel, null)
                .setCancelable(false)
                .setTitle(R.string.databackup_reminder_dialog_title)
                .show();
    }

    private void openPrivacyFromReminder(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(BackupSettingsActivity.this, LawfulActivity.class);
        // CLEAR_TOP brings an existing LawfulActivity forward and closes activities above it
        // instead of stacking a second one; the extras select the privacy screen and its legal
        // text.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EnsightenPath", "DataPrivacyScreen");
        intent.putExtra("URL_PARAMETER", LegalText.PRIVACY.getUrlParameter());
        startActivity(intent);
    }

    private void onBackupConfirmed(DialogInterface dialogInterface, int i) {
        // The flag is set before the request, and refreshViews then shows the enabled state
        // because isBackupAvailable reads the same flag; this path registers no listener, so no
        // progress dialog appears.
        BackUpManager.getInstance().setAutoBackUpEnabled(true);
        BackUpManager.getInstance().requestBackUp();
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the manager no longer calls back into this finished
        // activity.
        BackUpManager.getInstance().removeListener(backupListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redrawn each time the screen returns to the front, so the last backup time and state
        // match BackUpManager's current values.
        refreshViews();
    }

    /**
     * Builds a list of titles and number of entries to back up.
     *
     * @return one "title: count" line per backed up entry type
     */
    public String getBackupSummary() {
        // One count per BackupType, indexed by ordinal; the array must be at least as long as
        // BackupType.values().
        int[] backupCounts = BackUpManager.getInstance().getRetryIntervals();
        String summary = "";
        // Tires are shown as one line: with TIRE 2 and NEW_TIRE 3 it reads "Tires: 5", with TIRE 0
        // and NEW_TIRE 3 it uses the new-tires title and 3, and with both 0 there is no line.
        if (backupCounts[BackupType.TIRE.ordinal()] + backupCounts[BackupType.NEW_TIRE.ordinal()] != 0) {
            if (backupCounts[BackupType.TIRE.ordinal()] > 0) { //Has Tires
                summary += getString(R.string.title_tires) + ": " + (backupCounts[BackupType.TIRE.ordinal()] + backupCounts[BackupType.NEW_TIRE.ordinal()]) + " \n";
            } else {
                summary += getString(R.string.title_new_tires) + ": " + (backupCounts[BackupType.NEW_TIRE.ordinal()]) + " \n";
            }
        }
        // Vehicle data is one line carrying the largest of three counts: VEHICLE 1, VEHICLE_IMG 3
        // and SERVICE_PARTNER 2 give 3.
        int vehicleCount = Math.max(Math.max(backupCounts[BackupType.VEHICLE.ordinal()], backupCounts[BackupType.VEHICLE_IMG.ordinal()]), backupCounts[BackupType.SERVICE_PARTNER.ordinal()]);
        if (vehicleCount != 0) {
            summary += getString(R.string.carport_vehicle_details) + ": " + vehicleCount + " \n";
        }
        // Only types with a nonzero string id and a nonzero count add a line here; a type that has
        // an id and is also summed above would be listed twice.
        for (BackupType type : BackupType.values()) {
            int valueId = type.getBackupStringId();
            if (valueId != 0 && backupCounts[type.ordinal()] != 0) {
                summary += getString(valueId) + ": " + (backupCounts[type.ordinal()]) + " \n";
            }
        }
        // PRO_VALUE gets its own line after the loop, placing it last.
        if (backupCounts[BackupType.PRO_VALUE.ordinal()] != 0) {
            summary += getString(R.string.provalues_backup_name) + ": " + (backupCounts[BackupType.PRO_VALUE.ordinal()]) + " \n";
        }
        // Empty when every count is zero; each line ends with a space and a newline.
        return summary;
    }

    private void refreshViews() {
        updateViews(false);
    }

    /**
     * @param reload
     *         <code>true</code> to show the backup details regardless of the current backup state
     */
    private void updateViews(boolean reload) {
        ImageView backupStatus = findViewById(R.id.backup_status);
        TextView todoMessage = findViewById(R.id.todo_message);
        TextView todoDetails = findViewById(R.id.todo_details);
        Button startBackupButton = findViewById(R.id.backup_start);
        TextView lastBackupVal = findViewById(R.id.last_backup_val);
        ImageView detailsSwitch = findViewById(R.id.details_switch);
        View greenLayout = findViewById(R.id.details_switch_container);
        View detailsContainer = findViewById(R.id.something_to_do);
        // Day.month.year, a bar, then 24-hour time, with a trailing space so a German time unit
        // can be appended directly.
        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd.MM.yyyy | HH:mm ", Locale.getDefault());

        long timestamp = BackUpManager.getLastBackUpTime();
        String date = "";

        // A timestamp of zero or below means no backup yet, and the field is cleared to an empty
        // string.
        if (timestamp > 0) {
            date = dateTimeFormatter.format(new Date(timestamp));
            if (AvaCarApp.getChosenLanguage() == Language.German) {
                date += getString(R.string.pdf_trip_time_unit);
            }
        }
        lastBackupVal.setText(date);

        // With reload true, the details are shown even while backup is disabled. The start button
        // additionally depends on a vehicle being known, not on the backup state.
        if (reload || isBackupAvailable()) {
            backupStatus.setImageResource(R.drawable.backup_yes);
            todoMessage.setText(R.string.settings_backup_info);
            todoDetails.setVisibility(View.VISIBLE);
            todoDetails.setText(getBackupSummary());
            todoMessage.setVisibility(View.VISIBLE);
            detailsSwitch.setImageResource(R.drawable.miniicons_moreinfos);
            // The click handler is set on every update, and the details start collapsed with the
            // more-info icon whatever their state was before.
            greenLayout.setOnClickListener(view -> toggleDetails(detailsContainer, detailsSwitch, view));
            detailsContainer.setVisibility(View.GONE);
            detailsSwitch.setVisibility(View.VISIBLE);
            // The start button and its layout depend on hasVin, not on the backup state; the local
            // name does not match what it reads.
            boolean isBackupEnabled = BackUpManager.hasVin();
            findViewById(R.id.bckup_buttonlayout).setVisibility(isBackupEnabled ? View.VISIBLE : View.GONE);
            startBackupButton.setVisibility(isBackupEnabled ? View.VISIBLE : View.GONE);
        } else {
            // Leaves only the no-backup icon and the last backup time visible.
            backupStatus.setImageResource(R.drawable.backup_no);
            todoDetails.setVisibility(View.GONE);
            startBackupButton.setVisibility(View.GONE);
            detailsSwitch.setVisibility(View.INVISIBLE);
            todoMessage.setVisibility(View.GONE);
            findViewById(R.id.bckup_buttonlayout).setVisibility(View.GONE);
            // This is the same view as detailsContainer, so the details are collapsed in both
            // branches.
            findViewById(R.id.something_to_do).setVisibility(View.GONE);
        }
    }

    private void onBackupStatusClick(View ignoredView) {
        // Redraws without reload, so the result follows the auto backup flag alone.
        refreshViews();
    }

    /**
     * Toggle the view from visible to hidden and vice-versa
     */
    private static void toggleDetails(View detailsContainer, ImageView detailsSwitch, View ignoredView) {
        int switchResource;
        // Only GONE counts as collapsed; any other visibility, INVISIBLE included, is treated as
        // expanded and hidden by this tap.
        if (detailsContainer.getVisibility() == View.GONE) {
            detailsContainer.setVisibility(View.VISIBLE);
            switchResource = R.drawable.miniicons_lessinfos;
        } else {
            detailsContainer.setVisibility(View.GONE);
            switchResource = R.drawable.miniicons_moreinfos;
        }
        detailsSwitch.setImageResource(switchResource);
    }

    private void openMoreSettings(View view) {
        Intent backupSettings = new Intent(this, BackupMoreSettingsActivity.class);
        // CLEAR_TOP reuses an existing BackupMoreSettingsActivity in the back stack instead of
        // stacking another.
        backupSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backupSettings);
    }

    private void onPrivacyClick(View view) {
        openPrivacyPolicy();
    }

    private void onBackupStartClick(View view) {
        showBackupFlow();
    }

    private void onBackupInfoClick(View view) {
        // A plain message dialog that does not change backup state.
        AlertHelper.showMessage(this, getString(R.string.data_transfer_info), getString(R.string.settings_information_headline));
    }

    private void onProgressUpdated(float progress) {
        // The cast truncates, so 42.9 is shown and logged as 42.
        int progressValues = (int) progress;
        VwcLogger.debug(TAG, "Progress : " + progressValues);
        // Uses the field set by showBackupProgressDialog, which showBackupFlow creates before
        // registering the listener.
        dialog.setProgress(progressValues);
    }

    private void onBackupFinished() {
        // The progress dialog closes before the success message opens; refreshViews then shows the
        // new last backup time.
        dialog.dismiss();
        showBackupSuccess();
        refreshViews();
    }

    /**
     * Dismisses the progress dialog and shows an error dialog unless the error code is 1.
     *
     * @param error
     *         error code reported by the backup
     */
    private void onBackupFailed(int error) {
        dialog.dismiss();
        if (error != 1) {
            showBackupError(error);
        }
        // Redrawn after every failure, whether or not an error dialog was shown.
        refreshViews();
    }

    private static void onCancelClick(DialogInterface dialogInterface, int i) {
        // Static because it only calls the BackUpManager singleton.
        BackUpManager.getInstance().cancelManualRequest();
    }

    /**
     * Show the backup progress dialog.
     * <li> User can either hide the dialog ({@link #onHideClick(DialogInterface, int)})
     * or cancel the backup ({@link #onCancelClick(DialogInterface, int)})
     */
    private void showBackupProgressDialog() {
        // Replaces the field's reference, so later callbacks act on the newest progress dialog.
        dialog = AlertHelper.createActivityLoadingDialog(this, R.string.settings_backup_title, R.string.backed_data_transfer, true);
        dialog.setPositiveButton(getResources().getString(R.string.hide), BackupSettingsActivity::onHideClick);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), BackupSettingsActivity::onCancelClick);
        dialog.show();
    }

    /**
     * Hide the progress dialog which is shown on backup flow.
     */
    private static void onHideClick(DialogInterface di, int which) {
        BackUpManager.getInstance().cancelManualRequest();
    }

    private void showBackupFlow() {
        // The dialog must exist before the listener is registered, because the callbacks dismiss
        // and update it.
        showBackupProgressDialog();
        registerBackupListener();
    }

    private boolean isBackupAvailable() {
        // Depends only on the auto backup flag.
        return BackUpManager.isAutoBackUpEnabled();
    }

    /**
     * Show that the backup was successful.
     * <li> Called when the backup process finished
     */
    private void showBackupSuccess() {
        // Shown after the progress dialog is dismissed in onBackupFinished.
        AlertHelper.showMessage(this, getString(R.string.all_data_transferred_success), getString(R.string.data_transfer));
    }

    /**
     * Show that the backup failed
     * <li> Called when the backup process reported an error
     */
    private void showBackupError(int errorCode) {
        // The local variable shadows the progress-dialog field, so the button lambdas below
        // dismiss this error dialog.
        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setTitle(getString(R.string.data_transfer_failed));

        String positiveText;
        DialogInterface.OnClickListener onPositiveClicked;
        dialog.setCancelable(false);
        // The other error codes offer Repeat, which runs the whole flow again with a new progress
        // dialog and a new listener in place of the old one.
        if (errorCode == 3) { // login required
            positiveText = getString(R.string.vw_id_register);
            dialog.setMessage(getString(R.string.vw_lawfull_login_required));
            onPositiveClicked = (di, which) -> onRegisterClick(dialog, di, which);
        } else {
            dialog.setMessage(getString(R.string.all_data_transferred_failed));
            positiveText = getString(R.string.repeat);
            onPositiveClicked = (di, which) -> onRepeatClick(dialog, di, which);
        }
        dialog.setPositiveButton(positiveText, onPositiveClicked);
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    private void onRegisterClick(DialogBuilder dialog, DialogInterface dialogInterface, int i) {
        dialog.dismiss();

        // NEW_TASK with CLEAR_TASK starts the activity from ServiceClassProvider in a fresh task
        // and clears the current one; finish also ends this screen, and the extras ask it to open
        // the login step.
        Intent welcomeIntent = new Intent(this, ServiceClassProvider.getActivityClass());
        welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        welcomeIntent.putExtra("START_VW_PROFILE_MASK", false);
        welcomeIntent.putExtra("START_CONNECT_WITH_LOGIN", true);
        startActivity(welcomeIntent);
        finish();
    }

    private void onRepeatClick(DialogBuilder dialog, DialogInterface dialogInterface, int i) {
        // The error dialog closes before the new progress dialog opens.
        dialog.dismiss();
        showBackupFlow();
    }

    private void openPrivacyPolicy() {
        // Same target and extras as the privacy button in the reminder dialog.
        Intent intent = new Intent(this, LawfulActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EnsightenPath", "DataPrivacyScreen");
        intent.putExtra("URL_PARAMETER", LegalText.PRIVACY.getUrlParameter());
        startActivity(intent);
    }

    /**
     * Each call replaces the listener of the previous call, for example again after Repeat, and
     * onDestroy removes it. Callbacks are skipped once the activity is finishing and are otherwise
     * posted to the UI thread.
     */
    protected Void registerBackupListener() {
        // Removing first keeps a single listener registered even after repeated starts.
        BackUpManager.getInstance().removeListener(backupListener);
        BackUpManager.getInstance().addListener(backupListener = new BackUpManager.BackUpListener() {
            @Override
            public void onProgress(float progress) {
                // isFinishing is checked on the calling thread before posting, so the activity can
                // still start finishing before the posted work runs.
                if (isFinishing()) return;
                runOnUiThread(() -> onProgressUpdated(progress));
            }

            @Override
            public void onSuccess(int type) {
                if (isFinishing()) return;
                runOnUiThread(BackupSettingsActivity.this::onBackupFinished);
            }

            @Override
            public void onFailed(int error) {
                if (isFinishing()) return;
                runOnUiThread(() -> onBackupFailed(error));
            }

            @Override
            public void onStarted() {
                isFinishing();
            }

            @Override
            public void onFinished(boolean isAvailable) {
            }

            @Override
            public void onBackUpTime(long lastBackupTime) {
            }
        });
        return null;
    }
}
