package app.core;

/**
 * Handed to the home cards by HomeFragment2 (which implements it): a card calls onNavigate with
 * its own type to open the section it stands for.
 */
public interface NavigationCallback {
    void onNavigate(HomeCardType callingCardType);
}
