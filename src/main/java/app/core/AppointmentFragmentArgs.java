package app.core;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import de.daldazo.avacar.model.car.ServiceAppointment;

/** Navigation arguments of the appointment detail (history) screen: the appointment shown. */
public final class AppointmentFragmentArgs implements NavArgs {

    /** The key ServiceNavDirections puts the appointment under. */
    private static final String KEY_SERVICE_APPOINTMENT = "ServiceAppointment";

    private final ServiceAppointment serviceAppointment;

    private AppointmentFragmentArgs(ServiceAppointment serviceAppointment) {
        this.serviceAppointment = serviceAppointment;
    }

    public static AppointmentFragmentArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(AppointmentFragmentArgs.class.getClassLoader());
        return new AppointmentFragmentArgs((ServiceAppointment) bundle.getSerializable(KEY_SERVICE_APPOINTMENT));
    }

    public ServiceAppointment getServiceAppointment() {
        return serviceAppointment;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SERVICE_APPOINTMENT, serviceAppointment);
        return bundle;
    }
}
