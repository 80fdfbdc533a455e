/*
 * Holds screen state that survives configuration changes: a plain active flag plus a
 * status-message LiveData that is handed out directly, so callers post and observe on the same
 * instance.
 */
package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class StatusViewModel extends ViewModel {
    private boolean active;
    private MutableLiveData<String> statusMessage = new MutableLiveData<>();

    public final void setActive(boolean z) {
        this.active = z;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final MutableLiveData<String> getStatusMessage() {
        return this.statusMessage;
    }
}
