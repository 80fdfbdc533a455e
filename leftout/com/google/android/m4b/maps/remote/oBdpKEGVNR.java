/*
 * Client proxy for IOnGroundOverlayClickListener: the ground overlay delegate is written into a
 * new parcel from e_ and handed to b under code 1, matching the ao contract.
 */
package com.google.android.m4b.maps.remote;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.m4b.maps.c.c;
import com.google.android.m4b.maps.model.internal.IGroundOverlayDelegate;

public final class oBdpKEGVNR
    extends com.google.android.m4b.maps.c.a
    implements ao {

    oBdpKEGVNR(IBinder iRemoteObject) {
        super(iRemoteObject, "com.google.android.m4b.maps.internal.IOnGroundOverlayClickListener");
    }

    @Override
    public final void e2aduAmLIU(IGroundOverlayDelegate groundOverlayDelegate) {
        Parcel data = e_();
        c.a(data, groundOverlayDelegate);
        b(1, data);
    }
}
