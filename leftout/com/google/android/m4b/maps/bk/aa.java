package com.google.android.m4b.maps.bk;

import com.google.android.m4b.maps.ao.f;
import com.google.android.m4b.maps.bf.bt;
import com.google.android.m4b.maps.bf.by;
import com.google.android.m4b.maps.bf.bz;
import com.google.android.m4b.maps.bm.b;
import com.google.android.m4b.maps.bp.h;

import javax.microedition.khronos.opengles.GL10;

/**
 * Label that is drawn along a path on the map.
 */
public final class aa extends m {

  private h m_2;
  private com.google.android.m4b.maps.bi.w p;
  private final String F;

  private final float v;

  /**
   * The path of the label. Note that depending on the label's orientation the label may be drawn
   * in the reverse direction of this path.
   */
  private final com.google.android.m4b.maps.bp.i j;
  private final float w;
  private final float x;
  private final bz i_3;
  private final by o;
  private final float l;
  private final float G;

  /**
   * Camera tilt, in degrees, recorded by the last accepted scale update.
   */
  private float A;

  /**
   * Camera bearing, in degrees, recorded by the last accepted scale update.
   */
  private int z;

  /**
   * Largest offset that {@link #t()} adds when the path direction differs from the camera
   * bearing.
   */
  private final int B;

  /**
   * The path drawn by this label.
   */
  private com.google.android.m4b.maps.bp.i k_4;

  /**
   * Whether the segments turn by more than 30 degrees against the first segment.
   */
  private boolean C;

  /**
   * The segments which compose the whole label. Each segment is rotated independently of all
   * other segments.
   */
  private ab[] n;

  /**
   * The buffer used to bind per-vertex data for the text. This is initially set to either
   * {@link #q} or {@link #r} based on the label's orientation.
   */
  private com.google.android.m4b.maps.bj.h t;

  // TODO is there a way to only use a single buffer here?
  private com.google.android.m4b.maps.bj.h q;
  private com.google.android.m4b.maps.bj.h r;
  private final String h;

  /**
   * Current attempt of fitting the label onto the path, from 0 to 5.
   */
  private int D;

  private boolean s = false;

  // Temporary data, never to escape one of the methods in this class.
  private final float[] H = new float[8];

  /**
   * Direction from the first to the last point of the drawn path, in degrees.
   */
  private int y;

  private boolean E;
  private f u;

  /**
   * Returns the index in positions nearest to t, scanning forward from startIdx; positions must
   * ascend. Returns startIdx when t is at or before positions[startIdx], and the last index when t
   * is past the end. For {0, 0.3, 0.6, 1}, t = 0.5 and startIdx 0, it returns 2, since 0.6 is 0.1
   * away and 0.3 is 0.2 away.
   */
  private static int a(float t, float[] positions, int startIdx) {
    float v = t - positions[startIdx];
    if (v <= 0.0f) {
      return startIdx;
    }
    for (int i = startIdx; v > 0.0f && i < positions.length - 1; ++i) {
      float v2 = t - positions[i + 1];
      if (v2 <= 0.0f) {
        // On an exact tie the lower index wins.
        if (-v2 < v) {
          return i + 1;
        }
        return i;
      }
      v = v2;
    }
    return positions.length - 1;
  }

  /**
   * Creates a label along the given path, if possible.
   *
   * @param feature the feature to draw.
   * @param text the text to draw.
   * @param path the path for the label to follow.
   * @param state the current map state.
   * @return A new label if creation was successful, otherwise null.
   */
  public static aa a(com.google.android.m4b.maps.ax.af feature, b cache,
      com.google.android.m4b.maps.ax.s text, com.google.android.m4b.maps.bp.i path, int slantScale,
      boolean allowMirroring, float widthFactor, float heightFactor, bz style,
      com.google.android.m4b.maps.bh.a state, by measurer, boolean vertical) {
    return a((com.google.android.m4b.maps.ax.l) feature, cache, text, path, slantScale,
        allowMirroring, widthFactor, heightFactor, style, state, measurer, vertical);
  }

