/*
 * Asks the user for the price paid at a detected refuelling stop and stores it on that stop.
 * onCreate reads the stop id from the intent and cancels the stop's notification. If a payment is
 * already stored, it skips to the service class; otherwise it shows an input dialog. The dialog's
 * button calls saveRefuelPrice, which rounds the entry to two decimals, updates the stop through
 * the database's preference DAO and finishes, and cancelling the dialog finishes as well.
 */
package de.daldazo.avacar.ui.refuelling_stops;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import app.core.RefuellingStop;
import app.core.ActiveVehicleManager;
import app.core.VwcLogger;
import app.core.ServiceClassProvider;

public class EnterFuelActivity extends AppCompatActivity {
    private static final String LOG_TAG = "EnterFuelActivity";

    /**
     * Set once in onCreate and read again in saveRefuelPrice to reload the stop before updating
     * it.
     */
    private long refuelStopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks a missing stop id. The activity then finishes and onCreate returns at once.
        refuelStopId = getIntent().getLongExtra("KEY_REFUELING_STOP_ID", -1L);

        if (refuelStopId == -1L) {
            finish();
            return;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        // The notification id is the stop id offset by 1000 and cast to int, so stop 5 clears
        // notification 1005.
        notificationManager.cancel((int) (refuelStopId + 1000L));

        // A stop with a payment other than 0.0 already has its price. The activity finishes and
        // starts the service class, and onCreate returns without showing the dialog.
        if (AvaCarDatabase.getInstance().getPreferenceDao().getById(refuelStopId).getPayment() != 0.0) {
            // A payment is already stored for this stop
            Intent intent = new Intent(AvaCarApp.getInstance(), ServiceClassProvider.getServiceClass());
            finish();
            startActivity(intent);
            return;
        }

        showRefuelDialog();
    }

    private void showRefuelDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_enter_refuel_dialog);
        final EditText refuel = dialog.findViewById(R.id.refuel_edittext);
        // Each focus change posts the keyboard request to the field's message queue, so it runs
        // after the pending layout work.
        refuel.setOnFocusChangeListener((v, hasFocus) -> onRefuelFocusChanged(refuel, v, hasFocus));

        VWTypeFaceTextView dt = dialog.findViewById(R.id.refuel_dt);
        dt.setTypeface(AvaCarApp.textBoldAlt);
        // When the current vehicle is ready, the headline and body switch to the refuel-detected
        // texts; otherwise the layout's own texts stay.
        if (ActiveVehicleManager.instance.isCurrentVehicleReady()) {
            TextView headline = dialog.findViewById(R.id.refuel_headline);
            headline.setText(R.string.egolf_notification_refuel_detected);
            dt.setText(R.string.egolf_notification_refuel_detected_text);
        }
        dialog.findViewById(R.id.VWTypeFaceButton).setOnClickListener(v -> this.saveRefuelPrice(refuel, dialog, v));

        // In the end the back button cancels the dialog, but a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        // Cancelling leaves the stored payment unchanged and just ends the activity.
        dialog.setOnCancelListener(dialog1 -> this.onRefuelDialogCanceled(dialog1));

        dialog.show();
        refuel.requestFocus();
    }

    private void onRefuelFocusChanged(EditText refuel, View v, boolean hasFocus) {
        refuel.post(() -> this.showKeyboard(refuel));
    }

    private void onRefuelDialogCanceled(DialogInterface dialog1) {
        VwcLogger.debug(LOG_TAG, "Dialog canceled");
        finish();
    }

    private void showKeyboard(EditText refuel) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(refuel, InputMethodManager.SHOW_FORCED);
    }

    private void saveRefuelPrice(EditText refuel, Dialog dialog, View v) {
        try {
            // Empty or non-numeric text throws NumberFormatException here and lands in the catch
            // block, so nothing is stored.
            double payment = Double.parseDouble(refuel.getText().toString());
            DecimalFormat df = new DecimalFormat("0.00");
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
            // The separator is forced to '.' so the formatted string parses back with
            // Double.valueOf in any locale; for example, 7.456 formats as "7.46" and is stored as
            // 7.46.
            symbols.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(symbols);
            payment = Double.valueOf(df.format(payment));
            final RefuellingStop refuelStop = AvaCarDatabase.getInstance().getPreferenceDao().getById(refuelStopId);
            refuelStop.setPayment(payment);
            // The payment, the shown flag and the inactive state are written together in one
            // update call.
            refuelStop.setHasStopBeenShown(true);
            refuelStop.setActive(false);
            AvaCarDatabase.getInstance().getPreferenceDao().update(refuelStop);
            Toast.makeText(EnterFuelActivity.this, getString(R.string.notification_refuel_input_accepted), Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
            // Parse and database failures alike only produce a toast and a debug log.
            Toast.makeText(EnterFuelActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            VwcLogger.debug(LOG_TAG, "Error inserting price into RefuelingStopDAO.");
        }

        /*
         * close dialog, hide keyboard
         */

        dialog.dismiss();
        // Runs after both success and failure, so the dialog closes, the keyboard hides and the
        // activity finishes either way.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(refuel.getWindowToken(), 0);

        finish();
    }
}
