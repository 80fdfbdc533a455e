/*
 * A GridView that measures itself at a fixed height of 5000, which the constructor sets, for every
 * measure pass.
 */
package de.daldazo.avacar.ui.challenges;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {

    private int maxHeight = 9999;

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFixedHeight();
    }

    private void applyFixedHeight() {
        // Height used for every measure pass
        maxHeight = 5000;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The fixed value is passed in place of the parent's height spec, and the width spec value
        // is stored directly as the measured width.
        super.onMeasure(widthMeasureSpec, maxHeight);
        setMeasuredDimension(widthMeasureSpec, maxHeight);
    }
}
