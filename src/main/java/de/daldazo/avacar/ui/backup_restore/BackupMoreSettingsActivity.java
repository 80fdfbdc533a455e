/*
 * Backup settings screen. The activity sets up an up-enabled toolbar and adds
 * BackupSettingsFragment only when the container is empty, so a recreated activity keeps the
 * restored fragment. The fragment binds an automatic-backup switch to the "settings_auto_backUp"
 * preference, and a delete row that is enabled only when "last_backup_time" holds a value other
 * than -1. Deleting goes through a confirmation dialog and then a progress dialog while
 * BackUpManager erases all data. The listener posts progress, success and failure handling to the
 * UI thread, where the delete row is rechecked and the dialog is closed.
 */
package de.daldazo.avacar.ui.backup_restore;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.core.BackUpManager;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSettingsRow;
import de.daldazo.vwconnect.R;

import app.core.AlertHelper;
import app.core.DialogBuilder;
import app.core.HomeFragment;
import app.core.VwcLogger;
import app.core.PreferenceStore;

public class BackupMoreSettingsActivity extends BaseHomeActivity {

	private static final String TAG2 = BackupMoreSettingsActivity.class.getSimpleName();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_more);
		// The cast chain has no null checks, so activity_backup_more must contain tool_bar_layout
		// with tool_bar inside it.
		Toolbar toolbar = (Toolbar) ((LinearLayout) findViewById(R.id.tool_bar_layout)).findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(R.id.container) == null) {
			fm.beginTransaction()
				.replace(R.id.container, new BackupSettingsFragment())
				.commit();
		}
	}

	public static class BackupSettingsFragment extends HomeFragment {
		/**
		 * Created by showProgressDialog just before the erase request; the failure and success
		 * callbacks check it for null before posting work that uses it.
		 */
		DialogBuilder progressDialog;

		LayoutViewSettingsRow autoBackupRow;
		LayoutViewSettingsRow deleteDataRow;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflated with no parent, so the root's layout parameters from XML are not applied
			// here.
			View layout = inflater.inflate(R.layout.activity_more_backup_settings, null);

			boolean backUpEnabled = PreferenceStore.INSTANCE.getBooleanWithDefault("settings_auto_backUp", false);

			autoBackupRow = layout.findViewById(R.id.setting_data_backup_automatic);
			autoBackupRow.setChecked(backUpEnabled);
			// Each toggle writes straight to the preference; the switch reads it back only when
			// the view is created again.
			autoBackupRow.setOnCheckedChangedListener(BackupSettingsFragment::setAutoBackupEnabled);

			deleteDataRow = layout.findViewById(R.id.setting_data_backup_delete);
			deleteDataRow.setOnClickListener(this::onDeleteRowClicked);
			deleteDataRow.setSeparatorVisibility(View.GONE);

			return layout;
		}

		@Override
		public void onResume() {
			super.onResume();
			updateDeleteRowEnabled();
		}

		private void updateDeleteRowEnabled() {
			long val = PreferenceStore.INSTANCE.getLongWithDefault("last_backup_time", -1L);
			// -1 is the default used when no backup time is stored; any stored value, even 0,
			// enables the row.
			deleteDataRow.setEnabled(-1L != val);
		}

		private static void refreshDeleteRow(BackupSettingsFragment activity) {
			activity.updateDeleteRowEnabled();
		}

		// ----------------------------------------------------------------------------------------
		// dialog callback events
		// ----------------------------------------------------------------------------------------

		private void onDeleteRowClicked(final View view) {
			showDeleteConfirmDialog();
		}

		/*package*/ void onDeleteConfirmClicked(DialogInterface dialog, int button) {
			// Both dialog arguments are ignored; the button wiring in showDeleteConfirmDialog
			// alone decides when this runs.
			eraseAllData();
		}

		// ----------------------------------------------------------------------------------------
		// notification methods
		// ----------------------------------------------------------------------------------------

		private static void notifyBackupFailed(BackupSettingsFragment activity) {
			activity.showBackupFailedDialog();
		}

		// ----------------------------------------------------------------------------------------
		// delete actions
		// ----------------------------------------------------------------------------------------

		private void eraseAllData() {
			VwcLogger.wtf(TAG2, "start Erase All");
			showProgressDialog();
			// onFinished, onStarted and onBackUpTime do nothing; only progress, failure and
			// success change the UI.
			BackUpManager.BackUpListener executeBackupEventListener = new BackUpManager.BackUpListener() {
				@Override
				public void onFinished(boolean success) {
				}

				@Override
				public void onStarted() {
				}

				@Override
				public void onBackUpTime(long sum) {

				}

				@Override
				public void onProgress(final float progress) {
					VwcLogger.wtf(TAG2, "onProgress" + progress);
					// getActivity() is null once the fragment is detached, so this guard avoids a
					// NullPointerException and drops updates meant for a finishing activity.
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					getActivity().runOnUiThread(() -> updateProgress(progress));
				}

				@Override
				public void onFailed(int total) {
					VwcLogger.wtf(TAG2, "onFailure");
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					if (progressDialog != null) {
						getActivity().runOnUiThread(() -> onEraseFailure());
					}
				}

				@Override
				public void onSuccess(int total) {

					VwcLogger.wtf(TAG2, "onBackupSuccess");
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					if (progressDialog != null) {
						getActivity().runOnUiThread(() -> onEraseSuccess());
					}
				}

				private void updateProgress(float progress) {
					// Progress is truncated to int; for example, 42.9 is shown as 42.
					progressDialog.setProgress((int) progress);
				}

				private void onEraseFailure() {
					// Failure refreshes the delete row, closes the progress dialog and then shows
					// the failure message; success does the same without the message.
					refreshDeleteRow(BackupSettingsFragment.this);
					progressDialog.dismiss();
					notifyBackupFailed(BackupSettingsFragment.this);
				}

				private void onEraseSuccess() {
					refreshDeleteRow(BackupSettingsFragment.this);
					progressDialog.dismiss();
				}
			};

			BackUpManager.getInstance().requestEraseAll(executeBackupEventListener);
		}

		private void showBackupFailedDialog() {
			new DialogBuilder(getActivity())
					.setMessage(R.string.backup_failed_message_internet)
					.setPositiveButton(R.string.OK, null).setTitle(R.string.settings_backup_title)
					.setCancelable(true).show();
		}

		private static void setAutoBackupEnabled(boolean newState) {
			// Static so it can serve as the switch's method reference without holding the
			// fragment.
			PreferenceStore.INSTANCE.setBoolean("settings_auto_backUp", newState);
		}

		private void showDeleteConfirmDialog() {
			// The positive button is labelled cancel and does nothing; erasing is wired to the
			// negative button, so only that choice calls onDeleteConfirmClicked.
			new DialogBuilder(getActivity())
					.setMessage(R.string.databackup_delete_confirm_message)
					.setPositiveButton(R.string.cancel, null)
					.setNegativeButton(R.string.menu_delete_data, BackupSettingsFragment.this::onDeleteConfirmClicked)
					.setTitle(R.string.settings_backup_title)
					.setCancelable(true)
					.show();
		}

		// ----------------------------------------------------------------------------------------
		// progress dialog
		// ----------------------------------------------------------------------------------------

		private void showProgressDialog() {
			VwcLogger.debug(TAG2, "showProgressDialog");
			// Stored in the field so the erase callbacks can update and dismiss this dialog later.
			progressDialog = AlertHelper.createActivityLoadingDialog(
					getActivity(), R.string.settings_backup_title, R.string.databackup_delete_data_progress_message, true);
			progressDialog.show();
		}
	}
}
