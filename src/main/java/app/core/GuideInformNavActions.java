package app.core;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;
import de.daldazo.vwconnect.R;

/**
 * Each call returns a new ActionOnlyNavDirections wrapping one fixed navigation action id. No arguments are
 * attached and nothing is shared between calls.
 */
public class GuideInformNavActions {
    public static NavDirections activatedAction() {
        return new ActionOnlyNavDirections(R.id.action_main_nav_guide_inform_to_guide_inform_activated);
    }

    public static NavDirections whereToFindVinAction() {
        return new ActionOnlyNavDirections(R.id.action_main_nav_guide_inform_to_guide_inform_where_to_find_vin);
    }

    public static NavDirections carnetDisclaimerAction() {
        return new ActionOnlyNavDirections(R.id.action_main_nav_guide_inform_to_guide_inform_carnet_disclaimer);
    }

    public static NavDirections explanationAction() {
        return new ActionOnlyNavDirections(R.id.action_main_nav_guide_inform_to_guide_inform_explanation);
    }
}
