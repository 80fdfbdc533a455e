package app.core;

import de.daldazo.vwconnect.R;

/**
 * Each call returns a new ActionById wrapping one fixed navigation action id. No arguments are
 * attached and nothing is shared between calls.
 */
public class GuideInformNavActions {
    public static NavAction activatedAction() {
        return new ActionById(R.id.action_main_nav_guide_inform_to_guide_inform_activated);
    }

    public static NavAction whereToFindVinAction() {
        return new ActionById(R.id.action_main_nav_guide_inform_to_guide_inform_where_to_find_vin);
    }

    public static NavAction carnetDisclaimerAction() {
        return new ActionById(R.id.action_main_nav_guide_inform_to_guide_inform_carnet_disclaimer);
    }

    public static NavAction explanationAction() {
        return new ActionById(R.id.action_main_nav_guide_inform_to_guide_inform_explanation);
    }
}
