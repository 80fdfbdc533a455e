/*
 * Binder stub that subclasses finish by implementing bj; attaching the IOnMapLoadedCallback
 * descriptor lets a same-process queryLocalInterface by that name return this object directly.
 */
package com.google.android.m4b.maps.remote;

import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of IOnMapLoadedCallback. OnMapLoadedCallbackProxy sends code 1, which is the only code handled
 * here.
 */
public abstract class oOoovLdd7w
    extends com.google.android.m4b.maps.c.e2aduAmLIU implements bj {

    public oOoovLdd7w() {
        attachInterface(this, "com.google.android.m4b.maps.internal.IOnMapLoadedCallback");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // Codes that the inherited a accepts end here with true.
      if (a(code, data, reply, flags)) {
        return true;
      }
      switch(code) {
        case 1: {
          a();
          // The reply holds only the no-exception header because a returns nothing.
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
