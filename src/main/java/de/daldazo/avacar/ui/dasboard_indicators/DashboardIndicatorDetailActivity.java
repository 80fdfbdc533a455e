/*
 * Shows the details of one dashboard warning passed in the intent under DI_WARNING: an icon, a
 * title, an HTML-formatted description and a contact button. Intent flags decide what the button
 * does. For a non-critical warning it opens a service-partner contact through ClickHandler,
 * optionally labelled for a tire date. For a critical warning it dials a breakdown-service number
 * chosen from the app's country and the phone's ability to place calls. A result for request 789
 * ends the screen and may be passed back to the caller, and a cancelled API response shows a
 * dialog that cannot be dismissed with back.
 */
package de.daldazo.avacar.ui.dasboard_indicators;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.WarningActivity;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewCardHeader;
import de.daldazo.vwconnect.R;

import app.core.AccessibilityHelper;
import app.core.AlertHelper;
import app.core.ApiResponse;
import app.core.ClickHandler;
import app.core.DialogBuilder;
import android.text.Html;
import app.core.PhoneUtils;

public class DashboardIndicatorDetailActivity extends WarningActivity {

    private void showImportantNote(View view) {
        AlertHelper.showErrorMessage(this, R.string.dbi_important_note, R.string.important_note);
    }

    /**
     * Used as the OK handler of the expired-token dialog; it saves the currently chosen language
     * again.
     */
    private static void logoutUser(DialogInterface dialog, int i) {
        AvaCarApp.saveLanguage(AvaCarApp.getChosenLanguage());
    }

    /**
     * Country is set only when the device has phone hardware, so without it the click does
     * nothing. Otherwise it dials the number chosen in onCreate.
     */
    private void callBreakdownService(Country country, String number, View view) {
        if (country != null) {
            PhoneUtils.call(this, number, getString(R.string.sos_breakdown_service));
        }
    }

    private void showTokenExpiredDialog() {
        AlertDialog.Builder alertDialog = new DialogBuilder(this);
        // The dialog is not cancelable, so the user must pick Cancel, which just closes it, or OK,
        // which runs logoutUser.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.profile_loading_failed_title));
        alertDialog.setMessage(getString(R.string.token_expired_text_401));
        alertDialog.setNegativeButton(getString(R.string.cancel), null);
        alertDialog.setPositiveButton(getResources().getString(R.string.OK), DashboardIndicatorDetailActivity::logoutUser);
        alertDialog.show();
    }

    @Override
    public void onCancel(ApiResponse rsp) {
        // Dialogs must be built on the main thread, so the dialog is posted there whatever thread
        // delivers the response.
        runOnUiThread(this::showTokenExpiredDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The result is forwarded only when it is OK and MainActivity.awaitingSpReminder is set. The screen
            // finishes on any result for this request code, including cancel.
            case 789:   //den fehlenden ser. partner gewählt
                if (resultCode == RESULT_OK && MainActivity.awaitingSpReminder) {
                    // The caller receives the displayed warning plus a flag marking that a default
                    // service partner was chosen.
                    Intent resultIntent = new Intent().putExtra("warningSpReminder", currentWarning);
                    resultIntent.putExtra("FOR_CHOOSEN_DEFAULT_SERVICE_PARTNER", true);
                    setResult(RESULT_OK, resultIntent);
                }
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_indicator_detail);

        final LinearLayout toolBar = findViewById(R.id.tool_bar_layout);
        final Toolbar topToolBar = toolBar.findViewById(R.id.tool_bar);
        setSupportActionBar(topToolBar);
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final Intent i = getIntent();
        // currentWarning is inherited from the superclass. The extra must be present, because the
        // code below dereferences it without a check.
        currentWarning = (Warning) i.getSerializableExtra("DI_WARNING");

        LayoutViewCardHeader diWarningHeader = this.findViewById(R.id.header);
        TextView diWarningText = this.findViewById(R.id.warning_text_di);
        Button diContactButton = this.findViewById(R.id.contact_button_di);
        findViewById(R.id.ll_header_subheadline).setVisibility(View.GONE);

        String description = getString(currentWarning.getDescriptionRes());
        // An empty long description falls back to the warning's short text.
        if (AccessibilityHelper.isEmptyText(description)) {
            description = getString(currentWarning.getShortText());
        }
        // A title resource of -1 or less means there is none, and the title is then the first line
        // of the description resource. For example, a description whose two lines are Oil low and
        // Top up soon gives the title Oil low.
        String title = currentWarning.getTitleRes() > -1 ? getString(currentWarning.getTitleRes()) : getString(currentWarning.getDescriptionRes()).split("\n")[0];
        // HTML rendering ignores plain newlines, so each one becomes a br tag to keep the line
        // breaks.
        diWarningText.setText(Html.fromHtml(description.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
        diWarningHeader.setIconLogo(currentWarning.getIconRes());
        diWarningHeader.setTitleText(title);
        //stretch the separator to full width
        View separator = diWarningHeader.findViewById(R.id.separator_header);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) separator.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        separator.setLayoutParams(params);

        boolean criticalWarning = getIntent().getBooleanExtra("STATE_OF_DI_WARNING_CRITICALITY", false);
        if (!criticalWarning) {
            diContactButton.setText(R.string.contact_service_partner);
            diContactButton.setOnClickListener(new ClickHandler(this, currentWarning, null));

            // CHANGE_TIRE only swaps the label; the service-partner click handler stays the same.
            boolean changeTire = getIntent().getBooleanExtra("CHANGE_TIRE", false);
            if (changeTire) {
                diContactButton.setText(R.string.tires_date);
            }
        } else {
            diContactButton.setText(R.string.sos_breakdown_service);

            // Both stay empty and null without phone hardware. With phone hardware, a device that
            // can place calls gets the national breakdown number of the app's chosen country, and
            // any other device gets the international one. The network country only decides
            // whether the button acts at all.
            String phoneNumber = "";
            Country country = null;
            if (PhoneUtils.hasPhoneHardware(this)) {
                final String networkCountryCode = PhoneUtils.getNetworkCountryCode(this);
                country = Country.fromIsoCode(networkCountryCode);
                Country appCountry = AvaCarApp.getChosenCountry();
                phoneNumber = PhoneUtils.isCallAvailable(this) ? appCountry.getCurrentBreakdownServiceNational() : appCountry.getBreakdownServiceInternational();
            }

            // These copies are needed because the lambda can only capture effectively final
            // locals.
            Country finalCountry = country;
            String finalPhoneNumber = phoneNumber;
            diContactButton.setOnClickListener(v -> callBreakdownService(finalCountry, finalPhoneNumber, v));
        }

        // Checked last, so it hides the button whichever setup ran above.
        if (getIntent().getBooleanExtra("HIDE_CONTACT_BUTTON", false)) {
            this.findViewById(R.id.contact_button_di).setVisibility(View.GONE);
        }

        // The header's right-hand image opens the important-note message.
        diWarningHeader.setImageViewRightClickListener(this::showImportantNote);
    }
}
