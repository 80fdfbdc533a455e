/*
 * Receiving stub for IOnInfoWindowClickListener that subclasses finish by implementing au; only
 * code 1 is dispatched, and the incoming binder is turned back into a marker delegate before a is
 * called.
 */
package com.google.android.m4b.maps.remote;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.m4b.maps.model.internal.IMarkerDelegate;

public abstract class yE82lrWwMB
    extends com.google.android.m4b.maps.c.e2aduAmLIU implements au {

    public yE82lrWwMB() {
        attachInterface(this, "com.google.android.m4b.maps.internal.IOnInfoWindowClickListener");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // Codes the inherited a handles return true before the switch runs.
      if (a(code, data, reply, flags)) {
        return true;
      }
      switch(code) {
        case 1: {
          a(IMarkerDelegate.e2aduAmLIU.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          break;
        }
        default: {
          // Any other code returns false and stays unhandled.
          return false;
        }
      }
      return true;
    }
}
