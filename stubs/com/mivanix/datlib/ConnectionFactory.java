// Stand-in for the Bluetooth dongle library com.mivanix.datlib (outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.mivanix.datlib;

/** Hands out the connection to the dongle; here the device stand-in {@link StandInDongle}. */
public final class ConnectionFactory {
    private ConnectionFactory() {
    }

    public static Connection create() {
        return StandInDongle.getInstance();
    }
}
