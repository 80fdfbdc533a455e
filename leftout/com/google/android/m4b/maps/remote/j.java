/*
 * Declares the map delegate contract that a Binder-backed implementation serves: getters for the
 * camera and sub-delegates, options-to-delegate factory methods, and many overloads named a that
 * each take one listener or callback type. The compiler picks an overload by the argument's static
 * type only, so a caller must pass a value typed as the exact interface.
 */
package com.google.android.m4b.maps.remote;

import android.location.Location;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.CircleOptions;
import com.google.android.m4b.maps.model.GroundOverlayOptions;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.MapStyleOptions;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.google.android.m4b.maps.model.TileOverlayOptions;
import com.google.android.m4b.maps.model.internal.ICircleDelegate;
import com.google.android.m4b.maps.model.internal.IGroundOverlayDelegate;
import com.google.android.m4b.maps.model.internal.IIndoorBuildingDelegate;
import com.google.android.m4b.maps.model.internal.IMarkerDelegate;
import com.google.android.m4b.maps.model.internal.IPolygonDelegate;
import com.google.android.m4b.maps.model.internal.IPolylineDelegate;
import com.google.android.m4b.maps.model.internal.ITileOverlayDelegate;
import com.google.android.m4b.maps.s.i;

public interface j extends IInterface {

    public CameraPosition a() throws RemoteException;

    /**
     * Each options overload returns the delegate for the same kind of object, for example
     * CircleOptions gives an ICircleDelegate.
     */
    public ICircleDelegate a(CircleOptions options) throws RemoteException;

    public IGroundOverlayDelegate a(GroundOverlayOptions options) throws RemoteException;

    public IMarkerDelegate a(MarkerOptions options) throws RemoteException;

    public IPolygonDelegate a(PolygonOptions options) throws RemoteException;

    public IPolylineDelegate a(PolylineOptions options) throws RemoteException;

    public ITileOverlayDelegate a(TileOverlayOptions options) throws RemoteException;

    /**
     * The void methods from here on declare no RemoteException, so a Binder-backed implementation
     * cannot let that checked exception escape from them.
     */
    public void a(float value);

    public void a(int value);

    public void a(int left, int top, int right, int bottom);

    public void a(Bundle bundle);

    public void a(ac callback);

    public void a(af callback);

    /**
     * ai is the type OnCameraMoveStartedListenerProxy implements for IOnCameraMoveStartedListener.
     */
    public void a(ai listener);

    public void a(al listener);

    /**
     * ao matches the IOnGroundOverlayClickListener proxy.
     */
    public void a(ao listener);

    public void a(ar callback);

    /**
     * au is implemented by the IOnInfoWindowClickListener stub.
     */
    public void a(au listener);

    public void a(ax listener);

    public void a(ba listener);

    public void a(bg listener);

    /**
     * bj is the IOnMapLoadedCallback contract.
     */
    public void a(bj callback);

    /**
     * bm matches the IOnMapLongClickListener proxy.
     */
    public void a(bm listener);

    /**
     * bp is IOnMapReadyCallback, whose proxy passes a j to the receiver.
     */
    public void a(bp callback);

    /**
     * bs is IOnMarkerClickListener, whose one call returns a boolean.
     */
    public void a(bs listener);

    /**
     * bv is IOnMarkerDragListener, with three codes.
     */
    public void a(bv listener);

    public void a(by listener);

    public void a(cb listener);

    /**
     * ce is IOnMyLocationClickListener.
     */
    public void a(ce listener);

    public void a(ch listener);

    public void a(ck listener);

    public void a(cn listener);

    /**
     * dj is ISnapshotReadyCallback; the next overload also passes a wrapped bitmap.
     */
    public void a(dj callback);

    public void a(dj callback, i wrappedBitmap);

    /**
     * m is the IInfoWindowAdapter contract.
     */
    public void a(m adapter);

    public void a(p callback);

    public void a(w listener);

    public void a(z callback);

    public void a(LatLngBounds bounds);

    public void a(i wrapped);

    /**
     * e is ICancelableCallback, whose proxy has two no-argument calls under codes 1 and 2.
     */
    public void a(i wrapped, int value, e callback);

    public void a(i wrapped, e callback);

    public void a(String value);

    public void a(boolean enabled);

    public boolean a(MapStyleOptions style) throws RemoteException;

    public float b() throws RemoteException;

    public void b(float value);

    public void b(Bundle bundle) throws RemoteException;

    public void b(i wrapped);

    public boolean b(boolean enabled) throws RemoteException;

    public float c() throws RemoteException;

    public void c(Bundle bundle);

    public void c(boolean enabled);

    public void d();

    public void d(boolean enabled);

    public void e();

    public void e(boolean enabled);

    public int f() throws RemoteException;

    public boolean g() throws RemoteException;

    public boolean h() throws RemoteException;

    public boolean i() throws RemoteException;

    public Location j() throws RemoteException;

    /**
     * dt is the type the IUiSettingsDelegate stub implements.
     */
    public dt k() throws RemoteException;

    /**
     * dg is the type the IProjectionDelegate stub implements.
     */
    public dg l() throws RemoteException;

    public boolean m() throws RemoteException;

    public IIndoorBuildingDelegate n() throws RemoteException;

    public void o();

    public void p();

    public void q();

    public void r();

    public boolean s() throws RemoteException;

    public void t();

    public void u();

    public void v();

    public void w();
}
