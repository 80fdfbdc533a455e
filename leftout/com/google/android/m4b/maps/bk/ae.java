package com.google.android.m4b.maps.bk;

import android.graphics.Bitmap;

import com.google.android.m4b.maps.ao.f;
import com.google.android.m4b.maps.bf.bt;
import com.google.android.m4b.maps.bf.by;
import com.google.android.m4b.maps.bf.cg;
import com.google.android.m4b.maps.bm.b;

import javax.microedition.khronos.opengles.GL10;

/**
 * A label drawn at an attachment point, made of a main icon and an optional
 * second icon placed around it. When the label does not fit, the other
 * placements of the second icon and then a pending attachment point are tried.
 */
public class ae extends m {

  /**
   * Empty placement list, used for labels without a second icon.
   */
  private static final ag[] G = { };

  /**
   * Default placements for labels with a second icon which don't specify any
   * placements.
   */
  private static final ag[] H = {
      new ag(af.BELOW_CENTER, q.CENTER),
      new ag(af.ABOVE_CENTER, q.CENTER),
      new ag(af.LEFT_OF_CENTER, q.RIGHT),
      new ag(af.RIGHT_OF_CENTER, q.LEFT)
  };

  /**
   * The label text.
   */
  private final String r_3;

  /**
   * The current position (attachment point) of the label.
   */
  protected com.google.android.m4b.maps.ax.a h;

  /**
   * If non-null, the attachment point to move to when no placement fits at
   * the current one.
   */
  private com.google.android.m4b.maps.ax.a p;

  /**
   * The scale factor the bounds were last computed at, or -1 before that.
   */
  private float u = -1.0F;

  /**
   * The main icon displayed by the label.
   */
  protected n i;

  /**
   * If non-null, a second icon placed around the main icon.
   */
  protected n j;

  /**
   * Whether the label's size follows the scale at its own position rather than
   * the projection's general scale.
   */
  private final boolean s;

  /**
   * List of placements (anchor & alignment) to be tried when choosing where to
   * display the second icon.
   */
  private final ag[] w;

  /**
   * Index of the currently-active placement in the placement list.
   */
  private int x;

  /**
   * The currently active placement.
   */
  protected ag k_4;

  /**
   * Left edge of the label relative to its attachment point.
   */
  protected float l;

  /**
   * Right edge of the label relative to its attachment point.
   */
  protected float m_2;

  /**
   * Lower vertical bound of the label relative to its attachment point.
   */
  protected float n_2;

  /**
   * Upper vertical bound of the label relative to its attachment point.
   */
  protected float o;

  /**
   * Bounding box of the label, or null if it has to be computed again.
   */
  private com.google.android.m4b.maps.bp.c q_2;

  /**
   * Scratch buffer for the screen coordinates of the attachment point.
   */
  private final float[] C = new float[8];

  /**
   * True if the current bounds of the label are axis-aligned.
   */
  private boolean z;

  /**
   * The projection's m() value the bounds were last computed for, stored here
   * so we can detect when it changes.
   */
  private float A;

  /**
   * The anchor point used when drawing.
   */
  private final com.google.android.m4b.maps.bp.g E = new com.google.android.m4b.maps.bp.g();

  /**
   * Temporary used in computing bounds and visibility.
   */
  private final com.google.android.m4b.maps.bp.e F = new com.google.android.m4b.maps.bp.e();

  /**
   * If true, the label is not drawn; set from the feature in the ambient pass.
   */
  private boolean D;

  /**
   * An object used to reveal the label gradually.
   */
  private f y;

  /**
   * True once the first draw has set up the fade and ambient state.
   */
  private boolean v;

  /**
   * Total area of the label's icons.
   */
  private final float B;

  /**
   * If true, the label is not turned by 180° when its bearing faces away from
   * the view.
   */
  private boolean t;

  // ------------------------------------------------------------------------

