package app.core;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import de.daldazo.vwconnect.R;

/**
 * Where the More tab leads: app info, support and the settings overview of the bottom-bar graph.
 */
public final class LegalNavigation {

    private LegalNavigation() {
    }

    public static NavDirections actionMoreFragmentToMoreAppInfo() {
        return new ActionOnlyNavDirections(R.id.more_info);
    }

    public static NavDirections actionMoreFragmentToMoreSupport() {
        return new ActionOnlyNavDirections(R.id.more_support);
    }

    public static NavDirections actionMoreFragmentToMoreSettings() {
        return new ActionOnlyNavDirections(R.id.more_settings_overview);
    }
}
