/*
 * Client proxy for ISnapshotReadyCallback with two entry points: a Bitmap goes out under code 1
 * and a wrapped i under code 2, so the receiver tells the two apart only by that code.
 */
package com.google.android.m4b.maps.remote;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.m4b.maps.c.c;
import com.google.android.m4b.maps.s.i;

public final class r80FtIf5bW
    extends com.google.android.m4b.maps.c.a
    implements dj {

    r80FtIf5bW(IBinder iRemoteObject) {
        super(iRemoteObject, "com.google.android.m4b.maps.internal.ISnapshotReadyCallback");
    }

    @Override
    public final void a(Bitmap snapshot) {
        Parcel data = e_();
        c.a(data, snapshot);
        b(1, data);
    }

    @Override
    public final void a(i wrappedBitmap) {
        Parcel data = e_();
        c.a(data, wrappedBitmap);
        b(2, data);
    }
}