  /**
   * Constructs a new label.  In normal use, labels should be created using the
   * factory methods.
   */
  ae(com.google.android.m4b.maps.ax.l feature, b listener, String text,
      com.google.android.m4b.maps.ax.a position,
      com.google.android.m4b.maps.ax.a pendingPosition, float minZoom, float maxZoom,
      boolean invertAtNorth, boolean scaleWithMap,
      n icon, n subIcon,
      ag[] pAnchors, boolean pFadeIn) {
    // Zoom limits are handed to the superclass unchanged; the factories below pass -1 for both
    // when building from a feature's text.
    super(feature, listener, feature.e(), minZoom, maxZoom,
        feature.h(), invertAtNorth, pFadeIn);

    this.r_3 = text;
    this.h = position;
    this.p = pendingPosition;
    this.i = icon;
    this.j = subIcon;
    this.s = scaleWithMap;
    // A label without a second icon gets the empty list, so b(projection, graphics) can only fall
    // back to the pending point. With a second icon, pAnchors must hold at least one entry or w[x]
    // throws; the marker factory substitutes H when the marker lists none.
    this.w = (subIcon == null) ? G : pAnchors;
    this.x = 0;
    if (subIcon != null) {
      this.k_4 = w[x];
      subIcon.a(k_4.b);
    }

    this.v = false;
    // Summed icon areas, e.g. a 20x10 main icon and an 8x8 second icon give 264.
    float size = 0;
    if (icon != null) {
      size += icon.a() * icon.b();
    }
    if (subIcon != null) {
      size += subIcon.a() * subIcon.b();
    }
    this.B = size;
  }

  // ------------------------------------------------------------------------

  /**
   * Computes and returns the current scale factor of this label for the given
   * projection.
   */
  private final float a(com.google.android.m4b.maps.bh.a projection) {
    return projection.a(1.0F,
        s ? projection.a(h.b(), true) : projection.j());
  }

  static int a(com.google.android.m4b.maps.ax.ah feature, com.google.android.m4b.maps.bm.c style,
      float textScale) {
    return (int) m.a(feature, style.e, style.f, style.g, textScale);
  }

  // ------------------------------------------------------------------------

  /**
   * Factory method which constructs a label from a marker feature.  Returns
   * null if its icons can't be created or used.
   */
  public static ae a(com.google.android.m4b.maps.ax.ac marker,
      b listener, boolean invertAtNorth, com.google.android.m4b.maps.bh.a projection,
      com.google.android.m4b.maps.bi.x<Bitmap> cache, by drawer,
      com.google.android.m4b.maps.bm.c style) {
    // A missing main icon rejects the whole label, and so does one for which c() is true.
    n primary = n.a(marker.p(), marker, projection, cache,
        drawer, style);
    if (primary == null) {
      return null;
    }
    if (primary.c()) {
      return null;
    }
    n secondary = null;
    if (marker.q() != null) {
      secondary = n.a(marker.q(), marker, projection, cache,
          drawer, style);
      // A second icon that can't be built rejects the label, while one for which c() is true is
      // only dropped and the main icon is shown alone.
      if (secondary == null) {
        return null;
      }
      if (secondary.c()) {
        secondary = null;
      }
    }
    ag[] pAnchors;
    // The default placements apply only when a second icon survives; otherwise the marker's own
    // list is used, even if it is empty.
    if (marker.r().length == 0 && secondary != null) {
      pAnchors = H;
    } else {
      pAnchors = new ag[marker.r().length];
      for (int index = 0; index < pAnchors.length; index++) {
        pAnchors[index] = new ag(
            af.a(marker.r()[index].d()),
            q.a(marker.r()[index].a()));
      }
    }
    // True with no second icon or exactly one placement. It fills the constructor's scaleWithMap
    // slot, so it sets s, while style.q sets the fade-in flag.
    boolean animateFadeIn = secondary == null || pAnchors.length == 1;
    // Requires o() to have at least one entry.
    com.google.android.m4b.maps.ax.a position = marker.o()[0];

    com.google.android.m4b.maps.bp.g lptMatrix = position.b();
    StringBuilder labelText = new StringBuilder();
    for (int index = 0; index < marker.p().b(); index++) {
      com.google.android.m4b.maps.ax.t part = marker.p().a(index);
      if (part.b()) {
        labelText.append(part.g());
      }
    }
    if (marker.q() != null) {
      for (int index = 0; index < marker.q().b(); index++) {
        com.google.android.m4b.maps.ax.t part = marker.q().a(index);
        if (part.b()) {
          labelText.append(part.g());
        }
      }
    }
    if (marker.a() != null) {
      labelText.append(marker.a().b());
    }
    // When d() is empty and b().b() exceeds 13, the string form of the position's matrix is
    // appended instead.
    if (marker.d().length() > 0) {
      labelText.append(marker.d());
    } else if (marker.b().b() > 13) {
      labelText.append(lptMatrix);
    }
    String text = labelText.toString();

    // Only this path builds the subclass l. Both paths pass a null pending point, so marker labels
    // never move.
    boolean isSticker = marker.s() && marker.d().length() > 0 && style.p;
    if (isSticker) {
      return new l(marker,
          listener, text, position, null,
          marker.m(),
          marker.n(), invertAtNorth,
          animateFadeIn, primary, secondary, pAnchors, style.q);
    } else {
      return new ae(marker,
          listener, text, position, null,
          marker.m(),
          marker.n(), invertAtNorth,
          animateFadeIn, primary, secondary, pAnchors, style.q);
    }
  }

