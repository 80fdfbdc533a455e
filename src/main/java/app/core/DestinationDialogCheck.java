package app.core;

import android.app.Activity;

import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import de.daldazo.vwconnect.R;

/**
 * Whether a queued dialog that belongs to a navigation destination may show now.
 */
public final class DestinationDialogCheck {

    private DestinationDialogCheck() {
    }

    /**
     * In the bottom-bar home the dialog shows only while its destination is the current one; an
     * activity without that navigation host (the drawer home) has no destination to wait for.
     */
    public static boolean canShow(Activity activity, int destinationId) {
        if (activity.findViewById(R.id.main_bottom_nav_host_fragment) == null) {
            return true;
        }
        NavDestination current = Navigation.findNavController(activity, R.id.main_bottom_nav_host_fragment).getCurrentDestination();
        return current != null && current.getId() == destinationId;
    }
}
