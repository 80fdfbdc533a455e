package com.google.android.m4b.maps.camera;

import java.util.HashMap;

/**
 * Abbreviations for map style property names.
 */
final class SqlProgram extends HashMap<String, String> {
  /**
   * Each long property name maps to a unique short key. Looking up a name not listed here returns
   * null.
   */
  SqlProgram() {
    put("hue", "h"); // $NON-NLS-1$ $NON-NLS-2$
    put("saturation", "s"); // $NON-NLS-1$ $NON-NLS-2$
    put("lightness", "l"); // $NON-NLS-1$ $NON-NLS-2$
    put("gamma", "g"); // $NON-NLS-1$ $NON-NLS-2$
    put("invert_lightness", "il"); // $NON-NLS-1$ $NON-NLS-2$
    put("visibility", "v"); // $NON-NLS-1$ $NON-NLS-2$
    put("color", "c"); // $NON-NLS-1$ $NON-NLS-2$
    put("weight", "w"); // $NON-NLS-1$ $NON-NLS-2$
  }
}
