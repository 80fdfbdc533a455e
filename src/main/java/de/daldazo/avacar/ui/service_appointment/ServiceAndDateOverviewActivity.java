/*
 * Hosts the service partner and appointment overview and receives appointment selections from a
 * hosted fragment through ServiceAppointmentListener. Every path ends in openAppointmentScreen,
 * which starts the inquiry screen for a null or non-history appointment and the history screen
 * otherwise, passing the appointment as an extra. An appointment with no time set first triggers a
 * reminder dialog, and only its listener continues to that screen.
 */
package de.daldazo.avacar.ui.service_appointment;

import app.core.AlertHelper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

import app.core.ServiceAppointmentListener;

public class ServiceAndDateOverviewActivity extends BaseHomeActivity implements ServiceAppointmentListener {

    private void onReminderDialogConfirmed(ServiceAppointment sa, DialogInterface dialog, int which) {
        this.openAppointmentScreen(sa);
    }

    /**
     * A null appointment, sent by onDismissed, counts as not history and leads to the inquiry
     * screen with a null extra. CLEAR_TOP closes any screens above an existing instance of the
     * target in the task.
     */
    private void openAppointmentScreen(ServiceAppointment sa) {
        Intent intent;
        if (sa == null || ! sa.isHistory()) {
            intent = new Intent(this, DateInquiryActivity.class);
        }
         else {
            intent = new Intent(this, DateHistoryActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("XTRA_SERVICE_APPOINTMENT", sa);
        startActivity(intent);
    }

    @Override
    public void onAppointmentBooked(ServiceAppointment sa) {
        // Without a time set, ask first whether a reminder should be added
        if ( sa.getAppointmentTime() == 0L ) {
            // A time of zero means no time was set. The lambda is the only listener passed; the
            // last argument is null, so only the choice bound to the lambda opens the appointment
            // screen.
            AlertHelper.showDialogWithTwoButtons(this, R.string.appointment_message_dialog_for_reminder_setting, R.string.add_appointment, R.string.yes, R.string.no,
                    (dialog, which) -> onReminderDialogConfirmed(sa, dialog, which), null);
        }
        else {
            openAppointmentScreen(sa);
        }
    }

    @Override
    public void onDismissed() {
        this.openAppointmentScreen(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sad_overview);
        LinearLayout toolbarLayout = findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = toolbarLayout.findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setTitle(R.string.title_section_ServicePartnerAndAppointment);
    }
}
