/*
 * Receiving stub for IProjectionDelegate: the constructor attaches that descriptor, then
 * onTransact picks a dg method by transaction code, calls it with the decoded argument and writes
 * the result into the reply.
 */
package com.google.android.m4b.maps.remote;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.m4b.maps.c.c;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.s.i;

import common.ParcelableValue;

public abstract class mYDwhcGzRt
    extends com.google.android.m4b.maps.c.e2aduAmLIU implements dg {

    public mYDwhcGzRt() {
        attachInterface(this, "com.google.android.m4b.maps.internal.IProjectionDelegate");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // When the inherited a reports the code as handled, onTransact returns at once and the
      // switch never runs.
      if (a(code, data, reply, flags)) {
         return true;
      }
      i wrapped = null;
      ParcelableValue value = null;
      switch(code) {
         case 1: {
            // Code 1 reads a strong binder and passes it through s.e2aduAmLIU.a before calling a,
            // then replies with a ParcelableValue.
            value = this.a(com.google.android.m4b.maps.s.e2aduAmLIU.a(data.readStrongBinder()));
            reply.writeNoException();
            c.b(reply, value);
            break;
         }
         case 2: {
            // Code 2 reads a LatLng and sends the returned i back after the no-exception header.
            wrapped = this.a(c.a(data, LatLng.CREATOR));
            reply.writeNoException();
            c.a(reply, wrapped);
            break;
         }
         case 3: {
            value = this.a();
            reply.writeNoException();
            c.b(reply, value);
            break;
         }
         default: {
            // Returning false leaves an unknown code unhandled, as Binder expects.
            return false;
         }
      }
      return true;
    }
}
