package app.core;

import java.util.List;

/**
 * The item stores shared by every item store, in order.
 */
public final class StateTracker {
    private final List<?> stores;

    StateTracker(List<?> stores) {
        this.stores = stores;
    }
}