  private static aa a(com.google.android.m4b.maps.ax.l feature, b cache,
      com.google.android.m4b.maps.ax.s text, com.google.android.m4b.maps.bp.i path,
      int slantScale, boolean allowMirroring, float widthFactor,
      float heightFactor, bz style, com.google.android.m4b.maps.bh.a state, by measurer,
      boolean vertical) {
    float scale = state.s();

    // Only paths with a bend are simplified, with a tolerance of scale * widthFactor * 0.2.
    if (path.b() > 2) {
      path = path.b(scale * widthFactor * .2f);
    }
    com.google.android.m4b.maps.ax.ah renderStyle = feature.e();
    // The first text element whose a() holds overrides the feature's style for measuring and
    // drawing.
    for (int i = 0; i < text.b(); ++i) {
      if (text.a(i).a()) {
        renderStyle = text.a(i).j();
        break;
      }
    }

    String val = text.a();
    float width =
        measurer.a(val, style, (renderStyle == null) ? null : renderStyle.i(), widthFactor);
    // One unit of padding, then converted by state.a before being compared with the path length.
    float length = width + 1.0f;
    length = state.a(length, state.j());

    // if there is no text to display, or if the text is longer than the path,
    // then don't accept this label
    if (width == 0.0f || length > path.d()) {
      return null;
    }
    final aa label = new aa(feature, cache, val, renderStyle, feature.h(),
        slantScale, allowMirroring, -1.0f, -1.0f, scale, (int) state.k(),
        path, widthFactor, heightFactor, style, width, measurer, vertical);
    if (label.f()) {
      return label;
    }
    return null;
  }

  /**
   * Creates a label along the given path without a slant offset, if possible.
   *
   * @param feature the feature to draw.
   * @param text the text to draw.
   * @param path the path for the label to follow.
   * @param state the map renderer state.
   * @return A new label if creation was successful, otherwise null.
   */
  public static aa a(com.google.android.m4b.maps.ax.u feature, b cache,
      com.google.android.m4b.maps.ax.s text,
      com.google.android.m4b.maps.bp.i path,
      boolean allowMirroring, float widthFactor,
      bz style, float heightFactor,
      com.google.android.m4b.maps.bh.a state, by measurer,
      boolean vertical) {
    return a(feature, cache, text, path, 0, allowMirroring, widthFactor, heightFactor,
        style, state, measurer, vertical);
  }

  /**
   * Returns a sub path of the given path, delimited by "start" and "end". Start and end must be
   * greater than 0, and less than the total length of the path.
   */
  private static com.google.android.m4b.maps.bp.i a(
      com.google.android.m4b.maps.bp.i path, float
      start, float end) {

    // Uses pool points g to j, so callers holding points a to d from the same pool keep their
    // values.
    final com.google.android.m4b.maps.bi.l lp = bt.b.get();
    com.google.android.m4b.maps.bp.e startPoint = lp.g, endPoint = lp.h, segmentEnd = lp.i,
        segmentStart = lp.j;
    int pos = 1;
    boolean startLocationMoved = false;
    boolean endLocationMoved = false;

    int until_beginning_st = 0;
    int until_end = 0;
    int n = path.b() - 1;
    int i = 0;
    // Subtracts whole edges from both start and end until start falls inside edge i. The remaining
    // negative start gives the fraction along that edge: l = 10 and start = -4 puts the point at
    // 0.6 of the edge.
    for (; i < n; ++i) {

      float l = path.b(i);
      start -= l;
      // Within 0.0001 of a vertex, start snaps to that vertex and no interpolated point is added.
      if (start <= 0.0001f) {
        if (start < -0.0001f) {
          path.a(i, segmentStart);
          path.a(i + 1, segmentEnd);

          com.google.android.m4b.maps.bp.e.a(segmentStart, segmentEnd, (start / l) + 1,
              startPoint);
          startLocationMoved = true;
        }
        break;
      }
      end -= l;
    }
    until_beginning_st = i;
    // Resumes at edge i, whose length has not yet been taken from end.
    for (; i < n; ++i) {

      float l = path.b(i);
      end -= l;
      if (end <= 0.0001f) {
        if (end < 0.0001f) {
          path.a(i, segmentStart);
          path.a(i + 1, segmentEnd);

          com.google.android.m4b.maps.bp.e.a(segmentStart, segmentEnd, (end / l) + 1, endPoint);
          endLocationMoved = true;
        }
        break;
      }
    }
    until_end = i;

    // Two ints per point: the vertices strictly after the start edge through the end edge, plus
    // the interpolated start and end points.
    int[] results = new int[((until_end - (until_beginning_st + 1)) + 1
        + (startLocationMoved ? 1 : 0)
        + (endLocationMoved ? 1 : 0)) * 2];
    if (startLocationMoved) {
      startPoint.a(results, 0);
    } else {
      // pos counts points; without an interpolated start, the first vertex goes to slot 0.
      pos = 0;
    }
    for (int w = (until_beginning_st + 1); w <= until_end; ++w, ++pos) {
      path.a(w, segmentEnd);
      segmentEnd.a(results, pos);
    }
    if (endLocationMoved) {
      endPoint.a(results, pos);
    }

    return com.google.android.m4b.maps.bp.i.a(results);
  }

