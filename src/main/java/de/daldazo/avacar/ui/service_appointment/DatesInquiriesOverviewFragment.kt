package de.daldazo.avacar.ui.service_appointment

import androidx.navigation.Navigation
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.core.AlertHelper
import app.core.AppointmentListAdapter
import app.core.AppointmentRepository
import app.core.ActiveVehicleManager
import app.core.ServiceAppointmentActionMenu
import app.core.ServiceAppointmentListener
import app.core.ServiceNavDirections
import app.core.navigateSafely
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.model.car.ServiceAppointment
import de.daldazo.vwconnect.R
/**
 * This fragment shows a list of the service appointments of the current vehicle.
 */
class DatesInquiriesOverviewFragment : Fragment() {

    private var selectListener: ServiceAppointmentListener? = null

    private var adapter: AppointmentListAdapter? = null


    /**
     * The host must implement ServiceAppointmentListener unless background sync is supported and the
     * host is the bottom-bar one. There selectListener stays null, and only the REDESIGN paths below can run.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (AvaCarApp.supportsBackgroundSync().not() || context !is de.daldazo.weconnect.ui.MainActivity) {
            try {
                selectListener = context as ServiceAppointmentListener
            } catch (e: ClassCastException) {
                // The exception is rethrown with the host's description, so the failure names the
                // activity that lacks the interface.
                throw ClassCastException(context.toString() + " IServiceAppointmentSelectListener")
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_sad_dates_and_inquiries_overview, container, false)

        view.findViewById<Button>(R.id.buttonAddDateInquiry)
                .setOnClickListener { _ -> onAddAppointmentRequested() }

        // The statistic icon is hidden whenever background sync is supported.
        if (AvaCarApp.supportsBackgroundSync()) {
            view.findViewById<View>(R.id.iv_statistic_cat).visibility = View.GONE
        }

        // Set up the list view.
        adapter = AppointmentListAdapter(requireContext())
        val lvDates = view.findViewById<ListView>(R.id.date_inquiries)
        lvDates.emptyView = view.findViewById(R.id.empty_list_view)
        lvDates.adapter = adapter
        lvDates.setOnItemClickListener { _, _, position, _ ->
            // Get the clicked item.
            val appointment = adapter!!.getItem(position)
            onAppointmentSelected(appointment)
        }
        // Returning true consumes the long click, so the item click listener does not also open
        // the appointment.
        lvDates.setOnItemLongClickListener { _, view2, position, _ ->
            // Show the action menu for the long-clicked item and consume the event.
            val appointment = adapter!!.getItem(position)
            object : ServiceAppointmentActionMenu(activity, appointment) {
                override fun onAppointmentAction(serviceAppointment: ServiceAppointment) {
                    // Reload the list, so the changed appointments get shown
                    loadAppointments()
                }
            }.onClick(view2)
            true
        }

        return view
    }

    /**
     * The list reloads on every resume, so appointments changed on other screens show when the
     * user returns.
     */
    override fun onResume() {
        super.onResume()
        loadAppointments()
    }

    private fun loadAppointments() {
        val repo = AppointmentRepository.getInstance()
        // Only appointments from the current time onward for the current vehicle's id are loaded.
        val appointments = repo.getAppointments(System.currentTimeMillis(), ActiveVehicleManager.ensureCurrentVehicle().id)
        adapter!!.setAppointments(appointments)
    }

    private fun onAppointmentSelected(appointment: ServiceAppointment?) {
        if (Feature.REDESIGN.checkConditions() && activity is de.daldazo.weconnect.ui.MainActivity) {
            // An appointment without a time set shows a confirmation dialog first and opens only on
            // the positive button. One with a time opens directly.
            if (appointment!!.getAppointmentTime() == 0L) {
                AlertHelper.showDialogWithButtons(activity, R.string.appointment_message_dialog_for_reminder_setting,
                        R.string.add_appointment, R.string.yes, R.string.no, { dialog, id -> openServiceAppointment(appointment) })
            } else {
                openServiceAppointment(appointment)
            }
        } else {
            // Without REDESIGN, the choice goes to the host listener set in onAttach.
            selectListener!!.onAppointmentBooked(appointment)
        }
    }

    private fun openServiceAppointment(appointment: ServiceAppointment?) {
        Log.d(logTag, "openServiceAppointment using safeNavigate")
        val navController = Navigation.findNavController(requireView())
        val action = ServiceNavDirections.toCreateAppointment(appointment, null)
        navController.navigateSafely(action)
    }

    private fun onAddAppointmentRequested() {
        if (Feature.REDESIGN.checkConditions() && activity is de.daldazo.weconnect.ui.MainActivity) {
            // A null appointment opens the create screen with nothing prefilled.
            openServiceAppointment(null)
        } else {
            selectListener!!.onDismissed()
        }
    }

    companion object {
        private val logTag = DatesInquiriesOverviewFragment::class.java.simpleName
    }
}
