/*
 * Declares a Binder interface for a custom tabs service, plus the client-side plumbing that calls
 * it. Stub.asInterface returns the in-process implementation when the binder has one, and
 * otherwise wraps the binder in Proxy2. Each Proxy2 method writes the interface token and its
 * arguments into a Parcel, then calls transact with a fixed code. It then rethrows any exception
 * the remote side reported and reads an int reply as the boolean result.
 */
package app.core;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICustomTabsService extends IInterface {
    boolean mayLaunchUrl(CustomTabsCallbackStub customTabsCallbackStub, Uri uri, Bundle bundle, List<Bundle> list) throws RemoteException;

    boolean newSession(CustomTabsCallbackStub customTabsCallbackStub) throws RemoteException;

    boolean H0qfjArkSf(CustomTabsCallbackStub customTabsCallbackStub, Bundle bundle) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    public static abstract class Stub extends Binder implements ICustomTabsService {
        public static ICustomTabsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // When the binder lives in this process, queryLocalInterface returns the object
            // registered under this descriptor, so calls skip marshalling.
            IInterface iin = obj.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (iin == null || !(iin instanceof ICustomTabsService)) {
                // Any other binder is wrapped so that every call goes through transact.
                return new Proxy2(obj);
            }
            return (ICustomTabsService) iin;
        }

        /**
         * Every proxy method falls back to this when transact returns false; it stays null unless
         * something assigns Proxy2.sDefaultImpl.
         */
        public static ICustomTabsService getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        private static class Proxy2 implements ICustomTabsService {
            public static ICustomTabsService sDefaultImpl;
            /**
             * All transactions go to this binder, and asBinder exposes it.
             */
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Sends the flags with code 2; a non-zero int reply gives true and zero gives false.
             */
            @Override
            public boolean warmup(long flags) throws RemoteException {
                boolean _result = false;
                // Both parcels come from the pool and go back in the finally block on every path,
                // including the fallback return and a thrown exception.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeLong(flags);
                    boolean _status = this.remote.transact(2, _data, _reply, 0);
                    // A false status means the call was not delivered; the default implementation
                    // answers then if one is set, otherwise the reply is read as usual.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().warmup(flags);
                    }
                    // readException rethrows an exception written by the remote side, so the
                    // result int is read only after a normal reply.
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses code 3 and writes the callback's binder, or a null binder when the callback is
             * null.
             */
            @Override
            public boolean newSession(CustomTabsCallbackStub callback) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.remote.transact(3, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().newSession(callback);
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses code 4; each nullable Parcelable is preceded by a presence int. For a null url
             * and non-null extras, the data after the callback is 0, then 1, then the extras.
             */
            @Override
            public boolean mayLaunchUrl(CustomTabsCallbackStub callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) throws RemoteException {
                // Starts true and turns false only on a zero reply, which is the same mapping as
                // warmup's false-then-true.
                boolean _result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (url != null) {
                        _data.writeInt(1);
                        url.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // writeTypedList writes the list length and then each Bundle, or a length of
                    // -1 for a null list.
                    _data.writeTypedList(otherLikelyBundles);
                    boolean _rpcCall = this.remote.transact(4, _data, _reply, 0);
                    if (!_rpcCall && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().mayLaunchUrl(callback, url, extras, otherLikelyBundles);
                    }
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 10 carries the callback binder and an optional bundle marked by the same
             * presence int; a zero reply gives false and anything else gives true.
             */
            @Override
            public boolean H0qfjArkSf(CustomTabsCallbackStub callback, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean z = true;
                    boolean _rpcCall = this.remote.transact(10, _data, _reply, 0);
                    if (!_rpcCall && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().H0qfjArkSf(callback, bundle);
                    }
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        z = false;
                    }
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
