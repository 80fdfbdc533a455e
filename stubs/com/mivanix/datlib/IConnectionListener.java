// Stand-in for the Bluetooth dongle library com.mivanix.datlib (outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.mivanix.datlib;

public interface IConnectionListener {
    void onAuthenticateByPIN(boolean success);
    void onAuthenticateByToken(boolean success);
    void onConnectionClosed(boolean graceful);
    void onConnectionClosedOnError(Exception e);
    void onConnectionFailed(Exception e);
    void onConnectionSuccessful();
}
