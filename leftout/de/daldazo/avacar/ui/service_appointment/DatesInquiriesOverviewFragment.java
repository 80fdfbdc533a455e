/*
 * Shows the service appointments for the current car profile in a list and reloads them each time
 * the fragment resumes. The host context must implement IServiceAppointmentSelectListener, which
 * receives the add-button tap and the tapped appointment. A long press hands the appointment to an
 * AppointmentDeleteListener whose onDeleteConfirmed callback reloads the list. onCreateView must
 * create the adapter before onResume calls loadAppointments, which uses it.
 */
package de.daldazo.avacar.ui.service_appointment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import de.daldazo.vwconnect.R;

import java.util.List;

import app.core.CarProfileManager;
import core.AppointmentAdapter;
import app.core.ServiceAppointmentRepository;
import app.core.AppointmentDeleteListener;
import app.core.Appointment;
import core.IServiceAppointmentSelectListener;

public class DatesInquiriesOverviewFragment extends Fragment {

    private static final String LOG_TAG = "DatesInquiriesOverviewFragment";
    private AppointmentAdapter adapter;
    private IServiceAppointmentSelectListener listener;

    private void loadAppointments() {
        // Passes the current time and the active profile's id to the repository, then replaces the
        // adapter's contents with the result.
        List<Appointment> appointments = ServiceAppointmentRepository.getInstance()
                .getAppointments(System.currentTimeMillis(), CarProfileManager.getInstance().getCurrentProfile().getProfileId());
        adapter.replaceItems(appointments);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            listener = (IServiceAppointmentSelectListener) context;
        } catch (final ClassCastException ex) {
            // Rethrows with the host's description so the failure names the context that lacks the
            // interface.
            throw new ClassCastException(context.toString() + " IServiceAppointmentSelectListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_sad_dates_and_inquiries_overview, container, false);

        final Button addDateInquiryButton = (Button) view.findViewById(R.id.buttonAddDateInquiry);
        addDateInquiryButton.setOnClickListener((view1) -> DatesInquiriesOverviewFragment.this.listener.showPartnerList());

        adapter = new AppointmentAdapter(getContext());

        final ListView list = (ListView) view.findViewById(R.id.date_inquiries);
        // The empty view is shown while the adapter holds no items.
        list.setEmptyView(view.findViewById(R.id.empty_list_view));
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view1, position, id) -> listener.onEvent(adapter.getItem(position)));
        list.setOnItemLongClickListener((parent, view1, position, id1) -> {
            final Appointment pop = adapter.getItem(position);
            // Anonymous subclass whose onClick is called at once with the pressed row view.
            new AppointmentDeleteListener(getActivity(), pop) {
                @Override
                public void onDeleteConfirmed(final Appointment appointment) {
                    DatesInquiriesOverviewFragment.this.loadAppointments();
                }
            }.onClick(view1);
            // Returning true consumes the long press.
            return true;
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only on creation.
        loadAppointments();
    }
}
