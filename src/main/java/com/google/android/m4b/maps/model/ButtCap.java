/*
 * A Cap subclass built with the value 0, whose toString returns the fixed text [ButtCap].
 */
package com.google.android.m4b.maps.model;

import com.google.android.gms.maps.model.Cap;

public final class ButtCap extends Cap {

  public ButtCap() {
    super(0);
  }

  @Override
  public final String toString() {
    return "[ButtCap]";
  }
}
