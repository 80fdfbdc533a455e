/*
 * Frame layout that animates its children as they appear, disappear or resize, by installing a
 * layout transition with all five transition types enabled when it is constructed.
 */
package de.daldazo.avacar.ui.trips.newdetail;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AnimatedFrameLayout extends FrameLayout {

    public AnimatedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayoutTransition();
    }

    private void setupLayoutTransition() {
        final LayoutTransition transition = new LayoutTransition();
        // Only this layout animates; its ancestor layouts are not animated along with it.
        transition.setAnimateParentHierarchy(false);
        // LayoutTransition leaves CHANGING off by default, so it must be enabled to animate
        // resizes that are not caused by adding or removing children.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.enableTransitionType(LayoutTransition.APPEARING);
        transition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transition.enableTransitionType(LayoutTransition.DISAPPEARING);
        transition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        setLayoutTransition(transition);
    }
}
