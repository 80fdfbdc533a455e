/*
 * Client proxy for IOnMarkerClickListener and the only proxy here that calls a and gets a reply
 * parcel back: it sends the marker delegate under code 1 and returns the boolean it reads from
 * that reply.
 */
package com.google.android.m4b.maps.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.m4b.maps.c.c;
import com.google.android.m4b.maps.model.internal.IMarkerDelegate;

public final class v0nE95hJ8e
    extends com.google.android.m4b.maps.c.a
    implements bs {

    v0nE95hJ8e(IBinder iRemoteObject) {
        super(iRemoteObject, "com.google.android.m4b.maps.internal.IOnMarkerClickListener");
    }

    @Override
    public final boolean a(IMarkerDelegate markerDelegate)
        throws RemoteException {
        Parcel data = e_();
        c.a(data, markerDelegate);
        Parcel reply = a(1, data);
        boolean result = c.a(reply);
        // The boolean is read before recycle because the reply must not be used once it is
        // recycled.
        reply.recycle();
        return result;
    }
}
