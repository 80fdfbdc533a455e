/*
 * Wraps another TransformationMethod. Text first goes through the wrapped transformation, if there
 * is one, and is then passed through EmojiCompat processing once EmojiCompat reports load state 1.
 * Focus changes are forwarded to the wrapped method unchanged.
 */
package app.core;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

class EmojiTransformationMethod implements TransformationMethod {
    private final TransformationMethod wrapped;

    EmojiTransformationMethod(TransformationMethod transformationMethod) {
        this.wrapped = transformationMethod;
    }

    public TransformationMethod getWrapped() {
        return this.wrapped;
    }

    public CharSequence getTransformation(CharSequence source, View view) {
        // In the layout editor the source is returned as is, skipping both the wrapped
        // transformation and emoji processing.
        if (view.isInEditMode()) {
            return source;
        }
        CharSequence transformed = source;
        if (this.wrapped != null) {
            transformed = this.wrapped.getTransformation(source, view);
        }
        // In any other load state, or for null text, the wrapped output is returned without emoji
        // processing.
        if (transformed != null && EmojiCompat.get().getLoadState() == 1) {
            return EmojiCompat.get().process(transformed);
        }
        return transformed;
    }

    public void onFocusChanged(View view, CharSequence formattedSource, boolean isFocused, int direction, Rect previouslyFocusedRect) {
        if (this.wrapped != null) {
            this.wrapped.onFocusChanged(view, formattedSource, isFocused, direction, previouslyFocusedRect);
        }
    }
}
