/*
 * Client proxy for IOnLocationChangeListener with two overloads: a Location goes out under code 2
 * and a wrapped i under code 1, so each code stands for a different argument type.
 */
package com.google.android.m4b.maps.remote;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.m4b.maps.c.c;
import com.google.android.m4b.maps.s.i;

public final class vifC3OUU3
    extends com.google.android.m4b.maps.c.a
    implements bd {

    vifC3OUU3(IBinder iRemoteObject) {
        super(iRemoteObject, "com.google.android.m4b.maps.internal.IOnLocationChangeListener");
    }

    @Override
    public final void a(Location location) {
        Parcel data = e_();
        c.a(data, location);
        b(2, data);
    }

    @Override
    public final void a(i wrappedLocation) {
        Parcel data = e_();
        c.a(data, wrappedLocation);
        b(1, data);
    }
}
