package app.core;

/**
 * Callback for appointment events and for the request to show the partner list.
 */
public interface AppointmentListener
{
    void onEvent(Appointment appointment);

    void showPartnerList();
}