  /**
   * Factory method which constructs a label from one of a feature's text
   * entries.  Returns null if the text can't be used.
   */
  public static ae a(com.google.android.m4b.maps.ax.af feature, int streetLabelIndex,
      b listener, com.google.android.m4b.maps.bp.g currentMatrix,
      com.google.android.m4b.maps.bp.g pendingMatrix,
      boolean invertAtNorth, com.google.android.m4b.maps.bm.c style,
      com.google.android.m4b.maps.bh.a projection,
      com.google.android.m4b.maps.bi.x<Bitmap> cache) {
    com.google.android.m4b.maps.ax.s streetLabel = feature.a(streetLabelIndex);

    StringBuilder labelText = new StringBuilder();
    for (int index = 0; index < streetLabel.b(); index++) {
      com.google.android.m4b.maps.ax.t part = streetLabel.a(index);
      // A single part with a() true rejects the whole label, as does text that ends up empty.
      if (part.a()) {
        return null;
      } else if (part.b()) {
        labelText.append(part.g());
      }
    }
    if (labelText.length() == 0) {
      return null;
    }

    n primary = n.a(streetLabel, feature, projection,
        cache, null, style);
    if (primary == null) {
      return null;
    }

    // No second icon, empty placements and a pending point, so the only fallback is one move to
    // pendingMatrix.
    ae label = new ae(feature,
        listener, labelText.toString(),
        new com.google.android.m4b.maps.ax.a(currentMatrix, 0, 0.0f),
        new com.google.android.m4b.maps.ax.a(pendingMatrix, 0, 0.0f), -1, -1,
        invertAtNorth, false, primary, null, G, style.q);
    return label;
  }

