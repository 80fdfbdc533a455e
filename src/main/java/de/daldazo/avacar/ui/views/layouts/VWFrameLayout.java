/*
 * A FrameLayout with the same XML-driven shadow switch: both constructors store a boolean styled
 * attribute, and each attach to a window applies ViewStyler's smooth shadow at level 6 when it is
 * set.
 */
package de.daldazo.avacar.ui.views.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.core.StyleableAttrs;
import app.core.ViewStyler;

public class VWFrameLayout extends FrameLayout {

    private boolean smoothShadowEnabled = false;

    public VWFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context, attrs);
    }

    public VWFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The style arguments go only to the superclass; the flag itself is read below with no
        // default style, so defStyleAttr and defStyleRes do not change it.
        this.initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // If we create this ViewGroup programmatically, attrs will be null.
        if (attrs != null) {
            this.loadStyledAttributes(context, attrs);
        }
    }

    private void loadStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.layoutAttrs, 0, 0);
        try {
            this.smoothShadowEnabled = array.getBoolean(1, false);
        } finally {
            // Recycled in finally so the TypedArray is released for reuse even if reading it
            // throws.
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
