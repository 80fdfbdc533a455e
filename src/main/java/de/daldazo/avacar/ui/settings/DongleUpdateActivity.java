/*
 * Shows the data plug's database version, serial number and software version from PreferenceStore,
 * together with the update status from UpdateManager, and lets the user start a manual update.
 * refreshDongleInfo is the one place that maps the state onto the views. It runs on resume, after
 * a successful doUpdate, and after every update callback through scheduleRefresh. The activity is
 * registered as an UpdateManager listener only between onResume and onPause. bindViews runs in
 * onCreate so that all fields are set before the first refresh in onResume.
 */
package de.daldazo.avacar.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import app.core.DialogBuilder;
import app.core.UpdateManager;
import app.core.PreferenceStore;

/**
 * Dongle update screen.
 */
public class DongleUpdateActivity extends BaseHomeActivity {

	/**
	 * These views are assigned in bindViews and stay null until onCreate has run.
	 */
	ImageView statusImage;
	Button updateStartButton;
	View updateStepsView;
	VWTypeFaceTextView serialNumberText;
	VWTypeFaceTextView swVersionText;
	VWTypeFaceTextView dongleVersionText;
	VWTypeFaceTextView summaryText;

	private void onUpdateClicked(View view) {
		// doUpdate returns true when an update was started; the refresh then shows the new state,
		// and otherwise the user is asked to try later.
		if (UpdateManager.INSTANCE.doUpdate()) {
			refreshDongleInfo();
		} else {
			// Update cannot be started
			showUpdateLaterDialog();
		}
	}

	private void showUpdateLaterDialog() {
		new DialogBuilder(this).setMessage(R.string.mapping_table_update_later_text)
			.setTitle(R.string.mapping_table_update_info_title)
			.setPositiveButton(R.string.OK, null)
			.show();
	}

	private void refreshDongleInfo() {
		UpdateManager.UpdateState status = UpdateManager.INSTANCE.getState();

		dongleVersionText.setText(PreferenceStore.INSTANCE.getString("settings_dongle_db"));
		serialNumberText.setText(PreferenceStore.INSTANCE.getString("settings_dongle_serial"));
		swVersionText.setText(PreferenceStore.INSTANCE.getString("settings_dongle_sw_version"));

		// UP_TO_DATE hides the start button, the update steps and the dummy view; every other
		// state shows them.
		if (status == UpdateManager.UpdateState.UP_TO_DATE) {
			statusImage.setImageResource(R.drawable.dataplug_update_yes);
			summaryText.setText(R.string.mapping_table_update_manuel_not_needed);
			updateStartButton.setVisibility(View.GONE);
			updateStepsView.setVisibility(View.GONE);
			findViewById(R.id.dummy).setVisibility(View.GONE);

		} else {
			statusImage.setImageResource(R.drawable.dataplug_update_no);
			summaryText.setText(R.string.mapping_table_update_manuel_needed);
			updateStartButton.setVisibility(View.VISIBLE);
			updateStepsView.setVisibility(View.VISIBLE);
			findViewById(R.id.dummy).setVisibility(View.VISIBLE);

			// Only if we failed last time or there is completely new version, let user to start manual update.
			boolean isStartEnabled = (status == UpdateManager.UpdateState.UPDATE_FAILED ||
					status == UpdateManager.UpdateState.NEW_AVAILABLE);
			updateStartButton.setEnabled(isStartEnabled);
			// The listener is set again on each refresh, which replaces the earlier one rather
			// than adding a second.
			updateStartButton.setOnClickListener(view -> onUpdateClicked(view));
		}
	}

	private void scheduleRefresh() {
		// runOnUiThread runs the refresh at once on the main thread and posts it there from any
		// other thread, because views may only be touched on the main thread.
		runOnUiThread(() -> reloadInfo());
	}

	private void bindViews() {
		statusImage = findViewById(R.id.update_dongle_status);
		serialNumberText = findViewById(R.id.serial_number_val);
		swVersionText = findViewById(R.id.sw_number_val);
		dongleVersionText = findViewById(R.id.dongle_version_val);
		updateStartButton = findViewById(R.id.update_dongle_start);
		summaryText = findViewById(R.id.update_dongle_summary);
		updateStepsView = findViewById(R.id.update_dongle_updateSteps);
	}

	private void reloadInfo() {
		refreshDongleInfo();
    }

	@Override
	public void onProgress(float progress) {
		// Each callback first lets the base class handle the event and then redraws from the
		// current state; the progress value itself is not shown here.
		super.onProgress(progress);
		this.scheduleRefresh();
	}

	@Override
	public void onFailed() {
		super.onFailed();
		this.scheduleRefresh();
	}

	@Override
	public void onConnectionInProgress() {
		super.onConnectionInProgress();
		this.scheduleRefresh();
	}

	@Override
	public void onUpToDate() {
		super.onUpToDate();
		this.scheduleRefresh();
	}

	@Override
	public void onNewVersionAvailable(boolean mandatory) {
		super.onNewVersionAvailable(mandatory);
		this.scheduleRefresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dongle_update);

		LinearLayout toolbarLayout = findViewById(R.id.tool_bar_layout);
		Toolbar toolbar = toolbarLayout.findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		bindViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UpdateManager.INSTANCE.removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The views are brought up to date before listening starts, so state changes made while
		// the screen was paused are shown.
		refreshDongleInfo();
		UpdateManager.INSTANCE.addListener(this);
	}

}
