/*
 * Client proxy for IOnCameraMoveStartedListener: the reason int goes into the parcel directly
 * through writeInt, with no wrapper, and is handed to b under code 1.
 */
package com.google.android.m4b.maps.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class OnCameraMoveStartedListenerProxy
    extends com.google.android.m4b.maps.c.a
    implements ai {

    OnCameraMoveStartedListenerProxy(IBinder iRemoteObject) {
        super(iRemoteObject, "com.google.android.m4b.maps.internal.IOnCameraMoveStartedListener");
    }

    @Override
    public final void onCameraMoveStarted(int reason) throws RemoteException {
        Parcel data = e_();
        data.writeInt(reason);
        b(1, data);
    }
}
