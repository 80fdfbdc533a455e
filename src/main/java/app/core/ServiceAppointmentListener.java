/*
 * Callbacks for a service appointment flow: booked or dismissed.
 */
package app.core;

import de.daldazo.avacar.model.car.ServiceAppointment;

public interface ServiceAppointmentListener {

    void onAppointmentBooked(ServiceAppointment appointment);

    void onDismissed();
}
