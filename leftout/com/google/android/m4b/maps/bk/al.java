/*
 * Declares a contract, extending Z6UX4s4OjC, for objects drawn with a graphics context, projection
 * and pass, which also take a start time, an opacity, tags, a listener and item collections with a
 * priority, and report three counts.
 */
package com.google.android.m4b.maps.bk;

import com.google.android.m4b.maps.bf.bo;
import com.google.android.m4b.maps.bm.b;

import java.util.Collection;

public interface al extends Z6UX4s4OjC {
  com.google.android.m4b.maps.ax.ap b();

  boolean a(bo descriptor);

  int a(com.google.android.m4b.maps.bh.a projection, com.google.android.m4b.maps.bf.k pass);

  boolean a();

  boolean c();

  void a(long startTime);

  void a(float alpha);

  /**
   * The collection is a raw type, so its element type is not checked at compile time.
   */
  void a(int priority, Collection newItems);

  void a(Collection<String> newTags);

  void a(b listener);

  void d();

  void b(com.google.android.m4b.maps.bi.g graphics, com.google.android.m4b.maps.bh.a projection,
      com.google.android.m4b.maps.bf.l pass);

  boolean a(com.google.android.m4b.maps.ai.a item);

  boolean b(com.google.android.m4b.maps.ai.a item);

  int e();

  int f();

  int g();
}
