/*
 * Confirms the deletion of an appointment when the attached view is clicked, and only then removes
 * it. If the appointment is expired, a yes/no dialog is shown. Otherwise a three-button dialog
 * offers to call the service partner, delete the appointment, or keep it. Each delete path removes
 * the appointment from ServiceAppointmentRepository first and then calls the subclass's
 * onDeleteConfirmed.
 */
package app.core;

import android.app.Activity;
import android.view.View;

import de.daldazo.vwconnect.R;

public abstract class AppointmentDeleteListener implements View.OnClickListener
{
	private Activity activity;
	private Appointment appointment;

	public AppointmentDeleteListener(Activity activity, Appointment appointment)
	{
		this.activity = activity;
		this.appointment = appointment;
	}

	/**
	 * Runs after the repository delete, from a dialog button callback. It is not reached when the
	 * user declines, keeps the appointment or chooses to call.
	 */
	public abstract void onDeleteConfirmed(Appointment appointment);

	@Override
	public void onClick(View v)
	{
		showDeleteDialog(appointment);
	}

	private void showDeleteDialog(final Appointment appointment)
	{
		if (appointment.isExpired())
		{
			DialogHelper.showResourceDialogWithNegative(activity, R.string.delete_future_appointment, R.string.choose_tire_change_delete_date, R.string.yes, R.string.no, (d, which) ->
			{
				ServiceAppointmentRepository.getInstance().delete(appointment);
				onDeleteConfirmed(appointment);
			}, null);
		}
		else
		{
			final DialogBuilder builder = new DialogBuilder(activity, true);
			builder.setTitle(R.string.delete_future_appointment);
			builder.setMessage(R.string.delete_future_appointment_dialog_message);
			builder.setPositiveButton(R.string.call_service_partner, (d, which) ->
			{
				// The partner is looked up by the appointment's location value. When the number
				// has no text, this button dials nothing.
				final String partnerMobileNumber = ServicePartnerDao.getInstance().getByKvpsId(appointment.getLocation()).getPhoneNumber();
				if (TextHelper.hasText(partnerMobileNumber))
				{
					PhoneUtils.confirmAndDial(activity, partnerMobileNumber, activity.getString(R.string.support_call));
				}
			});
			builder.setNegativeButton(R.string.choose_tire_change_delete_date, (d, which) ->
			{
				ServiceAppointmentRepository.getInstance().delete(appointment);
				onDeleteConfirmed(appointment);
			});
			builder.setNeutralButton(R.string.keep_appointment, (d, which) -> builder.dismiss());
			builder.show();
		}
	}
}
