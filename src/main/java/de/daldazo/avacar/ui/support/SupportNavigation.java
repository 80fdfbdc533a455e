/*
 * Supplies the navigation directions FAQFragment uses: a plain action to the support request
 * screen, and a FaqToTutorialAction whose argument bundle always carries FEATURE_ORDINAL,
 * FROM_EYECATCHER and ORIGINAL_DESTIONATION_RES. Its getters, getArguments, equals, hashCode and
 * toString all read one arguments map with the same defaults (-1, false, -1), so actions with
 * equal values compare equal and hash alike.
 */
package de.daldazo.avacar.ui.support;

import android.os.Bundle;

import de.daldazo.vwconnect.R;

import java.util.HashMap;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class SupportNavigation {

    public static FaqToTutorialAction faqToTutorialAction() {
        return new FaqToTutorialAction();
    }

    /**
     * No arguments travel with this action, so ActionOnlyNavDirections carries only the action id.
     */
    public static NavDirections supportRequestAction() {
        return new ActionOnlyNavDirections(R.id.action_more_support_to_more_support_request);
    }

    public static class FaqToTutorialAction implements NavDirections {
        /**
         * Raw map from key name to boxed value; a missing key yields the default in every reader
         * below.
         */
        private final HashMap arguments = new HashMap();

        @Override
        public int getActionId() {
            return R.id.action_more_support_faq_to_tutorialFragment;
        }

        @Override
        public Bundle getArguments() {
            // Every key is put even when absent from the map, so the destination always finds a
            // value; with an empty map the bundle holds FEATURE_ORDINAL=-1, FROM_EYECATCHER=false
            // and ORIGINAL_DESTIONATION_RES=-1.
            Bundle result = new Bundle();
            if (arguments.containsKey("FEATURE_ORDINAL")) {
                // The (int) cast unboxes an Integer; a stored value of another type would throw
                // ClassCastException.
                result.putInt("FEATURE_ORDINAL", (int) arguments.get("FEATURE_ORDINAL"));
            } else {
                result.putInt("FEATURE_ORDINAL", -1);
            }
            result.putBoolean("FROM_EYECATCHER", arguments.containsKey("FROM_EYECATCHER") ? (boolean) arguments.get("FROM_EYECATCHER") : false);
            if (arguments.containsKey("ORIGINAL_DESTIONATION_RES")) {
                result.putInt("ORIGINAL_DESTIONATION_RES", (int) arguments.get("ORIGINAL_DESTIONATION_RES"));
            } else {
                result.putInt("ORIGINAL_DESTIONATION_RES", -1);
            }
            return result;
        }

        public int getFeatureOrdinal() {
            return arguments.containsKey("FEATURE_ORDINAL") ? (int) arguments.get("FEATURE_ORDINAL") : -1;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            // An exact class match rather than instanceof means a subclass never equals this
            // class. Each key is compared on presence first and then on value, so an absent key
            // and a key explicitly set to its default still differ.
            if (object != null && getClass() == object.getClass()) {
                FaqToTutorialAction that = (FaqToTutorialAction) object;
                if (arguments.containsKey("FEATURE_ORDINAL") != that.arguments.containsKey("FEATURE_ORDINAL")) {
                    return false;
                }
                if (getFeatureOrdinal() != that.getFeatureOrdinal()) {
                    return false;
                }
                if (arguments.containsKey("FROM_EYECATCHER") != that.arguments.containsKey("FROM_EYECATCHER")) {
                    return false;
                }
                if (isFromEyecatcher() != that.isFromEyecatcher()) {
                    return false;
                }
                if (arguments.containsKey("ORIGINAL_DESTIONATION_RES") != that.arguments.containsKey("ORIGINAL_DESTIONATION_RES")) {
                    return false;
                }
                if (getOriginalDestinationRes() != that.getOriginalDestinationRes()) {
                    return false;
                }
                if (getActionId() != that.getActionId()) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Mixes the same values equals compares using the 31 multiplier. With all defaults:
            // 31*1-1=30, 31*30+0=930, 31*930-1=28829, then 31*28829+actionId = 893699+actionId.
            // Presence is not hashed, so an absent key and an explicit default collide, which
            // equals permits.
            int result = 1;
            result = 31 * result + getFeatureOrdinal();
            result = 31 * result + (isFromEyecatcher() ? 1 : 0);
            result = 31 * result + getOriginalDestinationRes();
            result = 31 * result + getActionId();
            return result;
        }

        public boolean isFromEyecatcher() {
            // The short-circuit && runs the boolean cast only when the key exists.
            return arguments.containsKey("FROM_EYECATCHER") && (boolean) arguments.get("FROM_EYECATCHER");
        }

        public int getOriginalDestinationRes() {
            return arguments.containsKey("ORIGINAL_DESTIONATION_RES") ? (int) arguments.get("ORIGINAL_DESTIONATION_RES") : -1;
        }

        @Override
        public String toString() {
            return "ActionMoreSupportFaqToTutorialFragment("
                    + "actionId=" + getActionId() + "){"
                    + "FEATUREORDINAL=" + getFeatureOrdinal()
                    + ", "
                    + "FROMEYECATCHER=" + isFromEyecatcher()
                    + ", "
                    + "ORIGINALDESTIONATIONRES=" + getOriginalDestinationRes()
                    + "}";
        }

        /**
         * Private, so instances come only from faqToTutorialAction().
         */
        private FaqToTutorialAction() {
        }

    }
}
