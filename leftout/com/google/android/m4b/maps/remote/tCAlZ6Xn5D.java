/*
 * Receiving stub for IInfoWindowAdapter: onTransact turns the incoming binder into a marker
 * delegate with IMarkerDelegate.e2aduAmLIU.asInterface, then calls a for code 1 or b for code 2.
 */
package com.google.android.m4b.maps.remote;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.m4b.maps.c.c;
import com.google.android.m4b.maps.model.internal.IMarkerDelegate;
import com.google.android.m4b.maps.s.i;

public abstract class tCAlZ6Xn5D
    extends com.google.android.m4b.maps.c.e2aduAmLIU implements m {

    public tCAlZ6Xn5D() {
        attachInterface(this, "com.google.android.m4b.maps.internal.IInfoWindowAdapter");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // Codes the inherited a handles return true before the marker is read.
      if (a(code, data, reply, flags)) {
        return true;
      }
      IMarkerDelegate marker = null;
      i infoWindow = null;
      i infoContents = null;
      switch(code) {
        case 1: {
          marker = IMarkerDelegate.e2aduAmLIU.asInterface(data.readStrongBinder());
          // Cases 1 and 2 differ only in which m method runs; each writes its returned i into the
          // reply after the no-exception header.
          infoWindow = a(marker);
          reply.writeNoException();
          c.a(reply, infoWindow);
          break;
        }
        case 2: {
          marker = IMarkerDelegate.e2aduAmLIU.asInterface(data.readStrongBinder());
          infoContents = b(marker);
          reply.writeNoException();
          c.a(reply, infoContents);
          break;
        }
        default: {
          // Unknown codes return false, so nothing is read or written for them.
          return false;
        }
      }
      return true;
    }
}
