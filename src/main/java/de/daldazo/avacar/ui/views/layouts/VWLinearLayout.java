/*
 * A LinearLayout with two XML switches read at construction: one makes every attach apply
 * ViewStyler's smooth shadow at level 6, the other makes later setClipChildren calls do nothing.
 */
package de.daldazo.avacar.ui.views.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.StyleableAttrs;
import app.core.ViewStyler;

public class VWLinearLayout extends LinearLayout {

    private boolean smoothShadowEnabled = false;
    private boolean ignoreClipChildren = false;

    public VWLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.layoutAttrs, 0, 0);
        try {
            smoothShadowEnabled = array.getBoolean(1, false);
            // Index 0 holds the clip switch and index 1 the shadow switch; both are false when
            // absent.
            ignoreClipChildren = array.getBoolean(0, false);
        } finally {
            array.recycle();
        }
    }

    private void setSmoothShadow(boolean enabled) {
        // Takes effect at the next attach, since the shadow is only applied in onAttachedToWindow.
        this.smoothShadowEnabled = enabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(smoothShadowEnabled) {
            ViewStyler.applySmoothShadow(this, this.getContext());
            ViewStyler.applyShadowLevel(this, 6);
        }
    }

    @Override
    public void setClipChildren(boolean clipChildren) {
        // Calls made before initAttributes has run pass through, since the flag is still false
        // then; once the switch is on, every later call is dropped and the current clipping stays.
        if (!ignoreClipChildren) {
            super.setClipChildren(clipChildren);
        }
    }

}