  /**
   * Tries fitting attempts D through 5 and keeps the first that yields a usable path. Returns
   * false once all are used.
   */
  private boolean f() {
    while (D < 6) {
      // From attempt 2 on, the path must be at least twice the label length, and from attempt 4
      // on, three times.
      if (D > 1 && (j.d() < (l * 2))) {
        return false;
      }
      if (D > 3 && (j.d() < (l * 3))) {
        return false;
      }

      int n = j.b() - 1;
      com.google.android.m4b.maps.bp.i path = null;
      switch (D) {
        case 0:
          // Use the middle part of the first edge that is longer than the label.
          for (int i = 0; i < n; ++i) {
            float segmentLength = j.b(i);
            if (segmentLength > l) {
              final com.google.android.m4b.maps.bi.l lp = bt.b.get();
              com.google.android.m4b.maps.bp.e startPoint = lp.a, endPoint = lp.b,
                  segmentStart = lp.c, segmentEnd = lp.d;
              j.a(i, segmentStart);
              i++;
              j.a(i, segmentEnd);
              // Centers the label's length within the edge. For an edge of 100 and l = 40, ratio
              // is 0.6, so the label starts 15 from the start and ends 45 from the end, leaving
              // exactly 40.
              float ratio = (segmentLength - l) / segmentLength;
              com.google.android.m4b.maps.bp.e.a(segmentStart, segmentEnd, ratio * 0.25f,
                  startPoint);
              com.google.android.m4b.maps.bp.e.a(segmentEnd, segmentStart, ratio * 0.75f,
                  endPoint);

              path = com.google.android.m4b.maps.bp.i.a(startPoint, endPoint);
              break;
            }
          }
          if (path != null) {
            break;
          }
          D = 1;
          // fall through
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
          // Start positions for a path of 100 and l = 40, so maxStart = 60: attempt 1 starts at
          // 15, attempt 4 at 19.8 and attempt 5 at 40.2. Attempts 2 and 3 move v * 2 * w in from
          // either end, kept within [0, maxStart].
          float length = j.d();
          float maxStart = length - l;
          float maxOffset = v * 2 * w;
          float start = 0.0f;
          switch (D) {
            case 1:
              start = (0.25f * (length - l));
              break;
            case 2:
              maxOffset = Math.min(maxOffset, maxStart);
              start = 0.0f + maxOffset;
              break;
            case 3:
              start = Math.max(0.0f, maxStart - maxOffset);
              break;
            case 4:
              start = 0.33f * maxStart;
              break;
            case 5:
              start = 0.67f * maxStart;
          }
          float end = start + l;
          path = a(j, start, end);
          break;
        default:
          path = null;
      }
      // A bent path needs at least three characters per edge. "Main St" (7) allows two edges (6)
      // but not three (9).
      if (path.b() > 2 && (((path.b() - 1) * 3) > h.length())) {
        path = null;
      }

      if (path != null && path.b() > 2) {
        int last = path.b() - 1;
        boolean bigCurve = false;
        if (last >= 2) {
          float headDir = path.d(0);
          for (int i = 1; i < last; ++i) {
            float direction = path.d(i);
            float headcurve = Math.abs(direction - headDir);
            // Rejects any edge turning more than 60 degrees from the first. The 360 - 60 bound
            // treats 350 against 10 degrees as a 20-degree turn.
            if (headcurve > 60 && headcurve < 360 - 60) {
              bigCurve = true;
              break;
            }
          }
        }
        if (bigCurve) {
          path = null;
        }
      }

      this.k_4 = path;

      if (this.k_4 != null) {
        // Build the outline by offsetting every point of the path to both sides.
        final float halfWidth = x;
        final com.google.android.m4b.maps.bi.l lp = bt.b.get();
        com.google.android.m4b.maps.bp.e direction = lp.a, offsetVector = lp.b, current = lp.c,
            previous = lp.d;

        int pointCount = this.k_4.b();
        float offset = v * w * halfWidth / 2.0f;
        // Closed outline: slots 0 to pointCount - 1 run along one side of the path, and the
        // remaining slots return along the other side in reverse. Each point is offset using its
        // incoming edge, and the first point uses the first edge.
        com.google.android.m4b.maps.bp.e[] outlineVector =
            new com.google.android.m4b.maps.bp.e[2 * pointCount];

        this.k_4.a(0, previous);
        for (int i = 1; i < pointCount; ++i) {
          this.k_4.a(i, current);
          com.google.android.m4b.maps.bp.e.d(current, previous, direction);
          com.google.android.m4b.maps.bp.e.a(direction, offset, offsetVector);
          outlineVector[i] = current.e(offsetVector);
          outlineVector[2 * pointCount - i - 1] = current.d(offsetVector);
          if (i == 1) {
            outlineVector[0] = previous.e(offsetVector);
            outlineVector[2 * pointCount - 1] = previous.d(offsetVector);
          }
          previous.a(current);
        }
        m_2 = new h(outlineVector);

        // Update the direction of the path
        com.google.android.m4b.maps.bp.i pathV = this.k_4;
        com.google.android.m4b.maps.bi.l labelPool = bt.b.get();
        com.google.android.m4b.maps.bp.e startV = labelPool.a, endV = labelPool.b;
        pathV.a(0, startV);
        pathV.a(endV);
        y = (int) com.google.android.m4b.maps.bp.e.b(startV, endV);

        return true;
      }
      ++D;
    }
    return false;
  }

