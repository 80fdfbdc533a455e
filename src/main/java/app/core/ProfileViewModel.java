package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.daldazo.avacar.AvaCarApp;

/**
 * The activity-scoped user profile that the profile screens show and edit: one value, read and
 * set as the live profile (getProfile/getData) and as the store's current profile. It is the
 * signed-in account's: a sign-out empties it, so the profile screen loads the next account's.
 */
public class ProfileViewModel extends ViewModel implements AuthListener {
    private final MutableLiveData<UserProfile> profile = new MutableLiveData<>();

    public ProfileViewModel() {
        AvaCarApp.getInstance().getDataStore().addAuthListener(this);
    }

    @Override
    public void onDeauthenticated() {
        profile.postValue(null);
    }

    @Override
    protected void onCleared() {
        AvaCarApp.getInstance().getDataStore().removeAuthListener(this);
    }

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
