package app.core;

import android.app.Activity;
import android.view.View;

import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

/**
 * Delete action of a service appointment: asks for confirmation, deletes the appointment and then
 * tells the subclass in onAppointmentAction.
 */
public abstract class ServiceAppointmentActionMenu implements View.OnClickListener {

    private final Activity activity;
    private final ServiceAppointment appointment;

    public ServiceAppointmentActionMenu(Activity activity, ServiceAppointment appointment) {
        this.activity = activity;
        this.appointment = appointment;
    }

    /** Runs after the appointment was deleted. */
    public abstract void onAppointmentAction(ServiceAppointment appointment);

    @Override
    public void onClick(View v) {
        AlertHelper.showDialogWithTwoButtons(activity, R.string.delete_future_appointment_dialog_message,
                R.string.delete_future_appointment, R.string.yes, R.string.no, (dialog, which) -> {
                    AvaCarDatabase.getInstance().getProfileDao().deleteAndNotify(appointment);
                    onAppointmentAction(appointment);
                }, null);
    }
}