  @Override
  public final void c(com.google.android.m4b.maps.bi.g renderer) {
    super.c(renderer);
    if (q != null) {
      q.c(renderer);
      r.c(renderer);
    }
  }

  @Override
  public final void b(com.google.android.m4b.maps.bi.g renderer) {
    super.b(renderer);
    if (p != null) {
      p.f();
      p = null;
    }
    if (q != null) {
      q.b(renderer);
      // both buffers are always created together.
      r.b(renderer);
    }
  }

  @Override
  public final void a(com.google.android.m4b.maps.bi.g renderer,
      com.google.android.m4b.maps.bh.a state, com.google.android.m4b.maps.bf.l accumulator) {
    // One-time setup runs on the first draw. If the texture cannot be built yet, E stays false and
    // setup is retried on the next draw.
    if (!E) {
      com.google.android.m4b.maps.bf.k scaleClass = accumulator.a();
      int primaryLanguage = a(b, scaleClass);

      com.google.android.m4b.maps.ax.ah renderStyle = b;
      boolean isVectorRenderer = a.g() == 2;

      int secondaryLanguage;
      // The style's last entry is used as the secondary value only for the vector renderer, a
      // NORMAL scale class and a style with 1 or 2 entries whose e2aduAmLIU result is at least
      // 128. Otherwise the helper supplies it. The assignment inside the condition runs only when
      // the earlier tests pass.
      if (!isVectorRenderer
          || scaleClass != com.google.android.m4b.maps.bf.k.NORMAL
          || renderStyle == null
          || renderStyle.b() <= 0
          || renderStyle.b() > 2
          || com.google.android.m4b.maps.bi.e2aduAmLIU.e2aduAmLIU(
              secondaryLanguage = renderStyle.b(renderStyle.b() - 1).b()) < 128) {
        secondaryLanguage = b(renderStyle, scaleClass);
      }

      com.google.android.m4b.maps.ax.an typeface = (b != null) ? b.i() : null;

      p = o.a(h, i_3, typeface, w, primaryLanguage, secondaryLanguage, 0);
      if (p == null) {
        // Builds a new texture only when renderer.a(10000) allows it; otherwise this frame draws
        // nothing.
        if (!renderer.a(10000)) {
          return;
        }
        p = o.a(renderer, h, i_3, typeface, w, primaryLanguage, secondaryLanguage, 0);
      }

      // Equals p.d() * v / 3; for p.d() = 30 and v = 1 that is 10.
      final float curveWidth = (p.d() * v * 0.5f) / 1.5f;

      // Create one segment per edge of the path.
      if (k_4.b() == 2) {
        com.google.android.m4b.maps.bi.l lp = bt.b.get();
        com.google.android.m4b.maps.bp.e startPoint = lp.a, endPoint = lp.b;
        k_4.a(0, startPoint);
        k_4.a(1, endPoint);

        n = new ab[1];
        n[0] = new ab(startPoint, endPoint, curveWidth, (byte) 0);

        float baseWidth = p.b();
        float baseHeight = p.c();

        n[0].e_2 = baseWidth;
        n[0].f = baseHeight;
      } else {
        // create segments and the texture coordinates for both orientations
        com.google.android.m4b.maps.bp.i pathV = this.k_4;
        com.google.android.m4b.maps.bi.l labelPool = bt.b.get();
        com.google.android.m4b.maps.bp.e prev2D = labelPool.a, curr2D = labelPool.b;

        int pathLength = pathV.b();
        int numSegments = pathLength - 1;
        int nVertices = 2 * 2 * numSegments;

        q = new com.google.android.m4b.maps.bj.j(nVertices, true);
        r = new com.google.android.m4b.maps.bj.j(nVertices, true);
        n = new ab[numSegments];

        float[] segmentBoundaries = new float[pathLength];
        segmentBoundaries[0] = 0.0f;
        pathV.a(0, prev2D);
        for (int idx = 0; idx < numSegments; idx++) {
          int nextIdx = idx + 1;
          pathV.a(nextIdx, curr2D);

          n[idx] = new ab(
              prev2D, curr2D,
              curveWidth, (byte) 0);
          float dist = prev2D.b(curr2D);
          segmentBoundaries[nextIdx] = segmentBoundaries[idx] + dist;

          com.google.android.m4b.maps.bp.e swap = prev2D;
          prev2D = curr2D;
          curr2D = swap;
        }
        float[] localSegmentBoundaries =
            o.a(h, i_3, (b != null) ? b.i() : null,
                w, true);
        // Scale the segment boundaries to [0 .. 1].
        float textScale = 1.0f / localSegmentBoundaries[localSegmentBoundaries.length - 1];
        for (int idx = 0; idx < localSegmentBoundaries.length; idx++) {
          localSegmentBoundaries[idx] *= textScale;
        }
        float pathLabelScale = 1.0f / segmentBoundaries[segmentBoundaries.length - 1];
        float[] reversedSegmentBoundaries = new float[pathLength];
        for (int idx = 0; idx < pathLength; idx++) {
          segmentBoundaries[idx] *= pathLabelScale;
          // Mirrors the boundaries so they still ascend: {0, 0.25, 1} becomes {0, 0.75, 1}.
          reversedSegmentBoundaries[numSegments - idx] = 1.0f - segmentBoundaries[idx];
        }
        int lastIndexLeftAlign = 0;
        int lastIndexRightAlign = 0;
        // Snaps each path boundary to the nearest text boundary. Both arrays ascend, so each
        // search continues from the previous index.
        for (int idx = 0; idx < pathLength; idx++) {
          lastIndexLeftAlign = a(
              segmentBoundaries[idx], localSegmentBoundaries, lastIndexLeftAlign);
          segmentBoundaries[idx] = localSegmentBoundaries[lastIndexLeftAlign];
          lastIndexRightAlign = a(
              reversedSegmentBoundaries[idx], localSegmentBoundaries, lastIndexRightAlign);
          reversedSegmentBoundaries[idx] = localSegmentBoundaries[lastIndexRightAlign];
        }
        float baseWidth = p.b();
        float baseHeight = p.c();
        for (int idx = 0; idx < pathLength; idx++) {
          float leftAlignDist = segmentBoundaries[idx] * baseWidth;
          // r receives mirrored distances with the vertex heights swapped, so it maps the text
          // turned 180 degrees relative to q.
          float rightAlignDist = reversedSegmentBoundaries[pathLength - idx - 1] * baseWidth;
          q.a(leftAlignDist, 0.0f);
          q.a(leftAlignDist, baseHeight);
          r.a(rightAlignDist, baseHeight);
          r.a(rightAlignDist, 0.0f);
          if (idx > 0) {
            n[idx - 1].e_2 = leftAlignDist;
            n[idx - 1].f = baseHeight;
          }
        }
      }

      // Flag labels whose segments turn by more than 30 degrees against the first segment.
      if (n.length > 1) {
        float initialAngle = n[0].d;

        for (int i = 1; i < n.length; ++i) {
          float segmentAngle = n[i].d;
          float headcurve = Math.abs(segmentAngle - initialAngle);
          if (headcurve > 30 && headcurve < 360 - 30) {
            C = true;
            break;
          }
        }
      }

      if (e_2) {
        u = new f(500L, com.google.android.m4b.maps.ao.g.FADE_IN);
      }

      E = true;
    }

    if (accumulator.b() == 0) {
      if (n.length > 0) {
        GL10 gl = renderer.v();
        renderer.o();
        // A single segment uses the texture matrix, several segments use the active buffer.
        if (n.length == 1) {
          renderer.d.a(renderer);
        } else {
          renderer.g_3.d(renderer);
        }
        p.a(gl);

        // fade the label in, if necessary.
        int alpha = this.g_3;
        if (u != null) {
          alpha = u.a(renderer);
          // 1 << 16 is 1.0 in the 16.16 fixed point of glColor4x; the finished fade is dropped.
          if (alpha == 1 << 16) {
            u = null;
          }
        }
        renderer.v().glColor4x(alpha, alpha, alpha, alpha);
        // Pick the text orientation from the on-screen direction of the path, and tilt the
        // text with the map while the path runs across the screen.
        float checker = 0.0f;

        // Orientation is recomputed on the first draw and whenever tilt or bearing is non-zero;
        // otherwise the previous choice stays.
        if (t == null || state.l() > 0.0f || state.k() > 0.0f) {
          com.google.android.m4b.maps.bi.l lp = bt.b.get();
          com.google.android.m4b.maps.bp.e curr2D = lp.a, prev2D = lp.b;

          k_4.a(0, curr2D);
          k_4.a(prev2D);
          float pn;
          state.a(curr2D, H);
          float ulx = H[0];
          float uly = H[1];
          state.a(prev2D, H);
          float urx = H[0];
          float ury = H[1];
          urx -= ulx;
          ury -= uly;
          float lenU = (float) Math.sqrt(urx * urx + ury * ury);
          float sinHAngle_r = urx >= 0.0f ? 1 : -1;
          float sinUpAngle_r = ury >= 0.0f ? 1 : -1;

          // pn runs from -1 to 1: plus or minus 1 when the path is horizontal on screen, 0 when it
          // is vertical. For dx = 3 and dy = 4, pn = 1 - 4/5 = 0.2.
          pn = sinHAngle_r * (1 - ((ury * sinUpAngle_r) / lenU));

          if (t == null) {
            t = (sinUpAngle_r > 0.0f) ? r : q;
            s = (sinUpAngle_r > 0.0f);
          }

          // The thresholds differ by 0.002 depending on the current buffer, so pn hovering near 0
          // does not flip the text every frame.
          if (t == r) {
            // Swap the buffers when the text is at a bad angle.
            t = (pn < 0.001f) ? r : q;
            s = (pn < 0.001f) ? true : false;
          } else {
            t = (pn < -0.001f) ? r : q;
            s = (pn < -0.001f) ? true : false;
          }

          // Tilts only nearly horizontal paths without sharp turns, by pn times the camera tilt.
          if (!C && (pn > 0.75f || pn < -0.75f)) {
            checker = pn * state.l();
          } else {
            checker = 0;
          }
        }
        for (int i = 0; i < n.length; ++i) {
          if (n.length == 1) {
            gl.glMatrixMode(GL10.GL_TEXTURE);
            gl.glLoadIdentity();
            // If we are rendering upside down text, then we must rotate
            // it 180 degrees
            if (s) {
              gl.glTranslatef(n[i].e_2 / 2, n[i].f / 2, 0.0f);
              gl.glRotatef(180.0f, 0.0f, 0.0f, 1.0f);
              gl.glTranslatef(-n[i].e_2 / 2, -n[i].f / 2, 0.0f);
            }
            gl.glScalef(n[i].e_2, n[i].f, 1.0f);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
          } else {
            // Two vertices per boundary, so segment i starts at vertex 2i, and its strip of 4
            // spans boundaries i and i + 1.
            t.a(renderer, i * 2);
          }
          gl.glPushMatrix();
          // Move, turn and scale the segment, then draw it.
          ab segment = n[i];
          GL10 segmentGl = renderer.v();
          com.google.android.m4b.maps.bi.l lp = bt.b.get();
          com.google.android.m4b.maps.bp.e offset = lp.a, center = lp.b;
          state.a(center);
          com.google.android.m4b.maps.bp.e.d(segment.a, center, offset);
          float unitScale = state.r();
          segmentGl.glTranslatef(offset.a() * unitScale, offset.b() * unitScale, 0.0f);
          segmentGl.glRotatef(90.0f - segment.d, 0.0f, 0.0f, 1.0f);
          if (checker != 0.0f) {
            segmentGl.glRotatef(checker, 1, 0, 0);
          }
          segmentGl.glScalef(segment.b * unitScale, unitScale * segment.c, 1.0f);
          segmentGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
          gl.glPopMatrix();
        }
        // reset the texture matrix
        if (n.length == 1) {
          // Restores the texture matrix so later draws are not scaled or rotated.
          gl.glMatrixMode(GL10.GL_TEXTURE);
          gl.glLoadIdentity();
          gl.glMatrixMode(GL10.GL_MODELVIEW);
        }
      }
    }
  }

