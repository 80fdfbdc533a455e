package app.core;

import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.firststart.StartActivitySwitcherNoUI;

/**
 * Picks the home host: the bottom-bar MainActivity when the redesign is on, else the drawer
 * MainActivity. Callers ask for it under several names.
 */
public final class ServiceClassProvider {

    private ServiceClassProvider() {
    }

    public static Class<?> getMainActivityClass() {
        return Feature.REDESIGN.checkConditions()
                ? de.daldazo.weconnect.ui.MainActivity.class
                : de.daldazo.avacar.ui.MainActivity.class;
    }

    public static Class<?> getServiceClass() {
        return getMainActivityClass();
    }

    public static Class<?> getHomeActivity() {
        return getMainActivityClass();
    }

    public static Class<?> getActivityClass() {
        return getMainActivityClass();
    }

    /**
     * The launcher, which routes to language choice, first start, connect or the home host.
     */
    public static Class<?> getStartActivityClass() {
        return StartActivitySwitcherNoUI.class;
    }
}
