// Stand-in for the m4b maps library (com.google.android.m4b.maps, outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.google.android.m4b.maps.c;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the binder proxies: writes the interface token and sends a call to the remote object.
 */
public class a implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected a(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel e_() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    protected final void b(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
