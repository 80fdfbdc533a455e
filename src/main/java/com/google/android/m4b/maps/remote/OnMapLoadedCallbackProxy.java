package com.google.android.m4b.maps.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IOnMapLoadedCallback. It sends code 1 with no arguments, which the receiving stub
 * dispatches to a.
 */
public final class OnMapLoadedCallbackProxy
    extends com.google.android.m4b.maps.c.a
    implements bj {

    OnMapLoadedCallbackProxy(IBinder iRemoteObject) {
        super(iRemoteObject, "com.google.android.m4b.maps.internal.IOnMapLoadedCallback");
    }

    @Override
    public final void a() throws RemoteException {
        final Parcel dataBlock = e_();
        b(1, dataBlock);
    }
}
