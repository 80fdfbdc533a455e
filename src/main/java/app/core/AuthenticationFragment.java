package app.core;

import android.os.Bundle;

import okhttp3.ResponseBody;

/**
 * The profile overlay VWProfileActivity shows while signing in: the profile settings view that
 * reports itself done once the signed-in user's profile has arrived.
 */
public class AuthenticationFragment extends ProfileSettingsFragment {
    private boolean done;

    public static AuthenticationFragment newInstance(final Boolean firstStart, final boolean fromAgreement) {
        AuthenticationFragment fragment = new AuthenticationFragment();
        Bundle args = new Bundle();
        args.putBoolean("FIRST_START", firstStart);
        args.putBoolean("FROM_AGREEMENT", fromAgreement);
        fragment.setArguments(args);
        return fragment;
    }

    /** The sign-in has started a profile load. */
    public void onRequestStarted(ApiResponse<ResponseBody> response) {
        onLoadingStarted();
    }

    @Override
    public void onProfileLoaded(UserProfile profile, String token) {
        super.onProfileLoaded(profile, token);
        onLoadingFinished();
        done = profile != null;
    }

    public boolean isDone() {
        return done;
    }
}
