/*
 * Screen with help text whose links can be tapped, and a switch for the hands-free compatibility
 * mode, stored as "settings_hands_free_compatiblity". Turning the switch on needs
 * READ_PHONE_STATE. If the permission is already held, the value is saved and
 * TripConnectionReceiver is registered at once; otherwise a permission request is made and its
 * observer finishes or reverts the change. Turning the switch off only stores false.
 */
package de.daldazo.avacar.ui.settings;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

import app.core.PermissionHelper;
import app.core.PreferenceStore;
import app.core.RefreshingObserver;
import app.core.TripConnectionReceiver;

/**
 * Hands free calling settings
 */

public class HandsFreeSettingsActivity extends BaseHomeActivity {

	private void setupContent() {
		TextView content = findViewById(R.id.hands_free_content_text);
		String text = getString(R.string.settings_handsfree_content);
		// LinkMovementMethod makes link spans in the text respond to taps; the SPANNABLE buffer
		// type keeps those spans.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		content.setText(text, TextView.BufferType.SPANNABLE);

		SwitchCompat compatibilitySwitch = findViewById(R.id.compatibility_switch);
		// The stored value is applied before the listener is attached, so restoring it does not
		// run onCompatibilityToggled.
		compatibilitySwitch.setChecked(PreferenceStore.INSTANCE.getBoolean("settings_hands_free_compatiblity"));
		compatibilitySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onCompatibilityToggled(buttonView, isChecked));
	}

	private void setupToolbar() {
		LinearLayout toolbarLayout = findViewById(R.id.tool_bar_layout);
		Toolbar toolbar = toolbarLayout.findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	// Handles compatibility switch toggle change
	private void onCompatibilityToggled(CompoundButton buttonView, boolean isChecked) {
		// Switching on without READ_PHONE_STATE requests the permission and returns. The observer
		// then sets the switch state, and on a grant saves it and registers the receiver.
		if (isChecked) {

			boolean granted = PermissionHelper.isGranted(PermissionHelper.Permission.READ_PHONE_STATE);

			if (!granted) {
				PermissionHelper.requestPermission(this, PermissionHelper.Permission.READ_PHONE_STATE,
					new RefreshingObserver() {
						@Override
						public void onStart() {
							// Update the status
							updateCompatibilitySwitch(0);
							// On a grant the preference and the receiver are set here directly,
							// because the toggle handler returned early before reaching its own
							// save.
							PreferenceStore.INSTANCE.setBoolean("settings_hands_free_compatiblity", true);
							TripConnectionReceiver.instance.register(AvaCarApp.getInstance());
						}

						@Override
						public void onStop() {
							// Revert the switch
							updateCompatibilitySwitch(-1);
						}
					});

				// The preference stays unchanged until the observer reports the outcome.
				return;
			}
		}

		// Update preferences
		PreferenceStore.INSTANCE.setBoolean("settings_hands_free_compatiblity", isChecked);

		if (isChecked) {
			// Switch on
			TripConnectionReceiver.instance.register(AvaCarApp.getInstance());
		}
	}

	/**
	 * A status of 0 checks the switch and any other value unchecks it. setChecked fires the
	 * listener from setupContent whenever the value changes, so onCompatibilityToggled runs again;
	 * reverting a checked switch therefore stores false.
	 */
	public void updateCompatibilitySwitch(int status) {
		SwitchCompat compatibilitySwitch;
		if (status == 0) {
			compatibilitySwitch = findViewById(R.id.compatibility_switch);
			compatibilitySwitch.setChecked(true);
		} else {
			compatibilitySwitch = findViewById(R.id.compatibility_switch);
			compatibilitySwitch.setChecked(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hands_free_settings);
		setupToolbar();
		setupContent();
	}
}
