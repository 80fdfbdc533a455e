/*
 * Receiving stub for IStreetViewPanoramaViewDelegate that subclasses complete by implementing dr.
 * onTransact lets the inherited a try each code first, then maps codes 1 to 9 onto dr methods.
 * Codes 1 and 8 return an IInterface into the reply, codes 2 and 7 carry a Bundle, and code 9
 * turns a binder into a dd callback.
 */
package com.google.android.m4b.maps.remote;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.m4b.maps.c.c;

public abstract class ngMGMhdu9W
    extends com.google.android.m4b.maps.c.e2aduAmLIU implements dr {

    public ngMGMhdu9W() {
        attachInterface(this, "com.google.android.m4b.maps.internal.IStreetViewPanoramaViewDelegate");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // A true result from the inherited a ends the call before the switch.
      if (a(code, data, reply, flags)) {
        return true;
      }
      IInterface result = null;
      Bundle bundle = null;
      switch(code) {
        case 1: {
          result = a();
          reply.writeNoException();
          c.a(reply, result);
          break;
        }
        case 2: {
          // Code 2 only consumes the Bundle and writes back nothing but the no-exception header.
          a(c.a(data, Bundle.CREATOR));
          reply.writeNoException();
          break;
        }
        case 3: {
          b();
          reply.writeNoException();
          break;
        }
        case 4: {
          c();
          reply.writeNoException();
          break;
        }
        case 5: {
          d();
          reply.writeNoException();
          break;
        }
        case 6: {
          e();
          reply.writeNoException();
          break;
        }
        case 7: {
          // Code 7 passes the Bundle it read to b and then writes that same object into the reply,
          // so any changes b makes to it reach the caller.
          bundle = c.a(data, Bundle.CREATOR);
          b(bundle);
          reply.writeNoException();
          c.b(reply, bundle);
          break;
        }
        case 8: {
          result = f();
          reply.writeNoException();
          c.a(reply, result);
          break;
        }
        case 9: {
          IBinder binder = data.readStrongBinder();
          dd callback;
          // A null binder becomes a null callback instead of being wrapped in a proxy.
          if (binder == null) {
            callback = null;
          } else {
            // Use the local callback when in the same process, otherwise wrap the binder in a proxy
            IInterface local = binder.queryLocalInterface("com.google.android.m4b.maps.internal.IOnStreetViewPanoramaReadyCallback");
            callback = local instanceof dd ? (dd) local : new QgH43wqzPU(binder);
          }
          a(callback);
          reply.writeNoException();
          break;
        }
        default: {
          // Unknown codes return false so they count as unhandled.
          return false;
        }
      }
      return true;
    }
}
