/*
 * Forces this LinearLayout to measure as a square by handing one measure spec to both width and
 * height; the constructors only forward to the platform constructors.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareGridViewLinearLayout extends LinearLayout {

    public SquareGridViewLinearLayout(Context context) {
        super(context);
    }

    public SquareGridViewLinearLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public SquareGridViewLinearLayout(Context context, AttributeSet attributes, int defaultStyle) {
        super(context, attributes, defaultStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure both dimensions with the larger spec to stay square
        if (widthMeasureSpec > heightMeasureSpec) {
            // The comparison is on the packed spec ints, which hold mode as well as size, so the
            // chosen spec sets both for each side.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else if (widthMeasureSpec < heightMeasureSpec) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            // Equal specs already match, so measuring runs unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
