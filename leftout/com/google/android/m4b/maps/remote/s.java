/*
 * Declares a delegate contract whose a() returns the map delegate j and whose a(bp) takes the
 * IOnMapReadyCallback type. Two further methods take i wrappers plus a saved Bundle, one also
 * taking GoogleMapOptions and one returning an i.
 */
package com.google.android.m4b.maps.remote;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.m4b.maps.GoogleMapOptions;
import com.google.android.m4b.maps.s.i;

public interface s extends IInterface {

    public j a();

    public void a(bp callback);

    public void b();

    public void c();

    public void d();

    public void e();

    public void f();

    public boolean g();

    public void h();

    public void i();

    public void j();

    public void c(Bundle bundle);

    void a(Bundle out);

    public void b(Bundle bundle);

    public void a(i wrappedClass, GoogleMapOptions googleMapOptions,
                  Bundle savedInstanceState);

    public i a(i wrappedClass, i wrapperInflater,
                         Bundle savedInstanceState);


}
