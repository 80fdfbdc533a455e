/*
 * Adapts a TileOverlayOptions into a TileProvider. getTile forwards each request to the
 * ITileProviderDelegate taken from the options and turns a RemoteException into a null tile.
 */
package com.google.android.m4b.maps.model;

import android.os.RemoteException;

import com.google.android.m4b.maps.model.internal.ITileProviderDelegate;

final class a implements TileProvider {

  private final ITileProviderDelegate a;

  private TileOverlayOptions b;

  a(TileOverlayOptions tileOverlayOptions) {
    this.b = tileOverlayOptions;
    // Only the reference is copied here, so a later reassignment of the options' field is not seen
    // by getTile.
    this.a = this.b.a;
  }

  @Override
  public final Tile getTile(int x, int y, int z) {
    try {
      return this.a.e2aduAmLIU(x, y, z);
    } catch (RemoteException ignored) {
      // A failed remote call yields no tile.
      return null;
    }
  }
}
