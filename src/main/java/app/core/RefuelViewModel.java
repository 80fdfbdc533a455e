package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** Activity-scoped state of the refuelling stop screens: true asks the overview to reload all. */
public class RefuelViewModel extends ViewModel {

    private final MutableLiveData<Boolean> stateLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> getStateLiveData() {
        return stateLiveData;
    }
}
