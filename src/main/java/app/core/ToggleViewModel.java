/*
 * Holds one on/off flag in a ViewModel, so it outlives configuration changes; it starts false.
 */
package app.core;

import androidx.lifecycle.ViewModel;

public final class ToggleViewModel extends ViewModel {
    private boolean enabled;

    public final void setEnabled(boolean value) {
        this.enabled = value;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }
}
