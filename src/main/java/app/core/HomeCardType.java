package app.core;

/**
 * The home screen's cards and sections: what HomeFragment2 builds its card adapters for and what a
 * card asks it to open through NavigationCallback.onNavigate.
 */
public enum HomeCardType {
    TRIPS,
    NEWS,
    MYVOLKSWAGEN,
    SCORE,
    PARKING,
    CHALLENGES,
    SERVICE_PARTNER,
    REGISTRATION,
    LAST_TRIP_EMPTY_DO_NOT_SHOW
}
