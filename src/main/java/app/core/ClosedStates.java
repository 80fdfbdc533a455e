package app.core;

import kotlinx.coroutines.internal.Symbol;

public final class ClosedStates {
    private static final Symbol CLOSED_STATE = new Symbol("CLOSED");

    /**
     * The same shared Symbol object is returned on every call.
     */
    public static final Symbol getClosedState() {
        return CLOSED_STATE;
    }
}