  @Override
  public final void a(com.google.android.m4b.maps.bi.g graphics,
      com.google.android.m4b.maps.bh.a projection, com.google.android.m4b.maps.bf.l pass) {
    // One-time setup on the first draw. D is read only if that first pass is AMBIENT; otherwise it
    // stays false for the label's life.
    if (!v) {
      com.google.android.m4b.maps.bf.k passType = pass.a();
      if (e_2) {
        y = new f(500L, com.google.android.m4b.maps.ao.g.FADE_IN);
      }
      if (passType == com.google.android.m4b.maps.bf.k.AMBIENT) {
        if (a instanceof com.google.android.m4b.maps.ax.ac) {
          D = ((com.google.android.m4b.maps.ax.ac) a).t();
        } else if (a instanceof com.google.android.m4b.maps.ax.af) {
          D = ((com.google.android.m4b.maps.ax.af) a).d();
        }
      }
      v = true;
    }

    // Hidden labels return before the matrix push, so nothing is left to pop.
    if (D) {
      return;
    }

    GL10 gl = graphics.v();
    gl.glPushMatrix();
    {
      GL10 drawGl = graphics.v();
      com.google.android.m4b.maps.bp.g ourMatrix = h.b();
      E.a(ourMatrix);

      // Move the anchor point to the point under its rounded screen position.
      if (!projection.e()
          && (!h.a() || h.c() - projection.k() == 0.0f)
          && projection.l() == 0.0f) {
        // Snapping to whole pixels happens only when e() is false, l() is zero, and the label is
        // unrotated or shares the view's bearing.
        projection.a(h.b(), C);
        com.google.android.m4b.maps.bp.e pt =
            projection.d(Math.round(C[0]), Math.round(C[1]));
        E.a(pt, 0);
      }
      // u stays -1 until the bounds method has run once.
      cg.a(drawGl, projection, E, u);

      int currentAlpha;
      if (y != null) {
        currentAlpha = y.a(graphics);
        // glColor4x takes 16.16 fixed point, so 65536 is full opacity. Once the fade reaches it,
        // the animator is dropped and later frames use g_3.
        if (currentAlpha == 65536) {
          y = null;
        }
      } else {
        currentAlpha = g_3;
      }
      graphics.v().glColor4x(currentAlpha, currentAlpha,
          currentAlpha, currentAlpha);

      if (h.a()) {
        float viewBearing = projection.k();
        // Relative bearing in [0, 360) when both inputs are. For example, a label at 300 in a view
        // at 150 gives 150, which is flipped below to 480 and then wrapped to 120.
        float bearing = h.c() - viewBearing;
        if (bearing < 0.0f) {
          bearing += 360.0f;
        }
        float angle = h.c();
        if (!t && bearing > 90.0f && bearing < 270.0f) {
          angle += 180.0f;
        }
        if (angle >= 360.0f) {
          angle -= 360.0f;
        }
        drawGl.glRotatef(angle, 0, 0, -1);
        // After this tilt the icons lie in the x-z plane, so every translation below moves along x
        // and z and leaves y at 0.
        drawGl.glRotatef(-90f, 1, 0, 0);
      } else {
        cg.a(drawGl, projection);
      }

      float mainWidth = 0;
      float mainHeight = 0;
      float mainHoriz = 0;
      float mainVert = 0;

      if (i != null) {
        mainWidth = i.a();
        mainHeight = i.b();
        mainHoriz = i.a() / 2;
        mainVert = i.b() / 2;
        // Centres the main icon on the anchor. Later translations are relative to its corner.
        drawGl.glTranslatef(-mainHoriz, 0, -mainVert);
        i.a(graphics, projection, pass);
      }

      if (j != null) {
        float horiz;
        // Cases 1, 7 and 8 keep this default, placing the second icon past the main icon's full
        // height.
        float vert = mainHeight;
        // Offset of the second icon, by ordinal of the anchor position.
        switch (k_4.a.ordinal()) {
          // These ordinals must match the order of af's constants and the switch in the bounds
          // method.
          case 0:
            horiz = mainHoriz - j.a() / 2;
            vert = mainVert - j.b() / 2;
            break;
          case 1:
            horiz = 0;
            break;
          case 2:
            vert = mainVert - j.b() / 2;
            horiz = mainWidth;
            break;
          case 3:
            vert = -j.b();
            horiz = 0;
            break;
          case 4:
            horiz = -j.a();
            vert = mainVert - j.b() / 2;
            break;
          case 5:
            vert = -j.b();
            horiz = mainWidth;
            break;
          case 6:
            horiz = -j.a();
            vert = -j.b();
            break;
          case 7:
            horiz = mainWidth;
            break;
          case 8:
            horiz = -j.a();
            break;
          default:
            horiz = 0;
            vert = 0;
            break;
        }

        if (k_4.a == af.BELOW_CENTER
            || k_4.a == af.ABOVE_CENTER) {
          // Horizontal offset by ordinal of the alignment, with a 10 pixel margin.
          switch (k_4.b.ordinal()) {
            case 0:
              horiz = mainHoriz - j.a() / 2;
              break;
            case 1:
              horiz = -10;
              break;
            case 2:
              horiz = mainWidth + 10 - j.a();
              break;
            default:
              break;
          }
        }
        drawGl.glTranslatef(horiz, 0, vert);
        j.a(graphics, projection, pass);
      }
    }
    gl.glPopMatrix();
  }

