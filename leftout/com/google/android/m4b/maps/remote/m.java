/*
 * Declares the IInfoWindowAdapter contract: both methods take a marker delegate and return a
 * wrapped i, and tCAlZ6Xn5D dispatches them as codes 1 and 2.
 */
package com.google.android.m4b.maps.remote;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.m4b.maps.model.internal.IMarkerDelegate;
import com.google.android.m4b.maps.s.i;

public interface m extends IInterface {
    i a(IMarkerDelegate marker)
        throws RemoteException;
    public i b(IMarkerDelegate marker)
        throws RemoteException;
}
