package de.daldazo.avacar.backend_integration;

import de.daldazo.avacar.AvaCarApp;

/**
 * Holds whether backend data synchronisation is enabled.
 */
public class BackendSyncState {

    private static BackendSyncState instance;
    /**
     * Starts equal to the debug flag. This class offers no setter, so the value never changes.
     */
    private boolean enabled = AvaCarApp.isBetaBuild();

    public static BackendSyncState getInstance() {
        if (instance == null) {
            instance = new BackendSyncState();
        }
        return instance;
    }

    private BackendSyncState(){
    }

    public boolean isEnabled(){
        return enabled;
    }
}
