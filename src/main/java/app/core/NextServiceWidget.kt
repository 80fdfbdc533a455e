/*
 * Displays the next service appointment as a dashboard widget. onViewCreated sets the title, icon
 * and subtitle, then observes the view model's appointment list. The first entry is stored,
 * written into the value text, and passed on when the action opens the service date inquiry.
 */
package app.core

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProviders
import de.daldazo.avacar.model.car.ServiceAppointment
import de.daldazo.vwconnect.R
import androidx.navigation.fragment.NavHostFragment

class NextServiceWidget : WidgetFragment(WidgetType.NEXT_SERVICE) {

    /**
     * Stays null until a non-empty list arrives, so an earlier click navigates with a null
     * appointment.
     */
    private var serviceAppointment: ServiceAppointment? = null
    private lateinit var nextInspectionViewModel: NextInspectionViewModel

    private fun showAppointment(appointment: ServiceAppointment?) {
        if (appointment == null) return
        // Fills the header template with the appointment type's title and the compactly formatted
        // date, in that order.
        setValue(
            String.format(
                getString(R.string.widget_next_service_appointment_on_header),
                getString(appointment.type?.titleRes ?: 0),
                DateUtils.formatDateCompactMillis(appointment.date)
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (this.view?.findViewById<View>(R.id.valueLayout) as RelativeLayout).visibility = View.GONE

        setTitleRes(R.string.widget_next_service_title)

        (this.view?.findViewById<View>(R.id.right) as ImageView).setImageResource(R.drawable.menu_service_partner)

        setActionVisibility(View.GONE)
        setSubtitleRes(R.string.widget_next_service_appointment_cta)

        listener = AnalyticsEvent.Listener.WIDGET_APPOINTMENT

        nextInspectionViewModel = ViewModelProviders.of(this).get(NextInspectionViewModel::class.java)
        // Tying the observer to viewLifecycleOwner ends updates when the view is destroyed and
        // avoids stacking observers when the view is recreated.
        nextInspectionViewModel.appointments.observe(viewLifecycleOwner) { appointments ->
            onAppointmentsLoaded(appointments)
        }
    }

    private fun onAppointmentsLoaded(appointments: List<ServiceAppointment?>) {
        // An empty list keeps the previous appointment and text; a null first entry is stored but
        // not shown.
        if (appointments.isNotEmpty()) {
            serviceAppointment = appointments[0]
            showAppointment(serviceAppointment)
        }
    }

    override fun onActionClicked(v: View) {
        NavHostFragment.findNavController(this).navigate(
            NavActions.serviceDateInquiry(serviceAppointment, null)
        )
    }
}
