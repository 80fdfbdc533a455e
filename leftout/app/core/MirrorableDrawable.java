/*
 * Wraps a drawable and forwards the auto-mirror flag to it. Its constant state rebuilds a
 * MirrorableDrawable, so copies made from the constant state keep this forwarding.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

class MirrorableDrawable extends DrawableWrapper {
    MirrorableDrawable(Drawable drawable) {
        super(drawable);
    }
    MirrorableDrawable(DrawableWrapperState wrapperState, Resources resources) {
        super(wrapperState, resources);
    }
    @Override
    DrawableWrapperState newConstantState() {
        // Passes null resources; newDrawable supplies the resources when a copy is made.
        return new MirroredState(state, null);
    }
    @Override
    public boolean isAutoMirrored() {
        return drawable.isAutoMirrored();
    }
    @Override
    public void setAutoMirrored(boolean mirrored) {
        drawable.setAutoMirrored(mirrored);
    }
    private static class MirroredState extends DrawableWrapperState {
        MirroredState(DrawableWrapperState wrapperState, Resources resources) {
            super(wrapperState, resources);
        }
        @Override
        public Drawable newDrawable(Resources resources) {
            return new MirrorableDrawable(this, resources);
        }
    }
}
