/*
 * EdgeInsets is an immutable four-sided inset value that converts to and from the platform Insets
 * and Rect types. Every creation path goes through of, which hands back the shared NONE instance
 * for all-zero sides instead of allocating. union combines two values side by side, and equals
 * compares the sides by value, so NONE identity never has to be relied on.
 */
package app.core;

import android.graphics.Insets;
import android.graphics.Rect;

public final class EdgeInsets {

    public static final EdgeInsets NONE = new EdgeInsets(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    private EdgeInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Takes the per-side maximum, e.g. (10,0,5,0) and (4,8,5,0) give (10,8,5,0); two zero inputs
     * yield NONE.
     */
    public static EdgeInsets union(EdgeInsets first, EdgeInsets second) {
        return of(Math.max(first.left, second.left), Math.max(first.top, second.top), Math.max(first.right, second.right),
                Math.max(first.bottom, second.bottom));
    }

    public static EdgeInsets fromInsets(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public static EdgeInsets of(int left, int top, int right, int bottom) {
        return (left == 0 && top == 0 && right == 0 && bottom == 0) ? NONE : new EdgeInsets(left, top, right, bottom);
    }

    /**
     * The Rect's right and bottom coordinates are stored unchanged as the right and bottom insets,
     * not converted from a width or height.
     */
    public static EdgeInsets fromRect(Rect rect) {
        return of(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null && EdgeInsets.class == object.getClass()) {
            EdgeInsets other = (EdgeInsets) object;
            if (this.bottom != other.bottom) {
                return false;
            } else if (this.left != other.left) {
                return false;
            } else if (this.right != other.right) {
                return false;
            } else {
                return this.top == other.top;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines left, top, right, bottom with the 31 multiplier in that order, so values that
        // are equal under equals always hash alike.
        int result = this.left;
        result = (result * 31 + this.top) * 31 + this.right;
        return result * 31 + this.bottom;
    }

    public Insets toInsets() {
        return Insets.of(this.left, this.top, this.right, this.bottom);
    }

    @Override
    public String toString() {
        return "Insets{left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom
                + "}";
    }
}
