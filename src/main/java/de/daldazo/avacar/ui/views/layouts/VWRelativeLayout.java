/*
 * A RelativeLayout carrying the same shadow switch: the constructor stores a boolean styled
 * attribute, and each attach to a window applies ViewStyler's smooth shadow at level 6 when it is
 * true.
 */
package de.daldazo.avacar.ui.views.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.core.StyleableAttrs;
import app.core.ViewStyler;

public class VWRelativeLayout extends RelativeLayout {

    private boolean smoothShadowEnabled = false;

    public VWRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // If we create this ViewGroup programmatically, attrs will be null.
        if (attrs != null) {
            // Without an attribute set the flag keeps its default of false, so no shadow is
            // applied.
            this.loadStyledAttributes(context, attrs);
        }
    }

    private void loadStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.layoutAttrs, 0, 0);
        try {
            this.smoothShadowEnabled = array.getBoolean(1, false);
        } finally {
            // Released in finally so the array is recycled even when reading throws.
            array.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(this.smoothShadowEnabled) {
            ViewStyler.applySmoothShadow(this, this.getContext());
            ViewStyler.applyShadowLevel(this, 6);
        }
    }

}
