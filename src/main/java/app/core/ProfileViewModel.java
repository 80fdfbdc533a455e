package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The activity-scoped user profile that the profile screens show and edit: one value, read and
 * set as the live profile (getProfile/getData) and as the store's current profile.
 */
public class ProfileViewModel extends ViewModel {
    private final MutableLiveData<UserProfile> profile = new MutableLiveData<>();

    public MutableLiveData<UserProfile> getProfile() {
        return profile;
    }

    public MutableLiveData<UserProfile> getData() {
        return profile;
    }

    public ProfileViewModel getProfileStore() {
        return this;
    }

    public UserProfile getCurrentProfile() {
        return profile.getValue();
    }

    public void setCurrentProfile(UserProfile currentProfile) {
        profile.setValue(currentProfile);
    }
}
