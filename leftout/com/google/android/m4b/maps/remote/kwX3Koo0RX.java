/*
 * Client proxy for ICancelableCallback: each of its two methods builds a parcel with no arguments
 * and hands it to b, e2aduAmLIU under code 1 and EKvKoAmUrn under code 2.
 */
package com.google.android.m4b.maps.remote;

import android.os.IBinder;
import android.os.Parcel;

public final class kwX3Koo0RX
    extends com.google.android.m4b.maps.c.a
    implements e {

    kwX3Koo0RX(IBinder iRemoteObject) {
        super(iRemoteObject, "com.google.android.m4b.maps.internal.ICancelableCallback");
    }

    @Override
    public final void EKvKoAmUrn() {
        final Parcel dataBlock = e_();
        b(2, dataBlock);
    }

    @Override
    public final void e2aduAmLIU() {
        final Parcel dataBlock = e_();
        b(1, dataBlock);
    }
}
