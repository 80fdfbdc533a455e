/*
 * Lists the current vehicle's service appointments and lets the user open or act on each one.
 * loadAppointments queries the repository with the current time and the vehicle id, attaches each
 * appointment's service documents and hands the list to the adapter. It runs on every resume and
 * again after an action chosen from the long-press menu. A tap goes through openAppointment, which
 * either navigates in the fragment graph or calls the listener that onAttach takes from the host.
 * The adapter is created in onCreateView, so loading depends on the view existing first.
 */
package de.daldazo.avacar.ui.service_appointment;

import androidx.navigation.Navigation;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.CarDocument;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.vwconnect.R;

import java.util.List;

import app.core.AdditionalUrlDao;
import app.core.ActiveVehicleManager;
import app.core.AppointmentListAdapter;
import app.core.AppointmentRepository;
import app.core.ServiceAppointmentActionMenu;
import app.core.ServiceAppointmentListener;
import app.core.ServiceNavDirections;
public class DatesHistoryOverviewFragment extends Fragment {
    private ServiceAppointmentListener listener;
    /**
     * Replaced as a whole on each load and then passed to the adapter.
     */
    private List<ServiceAppointment> appointments;
    /**
     * Created in onCreateView; loadAppointments and both click handlers read it, so none of them
     * may run before the view exists.
     */
    private AppointmentListAdapter adapter;

    private void openAppointment(ServiceAppointment appointment) {
        // Navigate inside the fragment graph, otherwise let the hosting activity handle the selection
        if (AvaCarApp.supportsBackgroundSync() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity) {
            // This branch uses the same check as onAttach, which sets the listener only when the
            // check fails, so the listener branch below always has a listener.
            Navigation.findNavController(getView()).navigate(ServiceNavDirections.toHistory(appointment));
        } else {
            listener.onAppointmentBooked(appointment);
        }
    }

    /**
     * Gives the anonymous action menu in onAppointmentLongClick a way to reload the list on a
     * given fragment instance.
     */
    static void reloadAppointments(DatesHistoryOverviewFragment dho) {
        dho.loadAppointments();
    }

    /**
     * Looks up the pressed row through the adapter and opens the action menu by passing the
     * pressed view to its onClick. Returning true consumes the long press, so the ordinary item
     * click does not fire as well.
     */
    private boolean onAppointmentLongClick(AdapterView adapterView, View view, int position, long id) {
        ServiceAppointment appointment = adapter.getItem(position);
        ServiceAppointmentActionMenu sam = new ServiceAppointmentActionMenu(this.getActivity(),appointment) {
            @Override
            public void onAppointmentAction(ServiceAppointment appointment) {
                // After any action on the appointment the whole list is reloaded from the
                // repository so the rows reflect the change.
                DatesHistoryOverviewFragment.reloadAppointments(DatesHistoryOverviewFragment.this);
            }
        };
        sam.onClick(view);
        return true;
    }

    private void loadAppointments() {
        AppointmentRepository repository = AppointmentRepository.getInstance();
        // The query takes the current time in milliseconds and the id of the current vehicle, so
        // the result depends on both the clock and the chosen vehicle.
        this.appointments = repository.getAppointmentsBetween(System.currentTimeMillis(), ActiveVehicleManager.ensureCurrentVehicle().getId());
        // Each appointment gets the documents stored under the service-and-date category for its
        // own id before the adapter sees it. With no appointments the loop does nothing and the
        // adapter gets the empty list, which brings up the empty view.
        for (ServiceAppointment appointment : appointments) {
            appointment.setAdditionalUrl(AdditionalUrlDao.getInstance().getDocuments(CarDocument.DocumentCategory.SERVICE_AND_DATE, appointment.getId()));
        }
        this.adapter.updateAll(this.appointments);
    }

    private void onAppointmentClick(AdapterView adapterView, View view, int position, long id) {
        ServiceAppointment appointment = adapter.getItem(position);
        openAppointment(appointment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unless the flag holds in the bottom-bar host, the host activity must implement ServiceAppointmentListener.
        // Otherwise attaching fails with the host's description in the message.
        if (!AvaCarApp.supportsBackgroundSync() || !(context instanceof de.daldazo.weconnect.ui.MainActivity)) {
            try {
                listener = (ServiceAppointmentListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " IServiceAppointmentSelectListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_sad_dates_history_overview, container, false);
        // With the flag on, the statistic icon is set to GONE, so it is hidden and also takes no
        // space in the layout.
        if (AvaCarApp.supportsBackgroundSync()) {
            v.findViewById(R.id.iv_statistic_cat).setVisibility(View.GONE);
        }
        adapter = new AppointmentListAdapter(getContext());
        ListView list = v.findViewById(R.id.date_history_list);
        // The empty view is shown in place of the list whenever the adapter reports no items.
        list.setEmptyView(v.findViewById(R.id.empty_list_view));
        list.setAdapter(adapter);
        list.setOnItemClickListener((view, v1, position, id) -> this.onAppointmentClick(view, v1, position, id));
        list.setOnItemLongClickListener((view, v1, position, id) -> this.onAppointmentLongClick(view, v1, position, id));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the adapter exists; reloading on each resume shows changes
        // made while the fragment was not in front.
        loadAppointments();
    }
}
