package app.core;

/**
 * The service topics the home cards, the service lead screens and the warning maps are keyed by.
 * The key is the name of the vehicle warning that stands for the topic; the flag says whether the
 * topic is currently shown (a search filter clears it, closing the search sets it again).
 */
public enum ServiceType {
    INSPECTION_SERVICE("Service"),
    OIL_SERVICE("OilService"),
    SERVICE_APPOINTMENT("ServiceAppointment"),
    TIRE_CHANGE("TireChange");

    private final String key;
    private boolean flag = true;

    ServiceType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Service topics are due dates, never critical (red) warnings.
     */
    public boolean isCritical() {
        return false;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isEnabled() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * How long a service card stays in view before its topic counts as seen (ExpiryCountDownTimer
     * then clears the flag and resets the home news cards), and the countdown's tick.
     */
    public long getMillisInFuture() {
        return 5000L;
    }

    public long getCountDownInterval() {
        return 1000L;
    }

    public void setActive(boolean active) {
        setFlag(active);
    }
}