  @Override
  public boolean a(com.google.android.m4b.maps.bh.a projection,
      com.google.android.m4b.maps.bi.g graphics) {
    // Quick path: bounds are not recomputed. Alpha and visibility follow the ratio of the current
    // scale to the scale at the last computation, which must lie between 0.25 and 2. For example,
    // bounds computed at scale 2 and viewed at scale 1 give 0.5, which is visible.
    if (n() && f && u > 0f) {
      float unitToPixel = a(projection) / u;
      g_3 = a(unitToPixel);
      return unitToPixel >= 0.25f && unitToPixel <= 2.0f;
    }
    g_3 = 65536;

    boolean newAxisAligned = projection.l() == 0
        && projection.k() == 0;
    float projBearing = projection.m();

    // Cached bounds are reused while m() is unchanged, for a label that is axis-aligned now and
    // was last time, or for any rotated label.
    if (q_2 != null && z && newAxisAligned
        && projBearing == A) {
      return true;
    }

    if (q_2 != null && h.a()
        && projBearing == A) {
      return true;
    }

    z = newAxisAligned;
    A = projBearing;

    int mainWidth = 0;
    int mainHeight = 0;
    if (i != null) {
      // The cast happens before the shift, so widths are halved with truncation; a width of 25
      // gives 12.
      mainWidth = (int) i.a() >> 1;
      mainHeight = (int) i.b() >> 1;
    }

    if (j == null) {
      l = -mainWidth;
      m_2 = mainWidth;
      n_2 = -mainHeight;
      o = mainHeight;
    } else {
      int subWidth = (int) j.a() >> 1;
      int subHeight = (int) j.b() >> 1;
      int horiz = (mainWidth > subWidth) ? mainWidth : subWidth;
      int vert = (mainHeight > subHeight) ? mainHeight : subHeight;
      // Half the main icon plus the full second icon. For example, half-widths 20 and 8 give 36,
      // so case 2 spans -20 to 36.
      int width = mainWidth + subWidth * 2;
      int height = mainHeight + subHeight * 2;

      // Bounds by ordinal of the anchor position; cases 1 and 3 keep the
      // previous horizontal bounds.
      switch (k_4.a.ordinal()) {
        case 1:
          n_2 = -height;
          o = mainHeight;
          break;
        case 2:
          l = -mainWidth;
          m_2 = width;
          n_2 = -vert;
          o = vert;
          break;
        case 3:
          n_2 = -mainHeight;
          o = height;
          break;
        case 4:
          l = -width;
          m_2 = mainWidth;
          n_2 = -vert;
          o = vert;
          break;
        case 5:
          l = -mainWidth;
          m_2 = width;
          n_2 = -mainHeight;
          o = height;
          break;
        case 6:
          l = -width;
          m_2 = mainWidth;
          n_2 = -mainHeight;
          o = height;
          break;
        case 7:
          l = -mainWidth;
          m_2 = width;
          n_2 = -height;
          o = mainHeight;
          break;
        case 8:
          l = -width;
          m_2 = mainWidth;
          n_2 = -height;
          o = mainHeight;
          break;
        // Centred on the larger of the two half-sizes.
        default:
          l = -horiz;
          m_2 = horiz;
          n_2 = -vert;
          o = vert;
          break;
      }

      if (k_4.a == af.BELOW_CENTER ||
          k_4.a == af.ABOVE_CENTER) {
        switch (k_4.b.ordinal()) {
          case 0:
            l = -horiz;
            m_2 = horiz;
            break;
          case 1:
            // Example with half-widths 20 and 8: l is -30 and m_2 is max(-14, 20), which is 20.
            l = -mainWidth - 10;
            m_2 = Math.max(l + subWidth * 2, mainWidth);
            break;
          case 2:
            m_2 = mainWidth + 10;
            l = Math.min(m_2 - subWidth * 2, -mainWidth);
            break;
          default:
            break;
        }
      }
    }

    // Stored before the rescale below, since the quick path compares against the raw scale.
    u = a(projection);

    // Bounds were measured at the label's own scale; this converts them to the projection's
    // general scale.
    if (!s) {
      float scale = projection.j()
          / projection.a(h.b(), true);
      l *= scale;
      m_2 *= scale;
      n_2 *= scale;
      o *= scale;
    }

    if (c_3 != null && c_3 instanceof com.google.android.m4b.maps.bm.a) {
      Object vTag = ((com.google.android.m4b.maps.bm.a) c_3).a();
      if (vTag != null) {
        if (vTag instanceof com.google.android.m4b.maps.ak.d) {
          com.google.android.m4b.maps.av.i effects =
              com.google.android.m4b.maps.av.o_2.a().d((com.google.android.m4b.maps.ak.d) vTag);
          if (effects != null) {
            float unit = effects.a(projection,
                com.google.android.m4b.maps.bp.d.a(h.b().d()));
            // Shifts the attachment point in place, before the screen bounds below are taken from
            // it.
            h.b().a((int) unit);
          }
        }
      }
    }

    com.google.android.m4b.maps.bp.c target;

    if (!h.a()) {
      projection.a(h.b(), C);
      float screenX = C[0];
      float screenY = C[1];

      float left = screenX + l;
      float right = screenX + m_2;

      float low = screenY + n_2;
      float high = screenY + o;

      target =
          projection.a(left, right, low, high);
    } else {
      if (h.a()) {
        float angle = h.c();
        float rightBearing = angle;
        float leftBearing;
        float oRightBearing;

        // Adds 90 degrees modulo 360; leftBearing adds another 90. For example, an angle of 300
        // gives 30 and 120.
        if (rightBearing < 270.0f) {
          rightBearing += 90.0f;
        } else {
          rightBearing -= 270.0f;
        }

        if (rightBearing < 270.0f) {
          leftBearing = rightBearing + 90.0f;
        } else {
          leftBearing = rightBearing - 270.0f;
        }

        oRightBearing = leftBearing;
        float scaleFactor =
            projection.a(h.b(), true);
        com.google.android.m4b.maps.bi.l tls = bt.b.get();

        com.google.android.m4b.maps.bp.e leftPt = tls.a;
        leftPt.a(rightBearing, projection.a(l,
            scaleFactor));
        com.google.android.m4b.maps.bp.e rightPt = tls.b;
        rightPt.a(rightBearing, projection.a(m_2,
            scaleFactor));
        com.google.android.m4b.maps.bp.e lowPt = tls.c;
        lowPt.a(oRightBearing, projection.a(n_2,
            scaleFactor));
        com.google.android.m4b.maps.bp.e highPt = tls.d;
        highPt.a(oRightBearing, projection.a(o,
            scaleFactor));

        com.google.android.m4b.maps.bp.g lptMatrix = h.b();
        F.a(lptMatrix);

        com.google.android.m4b.maps.bp.e low = tls.e;
        com.google.android.m4b.maps.bp.e.c(F, lowPt, low);

        com.google.android.m4b.maps.bp.e high = tls.f;
        com.google.android.m4b.maps.bp.e.c(F, highPt, high);

        com.google.android.m4b.maps.bp.e lowLeft = low.d(leftPt);
        com.google.android.m4b.maps.bp.e lowRight = low.d(rightPt);

        target = com.google.android.m4b.maps.bp.c.a(high.d(leftPt), high.d(rightPt),
            lowLeft, lowRight);
      } else {
        target = null;
      }
    }
    // Null bounds make the method return false, and p() returns null.
    q_2 = target;
    return (q_2 != null);
  }

