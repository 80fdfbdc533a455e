/*
 * Client proxy for IOnMyLocationClickListener: its one method writes the Location into a fresh
 * parcel from e_ and hands it to b under code 1.
 */
package com.google.android.m4b.maps.remote;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.m4b.maps.c.c;

public final class qzKN5HhImA
    extends com.google.android.m4b.maps.c.a
    implements ce {

    qzKN5HhImA(IBinder iRemoteObject) {
        super(iRemoteObject, "com.google.android.m4b.maps.internal.IOnMyLocationClickListener");
    }

    @Override
    public final void e2aduAmLIU(Location location) {
        Parcel data = e_();
        c.a(data, location);
        b(1, data);
    }
}
