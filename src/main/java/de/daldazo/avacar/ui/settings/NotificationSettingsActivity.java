/*
 * Notification settings screen: all content comes from the activity_notification_settings layout,
 * and onCreate only inflates it and installs the shared toolbar with an up arrow.
 */
package de.daldazo.avacar.ui.settings;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

/**
 * Settings for Notifications
 */

public class NotificationSettingsActivity extends BaseHomeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        LinearLayout toolbarLayout = findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = toolbarLayout.findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
