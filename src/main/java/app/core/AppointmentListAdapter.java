package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.vwconnect.R;

/**
 * Rows of the service appointment lists (inquiries and history): the appointment's reason and
 * its date, or "sent" while the partner has not given a date yet.
 */
public class AppointmentListAdapter extends ArrayAdapter<ServiceAppointment> {

    public AppointmentListAdapter(Context context) {
        super(context, R.layout.row_service_date);
    }

    /** Replaces the shown appointments. */
    public void updateAll(List<ServiceAppointment> appointments) {
        setNotifyOnChange(false);
        clear();
        if (appointments != null) {
            addAll(appointments);
        }
        notifyDataSetChanged();
    }

    public void setAppointments(List<ServiceAppointment> appointments) {
        updateAll(appointments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_service_date, parent, false);
        ServiceAppointment appointment = getItem(position);
        TextView title = itemView.findViewById(R.id.tv_title);
        TextView subTitle = itemView.findViewById(R.id.tv_subTitle);
        View addDateButton = itemView.findViewById(R.id.button_addDateInquiry);
        title.setText(getContext().getString(appointment.getType().getTitleRes()));
        if (appointment.getAppointmentTimestamp() == 0) {
            addDateButton.setVisibility(View.VISIBLE);
            subTitle.setText(getContext().getString(R.string.appointment_sent));
        } else {
            addDateButton.setVisibility(View.GONE);
            subTitle.setText(DateUtils.formatDateTimeWithComma(appointment.getAppointmentTimestamp()));
        }
        return itemView;
    }
}
