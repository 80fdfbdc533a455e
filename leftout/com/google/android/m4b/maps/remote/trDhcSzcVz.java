/*
 * Client proxy for IOnMapReadyCallback: it writes the j map delegate into a parcel and hands it to
 * b under code 1, so the receiver gets that delegate as its only argument.
 */
package com.google.android.m4b.maps.remote;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.m4b.maps.c.c;

public final class trDhcSzcVz
    extends com.google.android.m4b.maps.c.a
    implements bp {

    trDhcSzcVz(IBinder iRemoteObject) {
        super(iRemoteObject, "com.google.android.m4b.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final void a(j googleMapDelegate) {
        Parcel data = e_();
        c.a(data, googleMapDelegate);
        b(1, data);
    }
}
