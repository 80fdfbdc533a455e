/*
 * ScrollView that reads an edge effect flag from its layout attributes, clips to its outline and
 * shows full fading edges whenever it has a child.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.core.ViewStyler;
import app.core.StyleableAttrs;

public class VWScrollView extends ScrollView {

    private boolean edgeEffectEnabled = false;

    public VWScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            loadStyledAttributes(context, attrs);
        }
        // Clipping is turned on even when no attribute set is given.
        setClipToOutline(true);
    }

    private void loadStyledAttributes(final Context context, final AttributeSet attrs) {
        // Index 1 of styleableAttrs06 holds the flag, false when absent; the TypedArray is
        // recycled in finally even if reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.styleableAttrs06, 0, 0);
        try {
            edgeEffectEnabled = a.getBoolean(1,false);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        // Strength is 0 for an empty view and 1 otherwise, regardless of scroll position; the same
        // rule holds for the top edge.
        if (getChildCount() == 0) {
            return 0.0f;
        }
        return 1.0f;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        if (getChildCount() == 0) {
            return 0.0f;
        }
        return 1.0f;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is read in the constructor, so the smooth shadow and its level 6 are set
        // up on each attach.
        if(edgeEffectEnabled) {
            ViewStyler.applySmoothShadow(this, getContext());
            ViewStyler.applyShadowLevel(this,6);
        }
    }
}
