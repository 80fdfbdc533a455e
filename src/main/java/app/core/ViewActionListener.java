package app.core;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * Callbacks that receive the affected view when it is created, changed or reset. As a view
 * animator's listener, an animation's start changes the view, its end resets it and a cancel
 * creates it anew.
 */
public interface ViewActionListener extends ViewPropertyAnimatorListener {
    void onViewCreated(View view);

    void onViewChanged(View view);

    void onViewReset(View view);

    @Override
    default void onAnimationStart(View view) {
        onViewChanged(view);
    }

    @Override
    default void onAnimationEnd(View view) {
        onViewReset(view);
    }

    @Override
    default void onAnimationCancel(View view) {
        onViewCreated(view);
    }
}
