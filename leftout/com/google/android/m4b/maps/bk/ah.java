package com.google.android.m4b.maps.bk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.m4b.maps.ao.f;
import com.google.android.m4b.maps.ax.bt;
import com.google.android.m4b.maps.bj.h;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one tile of an image layer from its encoded image data. Tiles whose
 * textures have the same scale share one mesh.
 */
public final class ah extends i {
  /**
   * Thread-safe cache of the shared meshes, keyed by texture scale.
   */
  private static final Map<Float, h> h =
      Collections.synchronizedMap(new TreeMap<Float, h>());

  /**
   * Raw buffer with image data before decoding.
   */
  private final byte[] c;

  /**
   * Texture made from the image data, or null if it hasn't been created.
   */
  private volatile com.google.android.m4b.maps.bi.w a;

  /**
   * An object used to reveal the tile gradually.
   */
  private f d;

  /**
   * The start time of the fade-in animation.
   */
  private long f;

  /**
   * The relative opacity of the tile.
   */
  private float g_3;

  /**
   * The mesh object shared by all tiles of the same texture scale.
   */
  private h b;

  /**
   * True until the tile has been shown once; set again when its texture is
   * released.
   */
  private boolean e;

  private ah(byte[] imageData, Set<String> tags) {
    super(tags);
    this.c = imageData;
    this.e = true;
    this.f = 0;
    this.g_3 = 1;
  }

  /**
   * Creates a tile from the next entry of the iterator, tagged with the
   * entries of {@code tags} that it references.
   */
  public static ah a(com.google.android.m4b.maps.ax.ap tileSet,
      String[] tags, bt it, com.google.android.m4b.maps.bi.g graphics) {
    Set<String> tileTags = new HashSet<String>();
    com.google.android.m4b.maps.ax.ad tile =
        (com.google.android.m4b.maps.ax.ad) it.next();
    // Indices outside the tags array are ignored.
    for (int tagIndex : tile.k()) {
      if (tagIndex >= 0 && tagIndex < tags.length) {
        tileTags.add(tags[tagIndex]);
      }
    }
    return new ah(tile.b(), tileTags);
  }

  public static ah a(byte[] imageData,
      com.google.android.m4b.maps.ax.ap tileSet, com.google.android.m4b.maps.bi.g graphics) {
    return new ah(imageData, new HashSet<String>());
  }

  /**
   * Sets up the blending and texture state used to draw image tiles.
   */
  public static void a(com.google.android.m4b.maps.bi.g graphics) {
    GL10 gl = graphics.v();
    // Source colours are taken as premultiplied, which is why the draw call scales all four colour
    // channels by the same alpha.
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    graphics.o();
    graphics.e.d(graphics);
  }

  // ------------------------------------------------------------------------

  /**
   * Decodes the image data into a bitmap. This bitmap may be null if the
   * image cannot be decoded.
   */
  private Bitmap d(com.google.android.m4b.maps.bi.g graphics) {
    Bitmap bitmap;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Lets the system reclaim the decoded pixels. RGB_565 stores no alpha and uses two bytes per
    // pixel.
    options.inPurgeable = true;
    options.inInputShareable = true;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    try {
      bitmap = graphics.l().a(c, options);
    } catch (OutOfMemoryError oom) {
      bitmap = null;
    }
    return bitmap;
  }

  /**
   * The size of this tile's texture, or 0 if it has none.
   */
  @Override
  public final int a() {
    int size = 0;

    com.google.android.m4b.maps.bi.w thisTexture = a;
    if (thisTexture != null) {
      size += thisTexture.h();
    }
    return size;
  }

  /**
   * Sets the relative transparency of the tile, clamped to [0, 1].
   */
  public final void a(float alpha) {
    this.g_3 = Math.max(0.0f, Math.min(alpha, 1.0f));
  }

  /**
   * Sets the start time of the fade-in animation.
   */
  public final void a(long startTime) {
    this.f = startTime;
  }

  // ------------------------------------------------------------------------

  /**
   * Draws the tile, creating its texture from the image data first if needed.
   */
  @Override
  public final void a(com.google.android.m4b.maps.bi.g graphics,
      com.google.android.m4b.maps.bh.a projection, com.google.android.m4b.maps.bf.l pass) {
    com.google.android.m4b.maps.bi.w thisTexture = this.a;

    // Do we need to instantiate this tile's texture?
    if (thisTexture == null) {
      Bitmap bitmap = null;
      // A tile no longer pending decodes at once without a fade. A pending one decodes only when
      // graphics.a(20000) allows it, and then fades in.
      if (!e) {
        graphics.b(20000);
        bitmap = d(graphics);
      } else if (graphics.a(20000)) {
        bitmap = d(graphics);
        d = new f(f, 250L, com.google.android.m4b.maps.ao.g.FADE_IN);
      }
      if (bitmap != null) {
        thisTexture = new com.google.android.m4b.maps.bi.w(graphics);
        thisTexture.c(true);
        thisTexture.b(bitmap);
        this.a = thisTexture;
        float tileScale = thisTexture.b();
        // Meshes are never removed, so the map grows by one entry per distinct texture scale.
        if (h.containsKey(tileScale)) {
          b = h.get(tileScale);
        } else {
          // The quad side is 65536 units times the texture scale, e.g. 32768 at scale 0.5. The
          // four corners are in triangle-strip order.
          int tileSize = 1 << 16;
          b = new h(8);
          int scaledTileSize = (int) (tileSize * tileScale);
          b.a(0, 0);
          b.a(0, scaledTileSize);
          b.a(scaledTileSize, 0);
          b.a(scaledTileSize, scaledTileSize);
          h.put(tileScale, b);
        }
        bitmap.recycle();
      }
    }

    if (thisTexture == null) {
      return;
    }

    GL10 gl = graphics.v();

    b.d(graphics);
    thisTexture.a(gl);
    int currentAlpha;
    if (d != null) {
      currentAlpha = d.a(graphics);
      // When the fade ends the tile stops being pending, so a later reload skips the fade.
      if (currentAlpha == 65536) {
        d = null;
        e = false;
      }
    } else {
      currentAlpha = 65536;
    }
    // g_3 lies in [0, 1], so for example 0.5 gives 32768, half opacity.
    currentAlpha *= g_3;
    gl.glColor4x(currentAlpha, currentAlpha, currentAlpha, currentAlpha);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
  }

  /**
   * The size of this object includes the byte array size, and a fixed base
   * size for the rest of the object.
   */
  @Override
  public final int b() {
    int size = 0;
    if (c != null) {
      size += c.length + 16;
    }
    size += 96;
    return size;
  }

  @Override
  public final void b(com.google.android.m4b.maps.bi.g graphics) {
    if (a != null) {
      a.f();
      a = null;
      // Releasing the texture marks the tile pending again, so the next load fades in.
      e = true;
    }
  }

  @Override
  public final void c(com.google.android.m4b.maps.bi.g graphics) {
    b(graphics);
  }

  /**
   * Returns true while the tile is pending.
   */
  public final boolean c() {
    return (e);
  }

  /**
   * Marks the tile as no longer pending.
   */
  public final void e() {
    e = false;
  }

}
