package app.core;

public final class ClosedStates {
    private static final Marker CLOSED_STATE = new Marker("CLOSED");

    /**
     * The same shared Marker object is returned on every call.
     */
    public static final Marker getClosedState() {
        return CLOSED_STATE;
    }
}