  @Override
  public final int t() {
    // The first attempt gets one extra unit. From a tilt of 30 degrees up, B * |sin(bearing - path
    // direction)| is added: with B = 10, a 90-degree difference adds 10 and 0 degrees adds 0.
    int pixelOffset = this.d_3
        + (D == 0 ? 1 : 0);
    if (!(A < 30.0f)) {
      final int direction = Math.abs(z - y);
      final float sinOffset =
          (float) Math.sin(direction * 0.017453292f);

      pixelOffset += (int) (B *
          Math.abs(sinOffset));
    }
    return pixelOffset;
  }

  @Override
  public final com.google.android.m4b.maps.bp.n p() {
    return m_2;
  }

  @Override
  public final String u() {
    return F;
  }

  @Override
  public final boolean a(
      com.google.android.m4b.maps.bh.a state,
      com.google.android.m4b.maps.bi.g renderer) {
    float sc = state.s();
    // Ratio of the current scale to the creation scale. With a creation scale of 4 and a current
    // scale of 5 it is 1.25, the upper bound of the narrow range.
    float sf = sc / this.v;
    boolean canShow;
    if (n() && f) {
      canShow = sf >= 0.25f && sf <= 2.0f;
      g_3 = a(sf);
    } else {
      canShow = sf >= 0.9f && sf <= 1.25f;
      g_3 = 1 << 16; // fully opaque
    }

    // Camera values are recorded only when the label is accepted.
    if (canShow) {
      // Camera values used by t().
      z = (int) state.k();
      A = state.l();
      return true;
    }
    return false;
  }

