package app.core;

/**
 * Delivers a result code together with two string values, or the edited user profile.
 */
public interface ResultListener
{
    default void onResult(int code, String first, String second) {
    }

    void onResult(UserProfile customerProfile);
}
