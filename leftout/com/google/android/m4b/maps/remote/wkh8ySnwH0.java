/*
 * Client proxy for IOnMyLocationChangeListener: it takes only the wrapped i form of a location,
 * writes it into a parcel and hands it to b under code 1.
 */
package com.google.android.m4b.maps.remote;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.m4b.maps.c.c;
import com.google.android.m4b.maps.s.i;

public final class wkh8ySnwH0
    extends com.google.android.m4b.maps.c.a
    implements cb {

    wkh8ySnwH0(IBinder iRemoteObject) {
        super(iRemoteObject, "com.google.android.m4b.maps.internal.IOnMyLocationChangeListener");
    }

    @Override
    public final void e2aduAmLIU(i wrappedLocation) {
        Parcel data = e_();
        c.a(data, wrappedLocation);
        b(1, data);
    }
}
