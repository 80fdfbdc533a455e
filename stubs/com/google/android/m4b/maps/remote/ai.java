// Stand-in for the m4b maps library (com.google.android.m4b.maps, outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.google.android.m4b.maps.remote;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener told when the camera starts to move, with the reason.
 */
public interface ai extends IInterface {
    void onCameraMoveStarted(int reason) throws RemoteException;
}
