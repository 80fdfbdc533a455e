package de.daldazo.avacar.connectivity;

public interface ConnectionStatus {

    interface PhaseListener {

        void onPhaseChanged(final ConnectionPhase phase);

    }

    /**
     * Phases sent to PhaseListener. The guard reports BLUETOOTH_CONNECTION_STARTED on start and on
     * every broadcast.
     */
    enum ConnectionPhase {

        // right from the beginn
        NOT_STARTED,

        BLUETOOTH_DISCOVERY_STARTED,

        BLUETOOTH_CONNECTION_STARTED,

        BLUETOOTH_OK_DONGLE_STARTET,

        // we are authenticated
        BLUETOOTH_OK_DONGLE_AUTHORIZED,

        // Vin read failure
        VIN_FAILURE,

        //Authorization failure
        AUTHORIZATION_FAILURE,

        BLUETOOTH_OK_DONGLE_VERIFICATION,

        BLUETOOTH_OK_DONGLE_OK
    }

}
