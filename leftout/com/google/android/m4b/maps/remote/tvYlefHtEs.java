/*
 * Receiving stub for IUiSettingsDelegate that subclasses complete by implementing dt. Each code
 * carries one boolean. Setter codes 1 to 8, 16 and 18 read it from the parcel and pass it to f
 * through o in that order, while getter codes 9 to 15, 17 and 19 call x through F and write the
 * result back. The inherited a gets the first chance at each code.
 */
package com.google.android.m4b.maps.remote;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.m4b.maps.c.c;

public abstract class tvYlefHtEs
    extends com.google.android.m4b.maps.c.e2aduAmLIU implements dt {

    public tvYlefHtEs() {
        attachInterface(this, "com.google.android.m4b.maps.internal.IUiSettingsDelegate");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // A true result from the inherited a ends dispatch before any boolean is read.
      if (a(code, data, reply, flags)) {
         return true;
      }
      // One local serves every branch, holding the value read for setters or the value returned
      // for getters.
      boolean value = false;
      switch(code) {
         case 1: {
            // For code 1, a true read from data reaches f(true), and the reply carries only the
            // no-exception header.
            value = c.a(data);
            f(value);
            reply.writeNoException();
            break;
         }
         case 2: {
            value = c.a(data);
            g(value);
            reply.writeNoException();
            break;
         }
         case 3: {
            value = c.a(data);
            h(value);
            reply.writeNoException();
            break;
         }
         case 4: {
            value = c.a(data);
            i(value);
            reply.writeNoException();
            break;
         }
         case 5: {
            value = c.a(data);
            j(value);
            reply.writeNoException();
            break;
         }
         case 6: {
            value = c.a(data);
            k(value);
            reply.writeNoException();
            break;
         }
         case 7: {
            value = c.a(data);
            l(value);
            reply.writeNoException();
            break;
         }
         case 8: {
            value = c.a(data);
            m(value);
            reply.writeNoException();
            break;
         }
         case 9: {
            // Getter branches write the boolean only after writeNoException, so the caller reads
            // the status first and the value next.
            value = x();
            reply.writeNoException();
            c.a(reply, value);
            break;
         }
         case 10: {
            value = y();
            reply.writeNoException();
            c.a(reply, value);
            break;
         }
         case 11: {
            value = z();
            reply.writeNoException();
            c.a(reply, value);
            break;
         }
         case 12: {
            value = A();
            reply.writeNoException();
            c.a(reply, value);
            break;
         }
         case 13: {
            value = B();
            reply.writeNoException();
            c.a(reply, value);
            break;
         }
         case 14: {
            value = C();
            reply.writeNoException();
            c.a(reply, value);
            break;
         }
         case 15: {
            value = D();
            reply.writeNoException();
            c.a(reply, value);
            break;
         }
         case 16: {
            // Code 16 is a setter placed among getter codes, so setters and getters do not fall
            // into two clean ranges; check each case before adding or reusing a code.
            value = c.a(data);
            n(value);
            reply.writeNoException();
            break;
         }
         case 17: {
            value = E();
            reply.writeNoException();
            c.a(reply, value);
            break;
         }
         case 18: {
            value = c.a(data);
            o(value);
            reply.writeNoException();
            break;
         }
         case 19: {
            value = F();
            reply.writeNoException();
            c.a(reply, value);
            break;
         }
         default: {
            // Codes outside 1 to 19 return false and are left unhandled.
            return false;
         }
      }
      return true;
    }
}
