package app.core;

import android.view.View;

/**
 * Callbacks that receive the affected view when it is created, changed or reset.
 */
public interface ViewActionListener {
    void onViewCreated(View view);

    void onViewChanged(View view);

    void onViewReset(View view);
}
