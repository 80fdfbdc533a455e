/*
 * Client proxy for IOnMarkerDragListener: each method writes the marker delegate into a new parcel
 * and hands it to b, using code 1 for e2aduAmLIU, 2 for EKvKoAmUrn and 3 for JHUKvtD3OU.
 */
package com.google.android.m4b.maps.remote;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.m4b.maps.c.c;
import com.google.android.m4b.maps.model.internal.IMarkerDelegate;

public final class u0rRGMm
    extends com.google.android.m4b.maps.c.a
    implements bv {

    u0rRGMm(IBinder iRemoteObject) {
        super(iRemoteObject, "com.google.android.m4b.maps.internal.IOnMarkerDragListener");
    }

    @Override
    public final void EKvKoAmUrn(IMarkerDelegate markerDelegate) {
        Parcel data = e_();
        c.a(data, markerDelegate);
        // The methods here are not in code order, so any change must match the code number the
        // receiving stub expects, not the method's place in the file.
        b(2, data);
    }

    @Override
    public final void JHUKvtD3OU(IMarkerDelegate markerDelegate) {
        Parcel data = e_();
        c.a(data, markerDelegate);
        b(3, data);
    }

    @Override
    public final void e2aduAmLIU(IMarkerDelegate markerDelegate) {
        Parcel data = e_();
        c.a(data, markerDelegate);
        b(1, data);
    }
}
