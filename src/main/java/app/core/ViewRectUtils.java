/*
 * Maps a descendant view's local bounds into an ancestor's coordinates, including each level's
 * position, scroll offset and transform matrix. It reuses one thread-local Matrix and RectF per
 * thread, so repeated calls allocate nothing after the first. Example: a 100×50 child at left 20
 * and top 30 of the ancestor, with no transform, maps to (20, 30, 120, 80).
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewRectUtils {

    private static final ThreadLocal<Matrix> MATRIX = new ThreadLocal<>();

    private static final ThreadLocal<RectF> RECT_F = new ThreadLocal<>();

    public static void getDescendantRect(ViewGroup parent, View descendant, Rect out) {
        // Starts from the descendant's own bounds at its origin, so callers get its whole area.
        out.set(0, 0, descendant.getWidth(), descendant.getHeight());
        computeDescendantRect(parent, descendant, out);
    }

    private static void preTranslateToAncestor(ViewParent ancestor, View descendant, Matrix matrix) {
        ViewParent parent = descendant.getParent();
        // Recursing first puts the outermost parent's offset on the matrix before the inner ones.
        // Scroll is subtracted only for intermediate parents, never for the ancestor itself.
        if (parent instanceof View && parent != ancestor) {
            View p = (View) parent;
            preTranslateToAncestor(ancestor, p, matrix);
            matrix.preTranslate(-p.getScrollX(), -p.getScrollY());
        }
        matrix.preTranslate((float) descendant.getLeft(), (float) descendant.getTop());
        if (!descendant.getMatrix().isIdentity()) {
            matrix.preConcat(descendant.getMatrix());
        }
    }

    static void computeDescendantRect(ViewGroup parent, View descendant, Rect out) {
        Matrix m = MATRIX.get();
        if (m == null) {
            m = new Matrix();
            MATRIX.set(m);
        } else {
            // The reused matrix must be cleared, or the previous call's transform would add to
            // this one.
            m.reset();
        }
        preTranslateToAncestor(parent, descendant, m);
        RectF rectF = RECT_F.get();
        if (rectF == null) {
            rectF = new RectF();
            RECT_F.set(rectF);
        }
        rectF.set(out);
        m.mapRect(rectF);
        // Adding 0.5 before the int cast rounds positive coordinates to nearest, so 10.6 becomes
        // 11.
        out.set((int) (rectF.left + 0.5f), (int) (rectF.top + 0.5f), (int) (rectF.right + 0.5f), (int) (rectF.bottom + 0.5f));
    }
}
