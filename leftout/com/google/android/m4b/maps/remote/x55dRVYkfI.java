/*
 * Client proxy for IOnMapLongClickListener: the LatLng point is written into a new parcel from e_
 * and handed to b under code 1, and the method returns nothing.
 */
package com.google.android.m4b.maps.remote;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.m4b.maps.c.c;
import com.google.android.m4b.maps.model.LatLng;

public final class x55dRVYkfI
    extends com.google.android.m4b.maps.c.a
    implements bm {

    x55dRVYkfI(IBinder iRemoteObject) {
        super(iRemoteObject, "com.google.android.m4b.maps.internal.IOnMapLongClickListener");
    }

    @Override
    public final void e2aduAmLIU(LatLng point) {
        Parcel data = e_();
        c.a(data, point);
        b(1, data);
    }
}
