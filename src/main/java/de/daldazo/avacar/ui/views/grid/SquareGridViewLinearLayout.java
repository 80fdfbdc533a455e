package de.daldazo.avacar.ui.views.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout that measures its height with its width spec, keeping it square.
 */
public class SquareGridViewLinearLayout extends LinearLayout
{

    public SquareGridViewLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Passing the width spec as the height spec measures both dimensions under the same
        // constraint, so an exact width yields an equal height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