  @Override
  public final boolean a(com.google.android.m4b.maps.bp.w bounds) {
    // Only the two endpoints are tested; intermediate points may lie outside bounds.
    return bounds.a(k_4.a(0)) && bounds.a(k_4.c());
  }

  @Override
  public final boolean b(com.google.android.m4b.maps.bh.a state,
      com.google.android.m4b.maps.bi.g renderer) {
    // Moves to the next fitting attempt; returns false after attempt 5.
    ++D;
    return f();
  }

  @Override
  public final float o() {
    return G;
  }

  private aa(com.google.android.m4b.maps.ax.l config, b cache, String text,
      com.google.android.m4b.maps.ax.ah style, int skipStyles,
      int slantScale, boolean allowFlipping, float heightFactor, float priority, float scale,
      int orientation, com.google.android.m4b.maps.bp.i path, float widthFactor,
      float heightFactor2, bz textStyle, float width, by measurer,
      boolean hyphenate) {
    super(config, cache, style, -1.0f, -1.0f, skipStyles, allowFlipping, hyphenate);
    this.h = text;
    this.F = "L" + text;

    this.j = path;
    // Label length in path units, compared with edge and path lengths in f().
    this.l = (width) * scale;
    this.B = slantScale;
    this.o = measurer;
    this.v = scale;
    this.w = widthFactor;
    this.x = heightFactor2;
    this.i_3 = textStyle;
    this.E = false;
    this.z = orientation;

    this.D = 0;
    this.G = width * widthFactor;
  }
}
