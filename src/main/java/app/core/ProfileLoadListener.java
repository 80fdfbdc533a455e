package app.core;

/**
 * A profile overlay that shows the user profile while it loads: whether it can be edited, and the
 * start, result and end of a profile load.
 */
public interface ProfileLoadListener {
    boolean isEditable();

    void onLoadingStarted();

    void onProfileLoaded(UserProfile profile, String token);

    void onLoadingFinished();
}
