/*
 * Nested scroll view that animates appearing, disappearing and resizing children, using the same
 * layout transition setup as AnimatedFrameLayout and installing it in the constructor.
 */
package de.daldazo.avacar.ui.trips.newdetail;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class AnimatedNestedScrollView extends NestedScrollView {

    public AnimatedNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayoutTransition();
    }

    private void setupLayoutTransition() {
        final LayoutTransition transition = new LayoutTransition();
        // Keeps the animation within this view instead of also animating ancestor layouts.
        transition.setAnimateParentHierarchy(false);
        // CHANGING must be enabled explicitly, because LayoutTransition leaves it off by default.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.enableTransitionType(LayoutTransition.APPEARING);
        transition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transition.enableTransitionType(LayoutTransition.DISAPPEARING);
        transition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        setLayoutTransition(transition);
    }
}
