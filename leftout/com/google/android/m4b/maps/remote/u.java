/*
 * Declares a second delegate contract that shares a(), a(bp) and the three Bundle methods with s,
 * but has f returning an i and no methods taking wrappers.
 */
package com.google.android.m4b.maps.remote;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.m4b.maps.s.i;

public interface u extends IInterface {

    public j a();

    public void a(bp callback);

    public void b();

    public i f();

    public void c();

    public void d();

    public void e();

    public void g();

    public void h();

    public void i();

    void a(Bundle out);

    public void b(Bundle bundle);

    public void c(Bundle bundle);
}
