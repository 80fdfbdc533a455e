/*
 * Turns a service appointment and a warning into the global navigation action for a service date
 * inquiry.
 */
package app.core;

import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Warning;

public class ServiceWarningHelper {

    public static NavActions.ActionGlobalServiceDateInquiry buildServiceInfo(ServiceAppointment serviceAppointment, Warning warning) {
        return NavActions.serviceDateInquiry(serviceAppointment, warning);
    }
}
