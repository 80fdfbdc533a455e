package app.core;

/**
 * The heater's departure program for a car, as the cloud returns it.
 */
public final class ScheduleResponse {
    private final ScheduleSlot slot;

    public ScheduleResponse(ScheduleSlot slot) {
        this.slot = slot;
    }

    public ScheduleSlot getSlot() {
        return slot;
    }
}