  @Override
  public final boolean a(com.google.android.m4b.maps.bp.w frustum) {
    com.google.android.m4b.maps.bp.g matrix = h.b();
    F.a(matrix);
    // Only the attachment point is tested, not the label's extent.
    return frustum.a(F);
  }

  @Override
  public final void b(com.google.android.m4b.maps.bi.g graphics) {
    super.b(graphics);
    if (i != null) {
      i.b(graphics);
    }
    if (j != null) {
      j.b(graphics);
    }
  }

  @Override
  public final boolean b(com.google.android.m4b.maps.bh.a projection,
      com.google.android.m4b.maps.bi.g graphics) {
    // Tries the next placement first. Once the list is used up, it moves once to the pending point
    // and starts over with the first placement. It returns false when neither remains.
    if (x + 1 < w.length) {
      x++;
      k_4 = w[x];
      j.a(k_4.b);
    } else if (p != null) {
      h = p;
      p = null;
      // A non-empty list implies a second icon, so j is non-null here.
      if (w.length > 1) {
        x = 0;
        k_4 = w[x];
        j.a(k_4.b);
      }
    } else {
      return false;
    }
    // Clearing the cache forces a full recompute for the new placement. The result is true even if
    // that recompute yields no bounds.
    q_2 = null;
    a(projection, graphics);
    return true;
  }

  @Override
  public final void c(com.google.android.m4b.maps.bi.g graphics) {
    super.c(graphics);
    if (i != null) {
      i.c(graphics);
    }
    if (j != null) {
      j.c(graphics);
    }
  }

  @Override
  public final float o() {
    return B;
  }

  @Override
  public final com.google.android.m4b.maps.bp.n p() {
    return q_2;
  }

  @Override
  public final String u() {
    return r_3;
  }

  public final boolean x() {
    // A label without a position never counts as rotated.
    if (h == null) {
      return false;
    }
    return h.a();
  }
}
