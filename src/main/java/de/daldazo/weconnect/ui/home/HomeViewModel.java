package de.daldazo.weconnect.ui.home;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.RemovePhotoFunctionManager;
import app.core.TransferPhotoListener;

/**
 * View model for the home screen
 */
public final class HomeViewModel extends ViewModel {

    public enum ScrollState {
        ONTOP,
        SCROLLED
    }

    /**
     * Holds no value until first set, so getValue() returns null before any scroll state is
     * posted.
     */
    private final MutableLiveData<ScrollState> scrollState = new MutableLiveData<>();

    public final void addTransferPhotoListener(TransferPhotoListener transferPhotoListener) {
        RemovePhotoFunctionManager.Companion.getInstance().setTransferPhotoListener(transferPhotoListener);
    }

    public final void setScrollEnabled(boolean enabled) {
    }

    /**
     * Acts only when the current state is SCROLLED and then sets ONTOP; a null or
     * ONTOP state is left unchanged.
     */
    public final void onScrolled() {
        if (scrollState.getValue() == ScrollState.SCROLLED){
            scrollState.setValue(ScrollState.ONTOP);
        }
    }

    public final MutableLiveData<ScrollState> getScrollState() {
        return scrollState;
    }
}
