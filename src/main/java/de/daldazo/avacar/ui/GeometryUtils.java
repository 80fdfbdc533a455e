/*
 * Helpers on flat float arrays of interleaved x/y points: a rounded bounding rectangle, the four
 * corners of a rectangle, and the lengths of the first two edges of a polyline.
 */
package de.daldazo.avacar.ui;

import android.graphics.RectF;

public class GeometryUtils {

    public static RectF boundingRect(float[] vertican) {
        RectF boundingRect = new RectF(
                Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY
        );
        // Coordinates are interleaved x/y pairs, rounded to one decimal place
        for (int i = 1; i < vertican.length; i += 2) {
            // Example: 3.14159 * 10 rounds to 31, so x becomes 3.1.
            float x = Math.round(vertican[i - 1] * 10f) / 10f;
            float y = Math.round(vertican[i] * 10f) / 10f;
            boundingRect.left = x < boundingRect.left ? x : boundingRect.left;
            boundingRect.top = y < boundingRect.top ? y : boundingRect.top;
            boundingRect.right = x > boundingRect.right ? x : boundingRect.right;
            boundingRect.bottom = y > boundingRect.bottom ? y : boundingRect.bottom;
        }
        boundingRect.sort();
        return boundingRect;
    }

    public static float[] rectCorners(RectF rect) {
        // Corners go top-left, top-right, bottom-right, bottom-left, as four x/y pairs.
        float[] corners = new float[8];
        corners[0] = rect.left;
        corners[1] = rect.top;
        corners[2] = rect.right;
        corners[3] = rect.top;
        corners[4] = rect.right;
        corners[5] = rect.bottom;
        corners[6] = rect.left;
        corners[7] = rect.bottom;
        return corners;
    }

    /**
     * Needs at least six values, three points. For rectCorners output of (0,0,4,3) it returns {4,
     * 3}, that is width and height.
     */
    public static float[] segmentLengths(float[] segments){
        float[] lengths = new float[2];
        lengths[0] = (float) Math.sqrt(Math.pow(segments[0] - segments[2], 2) + Math.pow(segments[1] - segments[3], 2));
        lengths[1] = (float) Math.sqrt(Math.pow(segments[2] - segments[4], 2) + Math.pow(segments[3] - segments[5], 2));
        return lengths;
    }
}
