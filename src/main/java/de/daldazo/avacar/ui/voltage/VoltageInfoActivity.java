/*
 * Shows a screen whose header displays the current vehicle's voltage and whose contact button
 * hands the warning from the launching intent to a ClickHandler. When an API call is cancelled,
 * onCancel posts a non-cancelable dialog to the UI thread, and pressing OK there logs the user out
 * through the app's service manager.
 */
package de.daldazo.avacar.ui.voltage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.ui.WarningActivity;
import de.daldazo.vwconnect.R;

import app.core.ActiveVehicleManager;
import app.core.ApiResponse;
import app.core.ClickHandler;
import app.core.DialogBuilder;
import app.core.UnitFormatter;

public class VoltageInfoActivity extends WarningActivity {

    @Override
    public void onCancel(ApiResponse apiResponse) {
        // runOnUiThread posts the dialog to the main thread, or runs it at once if already there,
        // because dialogs must be shown from the UI thread.
        runOnUiThread(this::showLoadingFailedDialog);
    }

    private void showLoadingFailedDialog() {
        AlertDialog.Builder alertBuilder = new DialogBuilder(this);
        // Non-cancelable, so back or an outside tap cannot close it; the user must pick Cancel,
        // which only dismisses it, or OK, which logs out.
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getString(R.string.profile_loading_failed_title));
        alertBuilder.setMessage(getString(R.string.token_expired_text_401));
        alertBuilder.setNegativeButton(getString(R.string.cancel), null);
        alertBuilder.setPositiveButton(getResources().getString(R.string.OK), (dialog, which) -> onDialogOkClicked(dialog, which));
        alertBuilder.show();
    }

    private void bindHeader(View headerView, int imageResourceId, String subheadline, String headline)
    {
        ((ImageView)headerView.findViewById(R.id.iv_header_logo)).setImageResource(imageResourceId);
        ((TextView)headerView.findViewById(R.id.tv_header_subheadline)).setText(subheadline != null ? subheadline : "");
        ((TextView)headerView.findViewById(R.id.tv_header_headline)).setText(headline);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voltage_info);

        Intent in = getIntent();
        // Null when the intent carries no DI_WARNING extra; it is handed to the click handler as
        // is.
        Warning currentWarning = (Warning) in.getSerializableExtra("DI_WARNING");
        LinearLayout toolbarContainer = findViewById(R.id.tool_bar_layout);
        Toolbar myToolbar = toolbarContainer.findViewById(R.id.tool_bar);
        // Must run before getSupportActionBar, which returns the action bar built from the toolbar
        // installed here.
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Vehicle vehicle = ActiveVehicleManager.instance.ensureCurrentVehicle();
        View headerView = findViewById(R.id.voltage_layout);
        bindHeader(headerView, R.drawable.myvw_voltage, getString(R.string.title_section_voltage), UnitFormatter.voltageText(vehicle.getVoltage()));

        findViewById(R.id.contact_service_partner_button).setOnClickListener(new ClickHandler(this,currentWarning,null));
    }

    /**
     * Ignores the dialog and button index; any OK press triggers logout.
     */
    private static void onDialogOkClicked(DialogInterface dialog, int which) {
        AvaCarApp.getInstance().getServiceManager().logout();
    }
}
