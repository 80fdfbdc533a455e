/*
 * Builds the navigation requests the app passes to the Navigation component. Each static method
 * returns a NavDirections that pairs one action resource id with the arguments for the screen it
 * opens. Actions that take no arguments come back as ActionOnlyNavDirections. The others are
 * nested classes with private constructors, so these factories are the only way to get one. Each
 * of those classes keeps the caller's values in a private raw HashMap, fills it through its
 * constructor and any chainable setters, and turns it into a Bundle only when getArguments is
 * called, writing fixed fallbacks for most keys that were never set. Their getters, equals and
 * hashCode all read that same map, so what the caller stored, not the finished Bundle, decides
 * equality.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicator;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.pdu.PDUPopupType;
import de.daldazo.vwconnect.R;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds only static factories and nested direction types and keeps no state of its own, so the
 * factories can be called in any order, and each call returns a new object that the caller owns
 * and may keep changing through its setters.
 */
public class NavActions {

    /**
     * Returns an object with nothing stored, so navigating with it as is sends SHOW_LAST_CARD as
     * false; call setShowLastCard(true) on the result to send true.
     */
    public static ActionGlobalProvalueTutorial provalueTutorial() {
        return new ActionGlobalProvalueTutorial();
    }

    /**
     * ActionOnlyNavDirections carries the action id and an empty argument Bundle, so the
     * destination receives no values from this call.
     */
    public static NavDirections challenges() {
        return new ActionOnlyNavDirections(R.id.action_global_challenges);
    }

    /**
     * Both servicePartnerId and showParking start unset, so unless the caller uses the setters,
     * getArguments sends -1L and false.
     */
    public static ActionGlobalMainMap mainMap() {
        return new ActionGlobalMainMap();
    }

    /**
     * The returned class offers no setters, so its Bundle carries the fallbacks servicePartnerId
     * -1L and showParking false.
     */
    public static ActionGlobalMapOverview mapOverview() {
        return new ActionGlobalMapOverview();
    }

    /**
     * Like challenges, this returns only an action id with an empty argument Bundle.
     */
    public static NavDirections dfreezeOverview() {
        return new ActionOnlyNavDirections(R.id.action_global_dfreeeze_overview);
    }

    /**
     * The constructor rejects a null indicator with IllegalArgumentException, so every object
     * returned here holds one; the three flags start unset and fall back to false.
     */
    public static ActionGlobalDashboardDetail dashboardDetail(@NonNull DashboardIndicator indicator) {
        return new ActionGlobalDashboardDetail(indicator);
    }

    /**
     * Returns only the action id, with no arguments for the destination.
     */
    public static NavDirections dfreezeOnboarding() {
        return new ActionOnlyNavDirections(R.id.action_global_dfreeeze_onboarding);
    }

    /**
     * Returns only the action id, with no arguments for the destination.
     */
    public static NavDirections dfreezeSettings() {
        return new ActionOnlyNavDirections(R.id.action_global_dfreeeze_settings);
    }

    /**
     * The returned object is created empty and has no setters, so it always reports the fallbacks
     * listed in its getArguments.
     */
    public static ActionGlobalMainHomescreen mainHomescreen() {
        return new ActionGlobalMainHomescreen();
    }

    /**
     * scrollToId starts unset and falls back to 0 in the Bundle until setScrollToId is called.
     */
    public static ActionGlobalServiceMyVolkswagen serviceMyVolkswagen() {
        return new ActionGlobalServiceMyVolkswagen();
    }

    /**
     * All three values are required: a null for any of them makes the constructor throw
     * IllegalArgumentException naming the first null one, checked in the order URL, title, type.
     */
    public static ActionGlobalMoreLegal moreLegal(String URL, String title, LegalText type) {
        return new ActionGlobalMoreLegal(URL, title, type);
    }

    /**
     * The vehicle id is required and is stored on construction, so it is always present in the
     * Bundle.
     */
    public static ActionGlobalMoreSettingsVehicleOverview moreSettingsVehicleOverview(long vehicleID) {
        return new ActionGlobalMoreSettingsVehicleOverview(vehicleID);
    }

    /**
     * Either argument may be null; both are stored even when null, so the Bundle always carries
     * both keys.
     */
    public static ActionGlobalServiceDateInquiry serviceDateInquiry(ServiceAppointment changedAppointment, Warning warning) {
        return new ActionGlobalServiceDateInquiry(changedAppointment, warning);
    }

    /**
     * Returns only the action id, with no arguments for the destination.
     */
    public static NavDirections serviceStatistics() {
        return new ActionOnlyNavDirections(R.id.action_global_Service_statistics);
    }

    /**
     * Returns only the action id, with no arguments for the destination.
     */
    public static NavDirections moreSettingsPdu() {
        return new ActionOnlyNavDirections(R.id.action_global_more_settings_pdu);
    }

    /**
     * The vin is stored as given, with no check, and can later be replaced through
     * setIntentExtraVin; entryMode starts unset and falls back to 0.
     */
    public static ActionGlobalAutoServiceLeadSettings autoServiceLeadSettings(String vin) {
        return new ActionGlobalAutoServiceLeadSettings(vin);
    }

    /**
     * performLogin starts unset, so the Bundle carries false until setPerformLogin(true) is
     * called.
     */
    public static ActionGlobalMoreOverview moreOverview() {
        return new ActionGlobalMoreOverview();
    }

    /**
     * The returned class offers no setter, so its Bundle carries performLogin as false.
     */
    public static ActionGlobalMoreFragment moreFragment() {
        return new ActionGlobalMoreFragment();
    }

    /**
     * Of the three flags, FIRST_START is the one whose fallback is true; the other two fall back
     * to false.
     */
    public static ActionWeidSettings weidSettings() {
        return new ActionWeidSettings();
    }

    /**
     * All five values start unset, so the Bundle carries refuelStopId -1L and four false flags
     * unless the setters are used.
     */
    public static ActionGlobalServicesRefuelDetail servicesRefuelDetail() {
        return new ActionGlobalServicesRefuelDetail();
    }

    /**
     * Same fallbacks as servicesRefuelDetail, -1L and four false flags, but the object carries a
     * different action id.
     */
    public static ActionGlobalServicesElectricRefuelDetail servicesElectricRefuelDetail() {
        return new ActionGlobalServicesElectricRefuelDetail();
    }

    /**
     * trip starts unset; getArguments then still writes the trip key, with a null value.
     */
    public static ActionGlobalNewTripDetail newTripDetail() {
        return new ActionGlobalNewTripDetail();
    }

    /**
     * FEATURE_ORDINAL starts unset and reaches the destination as -1 until setFeatureOrdinal is
     * called.
     */
    public static ActionGlobalTutorialFragment tutorialFragment() {
        return new ActionGlobalTutorialFragment();
    }

    /**
     * No section is stored at first, so the Bundle carries TrophyViewModel.Tab.SCORE under tab
     * until setInitalSection is called.
     */
    public static ActionGlobalTrophyWallViewpager trophyWallViewpager() {
        return new ActionGlobalTrophyWallViewpager();
    }


    /**
     * Carries a required vin and an optional int entryMode for one global action, and is reached
     * only through autoServiceLeadSettings.
     */
    public static class ActionGlobalAutoServiceLeadSettings implements NavDirections {
        /**
         * Raw map from argument name to boxed value. The names double as Bundle keys, and the
         * presence of a key, not just its value, records that the caller set it.
         */
        private final HashMap arguments = new HashMap();

        /**
         * A null vin is kept as is: getIntentExtraVin then returns null, and getArguments writes
         * the key with a null string.
         */
        private ActionGlobalAutoServiceLeadSettings(@NonNull String intent_extra_vin) {
            this.arguments.put("intent_extra_vin", intent_extra_vin);
        }

        /**
         * Overwrites the vin stored by the constructor and returns this, so calls can be chained.
         */
        @NonNull
        public ActionGlobalAutoServiceLeadSettings setIntentExtraVin(@NonNull String intent_extra_vin) {
            this.arguments.put("intent_extra_vin", intent_extra_vin);
            return this;
        }

        /**
         * Boxes entryMode as an Integer. getArguments and getEntryMode unbox it with an (int)
         * cast, so only Integer values may sit under this key.
         */
        @NonNull
        public ActionGlobalAutoServiceLeadSettings setEntryMode(int entryMode) {
            this.arguments.put("entryMode", entryMode);
            return this;
        }

        /**
         * A constant for this class. equals and hashCode include it, although two instances of the
         * same class always share it.
         */
        @Override
        public int getActionId() {
            return R.id.action_global_autoServiceLeadSettings;
        }

        /**
         * Builds a new Bundle on every call, so setter calls made after one getArguments call show
         * up in the next one. The vin has no else branch because the constructor always puts the
         * key; entryMode falls back to 0.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("intent_extra_vin")) {
                String intent_extra_vin = (String) arguments.get("intent_extra_vin");
                __result.putString("intent_extra_vin", intent_extra_vin);
            }
            if (arguments.containsKey("entryMode")) {
                int entryMode = (int) arguments.get("entryMode");
                __result.putInt("entryMode", entryMode);
            } else {
                __result.putInt("entryMode", 0);
            }
            return __result;
        }

        /**
         * Reads the map directly with no fallback, relying on the constructor having put the key.
         */
        @NonNull
        public String getIntentExtraVin() {
            return (String) arguments.get("intent_extra_vin");
        }

        /**
         * Returns what setEntryMode stored, or the Bundle default 0 when nothing was set.
         */
        public int getEntryMode() {
            return arguments.containsKey("entryMode") ? (int) arguments.get("entryMode") : 0;
        }

        /**
         * Compares key presence before values. So setEntryMode(0) and no call at all give unequal
         * objects, even though both Bundles carry entryMode 0. The vin strings are compared with
         * equals, and null counts as equal only to null.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalAutoServiceLeadSettings that = (ActionGlobalAutoServiceLeadSettings) object;
            if (arguments.containsKey("intent_extra_vin") != that.arguments.containsKey("intent_extra_vin")) {
                return false;
            }
            if (getIntentExtraVin() != null ? !getIntentExtraVin().equals(that.getIntentExtraVin()) : that.getIntentExtraVin() != null) {
                return false;
            }
            if (arguments.containsKey("entryMode") != that.arguments.containsKey("entryMode")) {
                return false;
            }
            if (getEntryMode() != that.getEntryMode()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * Uses the getters, which apply the 0 fallback, so the two objects from the equals example
         * share a hash; that still keeps the contract, since equal objects always hash alike.
         * Example: vin null and entryMode unset give 31*(31*(31*1+0)+0)+actionId = 29791+actionId,
         * wrapping on int overflow.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getIntentExtraVin() != null ? getIntentExtraVin().hashCode() : 0);
            result = 31 * result + getEntryMode();
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Goes through the getters, so an unset entryMode prints as 0, the same value the Bundle
         * would carry.
         */
        @Override
        public String toString() {
            return "ActionGlobalAutoServiceLeadSettings(actionId=" + getActionId() + "){"
                    + "intentExtraVin=" + getIntentExtraVin()
                    + ", entryMode=" + getEntryMode()
                    + "}";
        }
    }

    /**
     * Built with an empty map and offering no setter, this type reports performLogin through its
     * false fallback.
     */
    public static class ActionGlobalMoreFragment implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionGlobalMoreFragment() {
        }

        @Override
        public int getActionId() {
            return R.id.action_global_more_fragment;
        }

        /**
         * Writes performLogin on every call, so the receiver never finds the key missing; with
         * nothing stored the value is false.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("performLogin")) {
                boolean performLogin = (boolean) arguments.get("performLogin");
                __result.putBoolean("performLogin", performLogin);
            } else {
                __result.putBoolean("performLogin", false);
            }
            return __result;
        }

        /**
         * The && short-circuits, so an absent key yields false without reading the map value; a
         * present key must hold a Boolean, or the cast throws.
         */
        public boolean isPerformLogin() {
            return arguments.containsKey("performLogin") && (boolean) arguments.get("performLogin");
        }

        /**
         * Checks presence, then value, then the action id, returning false at the first
         * difference.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalMoreFragment that = (ActionGlobalMoreFragment) object;
            if (arguments.containsKey("performLogin") != that.arguments.containsKey("performLogin")) {
                return false;
            }
            if (isPerformLogin() != that.isPerformLogin()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * A false flag adds 0, so with nothing stored the hash is 31*(31*1+0)+actionId =
         * 961+actionId.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (isPerformLogin() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints the value through isPerformLogin, so an absent key shows as false.
         */
        @Override
        public String toString() {
            return "ActionGlobalMoreFragment(actionId=" + getActionId() + "){"
                    + "performLogin=" + isPerformLogin()
                    + "}";
        }
    }

    /**
     * Reports three values with the fallbacks -1, false and -1. Of its keys, only FEATURE_ORDINAL
     * can be set through a method of this class.
     */
    public static class ActionGlobalTutorialFragment implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionGlobalTutorialFragment() {
        }

        /**
         * Boxes the ordinal as an Integer and returns this. Passing -1 yields the same Bundle as
         * not calling it, yet equals still tells the two objects apart.
         */
        @NonNull
        public ActionGlobalTutorialFragment setFeatureOrdinal(int FEATURE_ORDINAL) {
            this.arguments.put("FEATURE_ORDINAL", FEATURE_ORDINAL);
            return this;
        }

        @Override
        public int getActionId() {
            return R.id.action_global_tutorialFragment;
        }

        /**
         * All three keys are always written, in the order FEATURE_ORDINAL, FROM_EYECATCHER,
         * ORIGINAL_DESTIONATION_RES, so the receiver never meets a missing key; the order has no
         * effect on lookups by name.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("FEATURE_ORDINAL")) {
                int FEATURE_ORDINAL = (int) arguments.get("FEATURE_ORDINAL");
                __result.putInt("FEATURE_ORDINAL", FEATURE_ORDINAL);
            } else {
                __result.putInt("FEATURE_ORDINAL", -1);
            }
            if (arguments.containsKey("FROM_EYECATCHER")) {
                boolean FROM_EYECATCHER = (boolean) arguments.get("FROM_EYECATCHER");
                __result.putBoolean("FROM_EYECATCHER", FROM_EYECATCHER);
            } else {
                __result.putBoolean("FROM_EYECATCHER", false);
            }
            if (arguments.containsKey("ORIGINAL_DESTIONATION_RES")) {
                int ORIGINAL_DESTIONATION_RES = (int) arguments.get("ORIGINAL_DESTIONATION_RES");
                __result.putInt("ORIGINAL_DESTIONATION_RES", ORIGINAL_DESTIONATION_RES);
            } else {
                __result.putInt("ORIGINAL_DESTIONATION_RES", -1);
            }
            return __result;
        }

        /**
         * Returns what setFeatureOrdinal stored, or the Bundle default -1 when nothing was set.
         */
        public int getFeatureOrdinal() {
            return arguments.containsKey("FEATURE_ORDINAL") ? (int) arguments.get("FEATURE_ORDINAL") : -1;
        }

        /**
         * An absent key yields false through the short-circuit, matching the Bundle fallback.
         */
        public boolean isFromEyecatcher() {
            return arguments.containsKey("FROM_EYECATCHER") && (boolean) arguments.get("FROM_EYECATCHER");
        }

        /**
         * Uses the same -1 fallback as getArguments, so the getter and the Bundle agree when
         * nothing is stored.
         */
        public int getOriginalDestionationRes() {
            return arguments.containsKey("ORIGINAL_DESTIONATION_RES") ? (int) arguments.get("ORIGINAL_DESTIONATION_RES") : -1;
        }

        /**
         * Walks the three keys in Bundle order, checking presence before value for each, then the
         * action id, and returns false at the first mismatch.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalTutorialFragment that = (ActionGlobalTutorialFragment) object;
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
            if (getOriginalDestionationRes() != that.getOriginalDestionationRes()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * Folds the getters' values, so an unset ordinal counts as -1. Example with nothing
         * stored: 31*1+(-1)=30, 31*30+0=930, 31*930+(-1)=28829, then 31*28829+actionId =
         * 893699+actionId.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + getFeatureOrdinal();
            result = 31 * result + (isFromEyecatcher() ? 1 : 0);
            result = 31 * result + getOriginalDestionationRes();
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * The labels drop the underscores of the key names, for example FEATUREORDINAL, so logged
         * text does not match the Bundle keys character for character.
         */
        @Override
        public String toString() {
            return "ActionGlobalTutorialFragment(actionId=" + getActionId() + "){"
                    + "FEATUREORDINAL=" + getFeatureOrdinal()
                    + ", FROMEYECATCHER=" + isFromEyecatcher()
                    + ", ORIGINALDESTIONATIONRES=" + getOriginalDestionationRes()
                    + "}";
        }
    }

    /**
     * Carries one section value, which the map keeps under initalSection but the Bundle exposes
     * under the key tab.
     */
    public static class ActionGlobalTrophyWallViewpager implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionGlobalTrophyWallViewpager() {
        }

        /**
         * Throws IllegalArgumentException on null before storing anything, so a stored section is
         * never null; returns this for chaining.
         */
        @NonNull
        public ActionGlobalTrophyWallViewpager setInitalSection(@NonNull TrophyViewModel.Tab initalSection) {
            if (initalSection == null) {
                throw new IllegalArgumentException("Argument \"initalSection\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("initalSection", initalSection);
            return this;
        }

        @Override
        public int getActionId() {
            return R.id.action_global_trophy_wall_viewpager;
        }

        /**
         * The receiver must read tab, not initalSection. The branch is chosen by testing the Tab
         * type: putParcelable is used when that type is Parcelable, and putSerializable otherwise,
         * which the else branch below shows Tab supports by passing Tab.SCORE to it.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("initalSection")) {
                TrophyViewModel.Tab initalSection = (TrophyViewModel.Tab) arguments.get("initalSection");
                if (Parcelable.class.isAssignableFrom(TrophyViewModel.Tab.class) || initalSection == null) {
                    __result.putParcelable("tab", Parcelable.class.cast(initalSection));
                } else if (Serializable.class.isAssignableFrom(TrophyViewModel.Tab.class)) {
                    __result.putSerializable("tab", Serializable.class.cast(initalSection));
                } else {
                    // Reached only when TrophyViewModel.Tab is neither Parcelable nor Serializable.
                    // The check is on the class, not the value, so either every call throws or
                    // none does.
                    throw new UnsupportedOperationException(TrophyViewModel.Tab.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                // With no section set, the Bundle carries TrophyViewModel.Tab.SCORE.
                __result.putSerializable("tab", TrophyViewModel.Tab.SCORE);
            }
            return __result;
        }

        /**
         * Reads the map only. The SCORE fallback lives solely in getArguments, so this returns
         * null until setInitalSection has run.
         */
        @NonNull
        public TrophyViewModel.Tab getInitalSection() {
            return (TrophyViewModel.Tab) arguments.get("initalSection");
        }

        /**
         * An unset section and an explicit SCORE give unequal objects here, although both produce
         * tab = SCORE in the Bundle.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalTrophyWallViewpager that = (ActionGlobalTrophyWallViewpager) object;
            if (arguments.containsKey("initalSection") != that.arguments.containsKey("initalSection")) {
                return false;
            }
            if (getInitalSection() != null ? !getInitalSection().equals(that.getInitalSection()) : that.getInitalSection() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * A missing section adds 0, so with nothing stored the hash is 31*(31*1+0)+actionId =
         * 961+actionId.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getInitalSection() != null ? getInitalSection().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints the section through getInitalSection, so an unset section shows as null even
         * though the Bundle would carry SCORE.
         */
        @Override
        public String toString() {
            return "ActionGlobalTrophyWallViewpager(actionId=" + getActionId() + "){"
                    + "initalSection=" + getInitalSection()
                    + "}";
        }
    }

    /**
     * Holds a stop id and four flags, all optional, with fallbacks -1L and false. Its keys and
     * setters match ActionGlobalServicesRefuelDetail one for one; only the action id differs.
     */
    public static class ActionGlobalServicesElectricRefuelDetail implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionGlobalServicesElectricRefuelDetail() {
        }

        /**
         * Boxes the id as a Long. Readers cast it back with (long), which unboxes a Long, so only
         * Long values may sit under this key.
         */
        @NonNull
        public ActionGlobalServicesElectricRefuelDetail setRefuelStopId(long refuelStopId) {
            this.arguments.put("refuelStopId", refuelStopId);
            return this;
        }

        /**
         * Each flag setter overwrites any earlier value for its own key and returns this, so calls
         * chain, for example setRefuelStopNew(true).setEditMode(false).
         */
        @NonNull
        public ActionGlobalServicesElectricRefuelDetail setRefuelStopDetected(boolean isRefuelStopDetected) {
            this.arguments.put("isRefuelStopDetected", isRefuelStopDetected);
            return this;
        }

        /**
         * Setting false explicitly sends the same Bundle value as never calling this, but makes
         * the object unequal to one built without the call.
         */
        @NonNull
        public ActionGlobalServicesElectricRefuelDetail setRefuelStopManual(boolean isRefuelStopManual) {
            this.arguments.put("isRefuelStopManual", isRefuelStopManual);
            return this;
        }

        /**
         * Stores the flag boxed as a Boolean; the readers unbox it with a (boolean) cast.
         */
        @NonNull
        public ActionGlobalServicesElectricRefuelDetail setRefuelStopNew(boolean isRefuelStopNew) {
            this.arguments.put("isRefuelStopNew", isRefuelStopNew);
            return this;
        }

        /**
         * Last of the four flags; like the others, it falls back to false when never set.
         */
        @NonNull
        public ActionGlobalServicesElectricRefuelDetail setEditMode(boolean isEditMode) {
            this.arguments.put("isEditMode", isEditMode);
            return this;
        }

        /**
         * Differs from the action id of ActionGlobalServicesRefuelDetail, which is how the two
         * otherwise matching types reach different destinations.
         */
        @Override
        public int getActionId() {
            return R.id.action_global_services_electric_refuel_detail;
        }

        /**
         * All five keys are always written, refuelStopId with -1L and every flag with false when
         * unset, so the receiver can read them without checking for presence.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("refuelStopId")) {
                long refuelStopId = (long) arguments.get("refuelStopId");
                __result.putLong("refuelStopId", refuelStopId);
            } else {
                __result.putLong("refuelStopId", -1L);
            }
            if (arguments.containsKey("isRefuelStopDetected")) {
                boolean isRefuelStopDetected = (boolean) arguments.get("isRefuelStopDetected");
                __result.putBoolean("isRefuelStopDetected", isRefuelStopDetected);
            } else {
                __result.putBoolean("isRefuelStopDetected", false);
            }
            if (arguments.containsKey("isRefuelStopManual")) {
                boolean isRefuelStopManual = (boolean) arguments.get("isRefuelStopManual");
                __result.putBoolean("isRefuelStopManual", isRefuelStopManual);
            } else {
                __result.putBoolean("isRefuelStopManual", false);
            }
            if (arguments.containsKey("isRefuelStopNew")) {
                boolean isRefuelStopNew = (boolean) arguments.get("isRefuelStopNew");
                __result.putBoolean("isRefuelStopNew", isRefuelStopNew);
            } else {
                __result.putBoolean("isRefuelStopNew", false);
            }
            if (arguments.containsKey("isEditMode")) {
                boolean isEditMode = (boolean) arguments.get("isEditMode");
                __result.putBoolean("isEditMode", isEditMode);
            } else {
                __result.putBoolean("isEditMode", false);
            }
            return __result;
        }

        /**
         * Returns what setRefuelStopId stored, or the -1L Bundle default when nothing was set.
         */
        public long getRefuelStopId() {
            return arguments.containsKey("refuelStopId") ? (long) arguments.get("refuelStopId") : -1L;
        }

        /**
         * An absent key gives false through the short-circuit of &&, matching what getArguments
         * writes.
         */
        public boolean isRefuelStopDetected() {
            return arguments.containsKey("isRefuelStopDetected") && (boolean) arguments.get("isRefuelStopDetected");
        }

        public boolean isRefuelStopManual() {
            return arguments.containsKey("isRefuelStopManual") && (boolean) arguments.get("isRefuelStopManual");
        }

        public boolean isRefuelStopNew() {
            return arguments.containsKey("isRefuelStopNew") && (boolean) arguments.get("isRefuelStopNew");
        }

        public boolean isEditMode() {
            return arguments.containsKey("isEditMode") && (boolean) arguments.get("isEditMode");
        }

        /**
         * The getClass test means an instance never equals an ActionGlobalServicesRefuelDetail
         * holding the same values, despite the identical keys.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalServicesElectricRefuelDetail that = (ActionGlobalServicesElectricRefuelDetail) object;
            if (arguments.containsKey("refuelStopId") != that.arguments.containsKey("refuelStopId")) {
                return false;
            }
            if (getRefuelStopId() != that.getRefuelStopId()) {
                return false;
            }
            if (arguments.containsKey("isRefuelStopDetected") != that.arguments.containsKey("isRefuelStopDetected")) {
                return false;
            }
            if (isRefuelStopDetected() != that.isRefuelStopDetected()) {
                return false;
            }
            if (arguments.containsKey("isRefuelStopManual") != that.arguments.containsKey("isRefuelStopManual")) {
                return false;
            }
            if (isRefuelStopManual() != that.isRefuelStopManual()) {
                return false;
            }
            if (arguments.containsKey("isRefuelStopNew") != that.arguments.containsKey("isRefuelStopNew")) {
                return false;
            }
            if (isRefuelStopNew() != that.isRefuelStopNew()) {
                return false;
            }
            if (arguments.containsKey("isEditMode") != that.arguments.containsKey("isEditMode")) {
                return false;
            }
            if (isEditMode() != that.isEditMode()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * (int)(v ^ (v >>> 32)) folds the 64-bit id into 32 bits. The fallback -1L folds to 0,
         * since the shifted value has only the low 32 bits set and the XOR clears exactly those.
         * With nothing stored: 31, 961, 29791, 923521, 28629151, then 31*28629151+actionId =
         * 887503681+actionId, which can pass the int range and wrap.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (int) (getRefuelStopId() ^ (getRefuelStopId() >>> 32));
            result = 31 * result + (isRefuelStopDetected() ? 1 : 0);
            result = 31 * result + (isRefuelStopManual() ? 1 : 0);
            result = 31 * result + (isRefuelStopNew() ? 1 : 0);
            result = 31 * result + (isEditMode() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints each value through its getter, so unset values appear as their fallbacks -1 and
         * false.
         */
        @Override
        public String toString() {
            return "ActionGlobalServicesElectricRefuelDetail(actionId=" + getActionId() + "){"
                    + "refuelStopId=" + getRefuelStopId()
                    + ", isRefuelStopDetected=" + isRefuelStopDetected()
                    + ", isRefuelStopManual=" + isRefuelStopManual()
                    + ", isRefuelStopNew=" + isRefuelStopNew()
                    + ", isEditMode=" + isEditMode()
                    + "}";
        }
    }

    /**
     * Holds the same five optional values and fallbacks as
     * ActionGlobalServicesElectricRefuelDetail, under its own action id.
     */
    public static class ActionGlobalServicesRefuelDetail implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionGlobalServicesRefuelDetail() {
        }

        /**
         * Boxes the id as a Long, which is the type the (long) casts in getArguments and
         * getRefuelStopId expect.
         */
        @NonNull
        public ActionGlobalServicesRefuelDetail setRefuelStopId(long refuelStopId) {
            this.arguments.put("refuelStopId", refuelStopId);
            return this;
        }

        /**
         * Overwrites any earlier value and returns this, so the setters can be chained in any
         * order.
         */
        @NonNull
        public ActionGlobalServicesRefuelDetail setRefuelStopDetected(boolean isRefuelStopDetected) {
            this.arguments.put("isRefuelStopDetected", isRefuelStopDetected);
            return this;
        }

        /**
         * Setting false explicitly sends the same Bundle value as never calling this, but it
         * changes equality.
         */
        @NonNull
        public ActionGlobalServicesRefuelDetail setRefuelStopManual(boolean isRefuelStopManual) {
            this.arguments.put("isRefuelStopManual", isRefuelStopManual);
            return this;
        }

        /**
         * Stored boxed; read back with a (boolean) unboxing cast.
         */
        @NonNull
        public ActionGlobalServicesRefuelDetail setRefuelStopNew(boolean isRefuelStopNew) {
            this.arguments.put("isRefuelStopNew", isRefuelStopNew);
            return this;
        }

        /**
         * Falls back to false in the Bundle when never called.
         */
        @NonNull
        public ActionGlobalServicesRefuelDetail setEditMode(boolean isEditMode) {
            this.arguments.put("isEditMode", isEditMode);
            return this;
        }

        /**
         * The action id is what separates this type from its electric counterpart; the argument
         * layout is the same.
         */
        @Override
        public int getActionId() {
            return R.id.action_global_services_refuel_detail;
        }

        /**
         * Writes all five keys on every call, so a new Bundle always has refuelStopId and the four
         * flags, set or not.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("refuelStopId")) {
                long refuelStopId = (long) arguments.get("refuelStopId");
                __result.putLong("refuelStopId", refuelStopId);
            } else {
                __result.putLong("refuelStopId", -1L);
            }
            if (arguments.containsKey("isRefuelStopDetected")) {
                boolean isRefuelStopDetected = (boolean) arguments.get("isRefuelStopDetected");
                __result.putBoolean("isRefuelStopDetected", isRefuelStopDetected);
            } else {
                __result.putBoolean("isRefuelStopDetected", false);
            }
            if (arguments.containsKey("isRefuelStopManual")) {
                boolean isRefuelStopManual = (boolean) arguments.get("isRefuelStopManual");
                __result.putBoolean("isRefuelStopManual", isRefuelStopManual);
            } else {
                __result.putBoolean("isRefuelStopManual", false);
            }
            if (arguments.containsKey("isRefuelStopNew")) {
                boolean isRefuelStopNew = (boolean) arguments.get("isRefuelStopNew");
                __result.putBoolean("isRefuelStopNew", isRefuelStopNew);
            } else {
                __result.putBoolean("isRefuelStopNew", false);
            }
            if (arguments.containsKey("isEditMode")) {
                boolean isEditMode = (boolean) arguments.get("isEditMode");
                __result.putBoolean("isEditMode", isEditMode);
            } else {
                __result.putBoolean("isEditMode", false);
            }
            return __result;
        }

        /**
         * Returns what setRefuelStopId stored, or the -1L Bundle default when nothing was set.
         */
        public long getRefuelStopId() {
            return arguments.containsKey("refuelStopId") ? (long) arguments.get("refuelStopId") : -1L;
        }

        /**
         * An absent key gives false through the short-circuit, matching the Bundle fallback.
         */
        public boolean isRefuelStopDetected() {
            return arguments.containsKey("isRefuelStopDetected") && (boolean) arguments.get("isRefuelStopDetected");
        }

        public boolean isRefuelStopManual() {
            return arguments.containsKey("isRefuelStopManual") && (boolean) arguments.get("isRefuelStopManual");
        }

        public boolean isRefuelStopNew() {
            return arguments.containsKey("isRefuelStopNew") && (boolean) arguments.get("isRefuelStopNew");
        }

        public boolean isEditMode() {
            return arguments.containsKey("isEditMode") && (boolean) arguments.get("isEditMode");
        }

        /**
         * Checks presence, then value, for each of the five keys, then the action id, so
         * setRefuelStopId(-1L) and no call give unequal objects.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalServicesRefuelDetail that = (ActionGlobalServicesRefuelDetail) object;
            if (arguments.containsKey("refuelStopId") != that.arguments.containsKey("refuelStopId")) {
                return false;
            }
            if (getRefuelStopId() != that.getRefuelStopId()) {
                return false;
            }
            if (arguments.containsKey("isRefuelStopDetected") != that.arguments.containsKey("isRefuelStopDetected")) {
                return false;
            }
            if (isRefuelStopDetected() != that.isRefuelStopDetected()) {
                return false;
            }
            if (arguments.containsKey("isRefuelStopManual") != that.arguments.containsKey("isRefuelStopManual")) {
                return false;
            }
            if (isRefuelStopManual() != that.isRefuelStopManual()) {
                return false;
            }
            if (arguments.containsKey("isRefuelStopNew") != that.arguments.containsKey("isRefuelStopNew")) {
                return false;
            }
            if (isRefuelStopNew() != that.isRefuelStopNew()) {
                return false;
            }
            if (arguments.containsKey("isEditMode") != that.arguments.containsKey("isEditMode")) {
                return false;
            }
            if (isEditMode() != that.isEditMode()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * Worked example with refuelStopId 5 and all flags false: 5 ^ 0 folds to 5, giving 36,
         * 1116, 34596, 1072476, 33246756, then 31*33246756+actionId = 1030649436+actionId, which
         * wraps if it passes the int range.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (int) (getRefuelStopId() ^ (getRefuelStopId() >>> 32));
            result = 31 * result + (isRefuelStopDetected() ? 1 : 0);
            result = 31 * result + (isRefuelStopManual() ? 1 : 0);
            result = 31 * result + (isRefuelStopNew() ? 1 : 0);
            result = 31 * result + (isEditMode() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints the values through the getters, so unset ones appear as -1 and false.
         */
        @Override
        public String toString() {
            return "ActionGlobalServicesRefuelDetail(actionId=" + getActionId() + "){"
                    + "refuelStopId=" + getRefuelStopId()
                    + ", isRefuelStopDetected=" + isRefuelStopDetected()
                    + ", isRefuelStopManual=" + isRefuelStopManual()
                    + ", isRefuelStopNew=" + isRefuelStopNew()
                    + ", isEditMode=" + isEditMode()
                    + "}";
        }
    }

    /**
     * Three boolean arguments; FIRST_START falls back to true, while
     * FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER and isFullscreen fall back to false.
     */
    public static class ActionWeidSettings implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionWeidSettings() {
        }

        /**
         * Named without a set prefix, unlike the other setters here. Calling it with false is the
         * only way to get FIRST_START false into the Bundle.
         */
        @NonNull
        public ActionWeidSettings firstStart(boolean FIRST_START) {
            this.arguments.put("FIRST_START", FIRST_START);
            return this;
        }

        /**
         * Stores the flag and returns this; the Bundle carries false when it is never called.
         */
        @NonNull
        public ActionWeidSettings setFullscreen(boolean isFullscreen) {
            this.arguments.put("isFullscreen", isFullscreen);
            return this;
        }

        /**
         * Stores the flag boxed under its full key name, which is also the Bundle key the receiver
         * reads.
         */
        @NonNull
        public ActionWeidSettings setForceProfileKeyForServicePartner(boolean FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER) {
            this.arguments.put("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER);
            return this;
        }

        /**
         * Constant for this class and folded into equals and hashCode.
         */
        @Override
        public int getActionId() {
            return R.id.action_weid_settings;
        }

        /**
         * All three keys are always written. FIRST_START is the one whose fallback is true, so the
         * receiver sees true unless firstStart(false) was called.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("FIRST_START")) {
                boolean FIRST_START = (boolean) arguments.get("FIRST_START");
                __result.putBoolean("FIRST_START", FIRST_START);
            } else {
                __result.putBoolean("FIRST_START", true);
            }
            if (arguments.containsKey("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER")) {
                boolean FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER = (boolean) arguments.get("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER");
                __result.putBoolean("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER);
            } else {
                __result.putBoolean("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", false);
            }
            if (arguments.containsKey("isFullscreen")) {
                boolean isFullscreen = (boolean) arguments.get("isFullscreen");
                __result.putBoolean("isFullscreen", isFullscreen);
            } else {
                __result.putBoolean("isFullscreen", false);
            }
            return __result;
        }

        /**
         * Uses a ternary rather than &&, because the fallback here is true: an absent key gives
         * true, and a present key gives the stored value.
         */
        public boolean isFirstStart() {
            return arguments.containsKey("FIRST_START") ? (boolean) arguments.get("FIRST_START") : true;
        }

        /**
         * An absent key gives false through the short-circuit, the same fallback getArguments
         * writes.
         */
        public boolean isForceProfileKeyForServicePartner() {
            return arguments.containsKey("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER") && (boolean) arguments.get("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER");
        }

        public boolean isFullscreen() {
            return arguments.containsKey("isFullscreen") && (boolean) arguments.get("isFullscreen");
        }

        /**
         * firstStart(true) and no call at all give unequal objects, although both read true from
         * isFirstStart and from the Bundle.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionWeidSettings that = (ActionWeidSettings) object;
            if (arguments.containsKey("FIRST_START") != that.arguments.containsKey("FIRST_START")) {
                return false;
            }
            if (isFirstStart() != that.isFirstStart()) {
                return false;
            }
            if (arguments.containsKey("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER") != that.arguments.containsKey("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER")) {
                return false;
            }
            if (isForceProfileKeyForServicePartner() != that.isForceProfileKeyForServicePartner()) {
                return false;
            }
            if (arguments.containsKey("isFullscreen") != that.arguments.containsKey("isFullscreen")) {
                return false;
            }
            if (isFullscreen() != that.isFullscreen()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * An unset FIRST_START counts as true, adding 1. With nothing stored: 31*1+1=32,
         * 32*31=992, 992*31=30752, then 31*30752+actionId = 953312+actionId.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (isFirstStart() ? 1 : 0);
            result = 31 * result + (isForceProfileKeyForServicePartner() ? 1 : 0);
            result = 31 * result + (isFullscreen() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * As elsewhere, the labels drop the underscores of the key names.
         */
        @Override
        public String toString() {
            return "ActionWeidSettings(actionId=" + getActionId() + "){"
                    + "FIRSTSTART=" + isFirstStart()
                    + ", FORCEPROFILEKEYFORSERVICEPARTNER=" + isForceProfileKeyForServicePartner()
                    + ", isFullscreen=" + isFullscreen()
                    + "}";
        }
    }

    /**
     * Created empty and offering no setters, this type reports six fallbacks: vehicleId -1L,
     * idToScrollTo -1, two false flags, pduPopupType NONE, and a text value for the error code.
     */
    public static class ActionGlobalMainHomescreen implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionGlobalMainHomescreen() {
        }

        @Override
        public int getActionId() {
            return R.id.action_global_main_homescreen;
        }

        /**
         * Every key is always written, so the receiver finds all six. pduPopupType goes through
         * putParcelable when the PDUPopupType type is Parcelable and through putSerializable
         * otherwise, which its NONE fallback shows the type supports.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("vehicleId")) {
                long vehicleId = (long) arguments.get("vehicleId");
                __result.putLong("vehicleId", vehicleId);
            } else {
                __result.putLong("vehicleId", -1L);
            }
            if (arguments.containsKey("idToScrollTo")) {
                int idToScrollTo = (int) arguments.get("idToScrollTo");
                __result.putInt("idToScrollTo", idToScrollTo);
            } else {
                __result.putInt("idToScrollTo", -1);
            }
            if (arguments.containsKey("showRegistrationPopup")) {
                boolean showRegistrationPopup = (boolean) arguments.get("showRegistrationPopup");
                __result.putBoolean("showRegistrationPopup", showRegistrationPopup);
            } else {
                __result.putBoolean("showRegistrationPopup", false);
            }
            if (arguments.containsKey("showTingelTourPopup")) {
                boolean showTingelTourPopup = (boolean) arguments.get("showTingelTourPopup");
                __result.putBoolean("showTingelTourPopup", showTingelTourPopup);
            } else {
                __result.putBoolean("showTingelTourPopup", false);
            }
            if (arguments.containsKey("pduPopupType")) {
                PDUPopupType pduPopupType = (PDUPopupType) arguments.get("pduPopupType");
                if (Parcelable.class.isAssignableFrom(PDUPopupType.class) || pduPopupType == null) {
                    __result.putParcelable("pduPopupType", Parcelable.class.cast(pduPopupType));
                } else if (Serializable.class.isAssignableFrom(PDUPopupType.class)) {
                    __result.putSerializable("pduPopupType", Serializable.class.cast(pduPopupType));
                } else {
                    throw new UnsupportedOperationException(PDUPopupType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                __result.putSerializable("pduPopupType", PDUPopupType.NONE);
            }
            if (arguments.containsKey("pduOnboardingErrorCode")) {
                String pduOnboardingErrorCode = (String) arguments.get("pduOnboardingErrorCode");
                __result.putString("pduOnboardingErrorCode", pduOnboardingErrorCode);
            } else {
                // the default is the text "null", not a null reference
                __result.putString("pduOnboardingErrorCode", "null");
            }
            return __result;
        }

        /**
         * Uses the same -1L fallback as the Bundle.
         */
        public long getVehicleId() {
            return arguments.containsKey("vehicleId") ? (long) arguments.get("vehicleId") : -1L;
        }

        /**
         * Uses the same -1 fallback as the Bundle.
         */
        public int getIdToScrollTo() {
            return arguments.containsKey("idToScrollTo") ? (int) arguments.get("idToScrollTo") : -1;
        }

        /**
         * An absent key gives false through the short-circuit, as the Bundle does.
         */
        public boolean isShowRegistrationPopup() {
            return arguments.containsKey("showRegistrationPopup") && (boolean) arguments.get("showRegistrationPopup");
        }

        /**
         * An absent key gives false through the short-circuit, as the Bundle does.
         */
        public boolean isShowTingelTourPopup() {
            return arguments.containsKey("showTingelTourPopup") && (boolean) arguments.get("showTingelTourPopup");
        }

        /**
         * A plain map read with no fallback, so it returns null when nothing is stored, whereas
         * the Bundle carries NONE.
         */
        @Nullable
        public PDUPopupType getPduPopupType() {
            return (PDUPopupType) arguments.get("pduPopupType");
        }

        /**
         * Returns a null reference when nothing is stored, so code reading this getter and code
         * reading the Bundle see different values for the same unset state.
         */
        @Nullable
        public String getPduOnboardingErrorCode() {
            return (String) arguments.get("pduOnboardingErrorCode");
        }

        /**
         * Compares the six keys in Bundle order, presence before value, then the action id. The
         * object values use equals, with null counting as equal only to null.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalMainHomescreen that = (ActionGlobalMainHomescreen) object;
            if (arguments.containsKey("vehicleId") != that.arguments.containsKey("vehicleId")) {
                return false;
            }
            if (getVehicleId() != that.getVehicleId()) {
                return false;
            }
            if (arguments.containsKey("idToScrollTo") != that.arguments.containsKey("idToScrollTo")) {
                return false;
            }
            if (getIdToScrollTo() != that.getIdToScrollTo()) {
                return false;
            }
            if (arguments.containsKey("showRegistrationPopup") != that.arguments.containsKey("showRegistrationPopup")) {
                return false;
            }
            if (isShowRegistrationPopup() != that.isShowRegistrationPopup()) {
                return false;
            }
            if (arguments.containsKey("showTingelTourPopup") != that.arguments.containsKey("showTingelTourPopup")) {
                return false;
            }
            if (isShowTingelTourPopup() != that.isShowTingelTourPopup()) {
                return false;
            }
            if (arguments.containsKey("pduPopupType") != that.arguments.containsKey("pduPopupType")) {
                return false;
            }
            if (getPduPopupType() != null ? !getPduPopupType().equals(that.getPduPopupType()) : that.getPduPopupType() != null) {
                return false;
            }
            if (arguments.containsKey("pduOnboardingErrorCode") != that.arguments.containsKey("pduOnboardingErrorCode")) {
                return false;
            }
            if (getPduOnboardingErrorCode() != null ? !getPduOnboardingErrorCode().equals(that.getPduOnboardingErrorCode()) : that.getPduOnboardingErrorCode() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * With nothing stored, vehicleId -1L folds to 0, idToScrollTo adds -1, and the rest add 0:
         * 31, 960, 29760, 922560, 28599360, 886580160, then 31*886580160 = 27483984960 wraps to
         * 1714181184, so the hash is 1714181184+actionId.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (int) (getVehicleId() ^ (getVehicleId() >>> 32));
            result = 31 * result + getIdToScrollTo();
            result = 31 * result + (isShowRegistrationPopup() ? 1 : 0);
            result = 31 * result + (isShowTingelTourPopup() ? 1 : 0);
            result = 31 * result + (getPduPopupType() != null ? getPduPopupType().hashCode() : 0);
            result = 31 * result + (getPduOnboardingErrorCode() != null ? getPduOnboardingErrorCode().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints pduPopupType and pduOnboardingErrorCode through their getters, so unset values
         * show as null even though the Bundle would carry NONE and a text value.
         */
        @Override
        public String toString() {
            return "ActionGlobalMainHomescreen(actionId=" + getActionId() + "){"
                    + "vehicleId=" + getVehicleId()
                    + ", idToScrollTo=" + getIdToScrollTo()
                    + ", showRegistrationPopup=" + isShowRegistrationPopup()
                    + ", showTingelTourPopup=" + isShowTingelTourPopup()
                    + ", pduPopupType=" + getPduPopupType()
                    + ", pduOnboardingErrorCode=" + getPduOnboardingErrorCode()
                    + "}";
        }
    }

    /**
     * Carries one optional flag, performLogin, falling back to false, and offers a setter for it.
     */
    public static class ActionGlobalMoreOverview implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionGlobalMoreOverview() {
        }

        /**
         * Stores the flag and returns this. setPerformLogin(false) sends the same Bundle as no
         * call, but it changes equality.
         */
        @NonNull
        public ActionGlobalMoreOverview setPerformLogin(boolean performLogin) {
            this.arguments.put("performLogin", performLogin);
            return this;
        }

        /**
         * Constant for this class and folded into equals and hashCode.
         */
        @Override
        public int getActionId() {
            return R.id.action_global_more_overview;
        }

        /**
         * Writes performLogin on every call, false when unset.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("performLogin")) {
                boolean performLogin = (boolean) arguments.get("performLogin");
                __result.putBoolean("performLogin", performLogin);
            } else {
                __result.putBoolean("performLogin", false);
            }
            return __result;
        }

        /**
         * An absent key gives false through the short-circuit, matching the Bundle.
         */
        public boolean isPerformLogin() {
            return arguments.containsKey("performLogin") && (boolean) arguments.get("performLogin");
        }

        /**
         * Checks presence, then value, then the action id, returning false at the first
         * difference.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalMoreOverview that = (ActionGlobalMoreOverview) object;
            if (arguments.containsKey("performLogin") != that.arguments.containsKey("performLogin")) {
                return false;
            }
            if (isPerformLogin() != that.isPerformLogin()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * Example after setPerformLogin(true): 31*1+1=32, then 31*32+actionId = 992+actionId;
         * unset or false gives 961+actionId.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (isPerformLogin() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints the flag through isPerformLogin, so an absent key shows as false.
         */
        @Override
        public String toString() {
            return "ActionGlobalMoreOverview(actionId=" + getActionId() + "){"
                    + "performLogin=" + isPerformLogin()
                    + "}";
        }
    }

    /**
     * Carries one optional flag, SHOW_LAST_CARD, falling back to false.
     */
    public static class ActionGlobalProvalueTutorial implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionGlobalProvalueTutorial() {
        }

        /**
         * Stores the flag under SHOW_LAST_CARD, which is also the Bundle key, and returns this.
         */
        @NonNull
        public ActionGlobalProvalueTutorial setShowLastCard(boolean SHOW_LAST_CARD) {
            this.arguments.put("SHOW_LAST_CARD", SHOW_LAST_CARD);
            return this;
        }

        /**
         * Constant for this class and folded into equals and hashCode.
         */
        @Override
        public int getActionId() {
            return R.id.action_global_provalue_tutorial;
        }

        /**
         * Always writes SHOW_LAST_CARD, false when unset.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("SHOW_LAST_CARD")) {
                boolean SHOW_LAST_CARD = (boolean) arguments.get("SHOW_LAST_CARD");
                __result.putBoolean("SHOW_LAST_CARD", SHOW_LAST_CARD);
            } else {
                __result.putBoolean("SHOW_LAST_CARD", false);
            }
            return __result;
        }

        /**
         * An absent key gives false through the short-circuit.
         */
        public boolean isShowLastCard() {
            return arguments.containsKey("SHOW_LAST_CARD") && (boolean) arguments.get("SHOW_LAST_CARD");
        }

        /**
         * setShowLastCard(false) and no call give unequal objects, because presence is compared
         * first.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalProvalueTutorial that = (ActionGlobalProvalueTutorial) object;
            if (arguments.containsKey("SHOW_LAST_CARD") != that.arguments.containsKey("SHOW_LAST_CARD")) {
                return false;
            }
            if (isShowLastCard() != that.isShowLastCard()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * An unset or false flag gives 31*(31*1+0)+actionId = 961+actionId, and true gives
         * 992+actionId.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (isShowLastCard() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * The label SHOWLASTCARD drops the underscores of the key name.
         */
        @Override
        public String toString() {
            return "ActionGlobalProvalueTutorial(actionId=" + getActionId() + "){"
                    + "SHOWLASTCARD=" + isShowLastCard()
                    + "}";
        }
    }

    /**
     * Three required values, all checked by the constructor, plus one optional flag, isFullscreen,
     * falling back to false.
     */
    public static class ActionGlobalMoreLegal implements NavDirections {
        private final HashMap arguments = new HashMap();

        /**
         * Checks and stores in the order URL, title, type. A null type therefore throws after URL
         * and title have been put, but the half-filled object is never returned, so no caller sees
         * it.
         */
        private ActionGlobalMoreLegal(@NonNull String URL, @NonNull String title, @NonNull LegalText type) {
            if (URL == null) {
                throw new IllegalArgumentException("Argument \"URL\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("URL", URL);
            if (title == null) {
                throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("title", title);
            if (type == null) {
                throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("type", type);
        }

        /**
         * Stores the flag and returns this; the Bundle carries false when it is never called.
         */
        @NonNull
        public ActionGlobalMoreLegal setFullscreen(boolean isFullscreen) {
            this.arguments.put("isFullscreen", isFullscreen);
            return this;
        }

        /**
         * Constant for this class and folded into equals and hashCode.
         */
        @Override
        public int getActionId() {
            return R.id.action_global_more_legal;
        }

        /**
         * URL, title and type have no else branch because the constructor always stores them. The
         * URL value is read into a local named url but written back under the key URL. type goes
         * through putParcelable when LegalText is Parcelable and through putSerializable
         * otherwise.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("URL")) {
                String url = (String) arguments.get("URL");
                __result.putString("URL", url);
            }
            if (arguments.containsKey("title")) {
                String title = (String) arguments.get("title");
                __result.putString("title", title);
            }
            if (arguments.containsKey("type")) {
                LegalText type = (LegalText) arguments.get("type");
                if (Parcelable.class.isAssignableFrom(LegalText.class) || type == null) {
                    __result.putParcelable("type", Parcelable.class.cast(type));
                } else if (Serializable.class.isAssignableFrom(LegalText.class)) {
                    __result.putSerializable("type", Serializable.class.cast(type));
                } else {
                    throw new UnsupportedOperationException(LegalText.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            if (arguments.containsKey("isFullscreen")) {
                boolean isFullscreen = (boolean) arguments.get("isFullscreen");
                __result.putBoolean("isFullscreen", isFullscreen);
            } else {
                __result.putBoolean("isFullscreen", false);
            }
            return __result;
        }

        /**
         * The getter is named getUrl while the map key and Bundle key stay URL.
         */
        @NonNull
        public String getUrl() {
            return (String) arguments.get("URL");
        }

        /**
         * Non-null for every instance, because the constructor throws before storing a null title.
         */
        @NonNull
        public String getTitle() {
            return (String) arguments.get("title");
        }

        /**
         * Non-null for every instance, because the constructor throws before storing a null type.
         */
        @NonNull
        public LegalText getType() {
            return (LegalText) arguments.get("type");
        }

        /**
         * Returns what setFullscreen stored, or the Bundle default false when nothing was set.
         */
        public boolean isFullscreen() {
            return arguments.containsKey("isFullscreen") && (boolean) arguments.get("isFullscreen");
        }

        /**
         * The three required keys are always present, so for them the presence checks never fail
         * and only the equals comparisons decide; for isFullscreen, presence still matters.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalMoreLegal that = (ActionGlobalMoreLegal) object;
            if (arguments.containsKey("URL") != that.arguments.containsKey("URL")) {
                return false;
            }
            if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
                return false;
            }
            if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
                return false;
            }
            if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
                return false;
            }
            if (arguments.containsKey("type") != that.arguments.containsKey("type")) {
                return false;
            }
            if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null) {
                return false;
            }
            if (arguments.containsKey("isFullscreen") != that.arguments.containsKey("isFullscreen")) {
                return false;
            }
            if (isFullscreen() != that.isFullscreen()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * Folds the string hashes of URL and title, the hash of type, then the flag as 1 or 0,
         * then the action id, each step multiplying the running result by 31.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
            result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
            result = 31 * result + (getType() != null ? getType().hashCode() : 0);
            result = 31 * result + (isFullscreen() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints the values through the getters in the same order as the constructor stores them.
         */
        @Override
        public String toString() {
            return "ActionGlobalMoreLegal(actionId=" + getActionId() + "){"
                    + "URL=" + getUrl()
                    + ", title=" + getTitle()
                    + ", type=" + getType()
                    + ", isFullscreen=" + isFullscreen()
                    + "}";
        }
    }

    /**
     * Created empty and offering no setters, this type reports servicePartnerId -1L and
     * showParking false.
     */
    public static class ActionGlobalMapOverview implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionGlobalMapOverview() {
        }

        /**
         * Differs from the action id of ActionGlobalMainMap, which uses the same two keys.
         */
        @Override
        public int getActionId() {
            return R.id.action_global_map_overview;
        }

        /**
         * Writes both keys on every call, with the fallbacks -1L and false.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("servicePartnerId")) {
                long servicePartnerId = (long) arguments.get("servicePartnerId");
                __result.putLong("servicePartnerId", servicePartnerId);
            } else {
                __result.putLong("servicePartnerId", -1L);
            }
            if (arguments.containsKey("showParking")) {
                boolean showParking = (boolean) arguments.get("showParking");
                __result.putBoolean("showParking", showParking);
            } else {
                __result.putBoolean("showParking", false);
            }
            return __result;
        }

        /**
         * Uses the same -1L fallback as the Bundle.
         */
        public long getServicePartnerId() {
            return arguments.containsKey("servicePartnerId") ? (long) arguments.get("servicePartnerId") : -1L;
        }

        /**
         * An absent key gives false through the short-circuit.
         */
        public boolean isShowParking() {
            return arguments.containsKey("showParking") && (boolean) arguments.get("showParking");
        }

        /**
         * Checks presence, then value, for both keys, then the action id.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalMapOverview that = (ActionGlobalMapOverview) object;
            if (arguments.containsKey("servicePartnerId") != that.arguments.containsKey("servicePartnerId")) {
                return false;
            }
            if (getServicePartnerId() != that.getServicePartnerId()) {
                return false;
            }
            if (arguments.containsKey("showParking") != that.arguments.containsKey("showParking")) {
                return false;
            }
            if (isShowParking() != that.isShowParking()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * With nothing stored, -1L folds to 0: 31*1+0=31, 31*31+0=961, then 31*961+actionId =
         * 29791+actionId.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (int) (getServicePartnerId() ^ (getServicePartnerId() >>> 32));
            result = 31 * result + (isShowParking() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints the fallbacks when nothing is stored, matching the Bundle.
         */
        @Override
        public String toString() {
            return "ActionGlobalMapOverview(actionId=" + getActionId() + "){"
                    + "servicePartnerId=" + getServicePartnerId()
                    + ", showParking=" + isShowParking()
                    + "}";
        }
    }

    /**
     * Uses the same keys and fallbacks as ActionGlobalMapOverview but offers setters and carries
     * its own action id; getClass keeps the two types from ever comparing equal.
     */
    public static class ActionGlobalMainMap implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionGlobalMainMap() {
        }

        /**
         * Boxes the id as a Long. setServicePartnerId(-1L) gives the same Bundle as no call but an
         * unequal object.
         */
        @NonNull
        public ActionGlobalMainMap setServicePartnerId(long servicePartnerId) {
            this.arguments.put("servicePartnerId", servicePartnerId);
            return this;
        }

        /**
         * Stores the flag and returns this, so it can follow setServicePartnerId in one chain.
         */
        @NonNull
        public ActionGlobalMainMap setShowParking(boolean showParking) {
            this.arguments.put("showParking", showParking);
            return this;
        }

        /**
         * Constant for this class and folded into equals and hashCode.
         */
        @Override
        public int getActionId() {
            return R.id.action_global_Main_map;
        }

        /**
         * Writes both keys on every call, with -1L and false for values never set.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("servicePartnerId")) {
                long servicePartnerId = (long) arguments.get("servicePartnerId");
                __result.putLong("servicePartnerId", servicePartnerId);
            } else {
                __result.putLong("servicePartnerId", -1L);
            }
            if (arguments.containsKey("showParking")) {
                boolean showParking = (boolean) arguments.get("showParking");
                __result.putBoolean("showParking", showParking);
            } else {
                __result.putBoolean("showParking", false);
            }
            return __result;
        }

        /**
         * Returns what setServicePartnerId stored, or the Bundle default -1L when nothing was set.
         */
        public long getServicePartnerId() {
            return arguments.containsKey("servicePartnerId") ? (long) arguments.get("servicePartnerId") : -1L;
        }

        /**
         * An absent key gives false through the short-circuit, as the Bundle does.
         */
        public boolean isShowParking() {
            return arguments.containsKey("showParking") && (boolean) arguments.get("showParking");
        }

        /**
         * Checks presence, then value, for servicePartnerId and showParking, then the action id.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalMainMap that = (ActionGlobalMainMap) object;
            if (arguments.containsKey("servicePartnerId") != that.arguments.containsKey("servicePartnerId")) {
                return false;
            }
            if (getServicePartnerId() != that.getServicePartnerId()) {
                return false;
            }
            if (arguments.containsKey("showParking") != that.arguments.containsKey("showParking")) {
                return false;
            }
            if (isShowParking() != that.isShowParking()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * Example with servicePartnerId 7 and showParking true: 7 folds to 7, 31*1+7=38,
         * 31*38+1=1179, then 31*1179+actionId = 36549+actionId.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (int) (getServicePartnerId() ^ (getServicePartnerId() >>> 32));
            result = 31 * result + (isShowParking() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints the values through the getters, so unset values appear as -1 and false.
         */
        @Override
        public String toString() {
            return "ActionGlobalMainMap(actionId=" + getActionId() + "){"
                    + "servicePartnerId=" + getServicePartnerId()
                    + ", showParking=" + isShowParking()
                    + "}";
        }
    }

    /**
     * Carries one optional int, scrollToId, falling back to 0.
     */
    public static class ActionGlobalServiceMyVolkswagen implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionGlobalServiceMyVolkswagen() {
        }

        /**
         * Boxes the id as an Integer and returns this. setScrollToId(0) gives the same Bundle as
         * no call but an unequal object.
         */
        @NonNull
        public ActionGlobalServiceMyVolkswagen setScrollToId(int scrollToId) {
            this.arguments.put("scrollToId", scrollToId);
            return this;
        }

        /**
         * Constant for this class and folded into equals and hashCode.
         */
        @Override
        public int getActionId() {
            return R.id.action_global_Service_my_volkswagen;
        }

        /**
         * Always writes scrollToId, 0 when unset.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("scrollToId")) {
                int scrollToId = (int) arguments.get("scrollToId");
                __result.putInt("scrollToId", scrollToId);
            } else {
                __result.putInt("scrollToId", 0);
            }
            return __result;
        }

        /**
         * Returns what setScrollToId stored, or the Bundle default 0 when nothing was set.
         */
        public int getScrollToId() {
            return arguments.containsKey("scrollToId") ? (int) arguments.get("scrollToId") : 0;
        }

        /**
         * Checks presence, then value, then the action id.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalServiceMyVolkswagen that = (ActionGlobalServiceMyVolkswagen) object;
            if (arguments.containsKey("scrollToId") != that.arguments.containsKey("scrollToId")) {
                return false;
            }
            if (getScrollToId() != that.getScrollToId()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * An unset id counts as 0: 31*(31*1+0)+actionId = 961+actionId; with scrollToId 3 it is
         * 31*34+actionId = 1054+actionId.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + getScrollToId();
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints the value through getScrollToId, so an unset id shows as 0.
         */
        @Override
        public String toString() {
            return "ActionGlobalServiceMyVolkswagen(actionId=" + getActionId() + "){"
                    + "scrollToId=" + getScrollToId()
                    + "}";
        }
    }

    /**
     * Carries two nullable model objects, both of which the constructor stores even when null.
     */
    public static class ActionGlobalServiceDateInquiry implements NavDirections {
        private final HashMap arguments = new HashMap();

        /**
         * Both puts run whatever the values are, so both keys are present on every instance and
         * the presence checks in equals always agree.
         */
        private ActionGlobalServiceDateInquiry(@Nullable ServiceAppointment ServiceAppointment, @Nullable Warning Warning) {
            this.arguments.put("ServiceAppointment", ServiceAppointment);
            this.arguments.put("Warning", Warning);
        }

        /**
         * Constant for this class and folded into equals and hashCode.
         */
        @Override
        public int getActionId() {
            return R.id.action_global_Service_date_inquiry;
        }

        /**
         * Since both keys are always present, both are always written. A null value takes the
         * putParcelable branch because of the == null test, and Class.cast passes null through, so
         * the Bundle holds the key with a null value. A non-null value uses putParcelable when its
         * type is Parcelable and putSerializable otherwise.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("ServiceAppointment")) {
                ServiceAppointment ServiceAppointment = (ServiceAppointment) arguments.get("ServiceAppointment");
                if (Parcelable.class.isAssignableFrom(ServiceAppointment.class) || ServiceAppointment == null) {
                    __result.putParcelable("ServiceAppointment", Parcelable.class.cast(ServiceAppointment));
                } else if (Serializable.class.isAssignableFrom(ServiceAppointment.class)) {
                    __result.putSerializable("ServiceAppointment", Serializable.class.cast(ServiceAppointment));
                } else {
                    throw new UnsupportedOperationException(ServiceAppointment.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            if (arguments.containsKey("Warning")) {
                Warning Warning = (Warning) arguments.get("Warning");
                if (Parcelable.class.isAssignableFrom(Warning.class) || Warning == null) {
                    __result.putParcelable("Warning", Parcelable.class.cast(Warning));
                } else if (Serializable.class.isAssignableFrom(Warning.class)) {
                    __result.putSerializable("Warning", Serializable.class.cast(Warning));
                } else {
                    throw new UnsupportedOperationException(Warning.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        /**
         * Returns exactly what the factory received, null included.
         */
        @Nullable
        public ServiceAppointment getServiceAppointment() {
            return (ServiceAppointment) arguments.get("ServiceAppointment");
        }

        /**
         * Returns exactly what the factory received, null included.
         */
        @Nullable
        public Warning getWarning() {
            return (Warning) arguments.get("Warning");
        }

        /**
         * Value comparison relies on the equals methods of ServiceAppointment and Warning; null
         * counts as equal only to null.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalServiceDateInquiry that = (ActionGlobalServiceDateInquiry) object;
            if (arguments.containsKey("ServiceAppointment") != that.arguments.containsKey("ServiceAppointment")) {
                return false;
            }
            if (getServiceAppointment() != null ? !getServiceAppointment().equals(that.getServiceAppointment()) : that.getServiceAppointment() != null) {
                return false;
            }
            if (arguments.containsKey("Warning") != that.arguments.containsKey("Warning")) {
                return false;
            }
            if (getWarning() != null ? !getWarning().equals(that.getWarning()) : that.getWarning() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * When both values are null: 31*1+0=31, 31*31+0=961, then 31*961+actionId =
         * 29791+actionId; otherwise the models' own hashCode values are folded in.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getServiceAppointment() != null ? getServiceAppointment().hashCode() : 0);
            result = 31 * result + (getWarning() != null ? getWarning().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints the models through their own toString methods, or null.
         */
        @Override
        public String toString() {
            return "ActionGlobalServiceDateInquiry(actionId=" + getActionId() + "){"
                    + "ServiceAppointment=" + getServiceAppointment()
                    + ", Warning=" + getWarning()
                    + "}";
        }
    }

    /**
     * Carries one required long, the vehicle id, which has no fallback anywhere in the class.
     */
    public static class ActionGlobalMoreSettingsVehicleOverview implements NavDirections {
        private final HashMap arguments = new HashMap();

        /**
         * Boxes the id as a Long; every instance has this key from the start.
         */
        private ActionGlobalMoreSettingsVehicleOverview(long VehicleID) {
            this.arguments.put("VehicleID", VehicleID);
        }

        /**
         * Constant for this class and folded into equals and hashCode.
         */
        @Override
        public int getActionId() {
            return R.id.action_global_more_settings_vehicle_overview;
        }

        /**
         * The presence check always passes because the constructor stores the key, so VehicleID is
         * always written.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("VehicleID")) {
                long VehicleID = (long) arguments.get("VehicleID");
                __result.putLong("VehicleID", VehicleID);
            }
            return __result;
        }

        /**
         * Unboxes with no presence check, relying on the constructor's put; the key and the Bundle
         * name keep the VehicleID spelling.
         */
        public long getVehicleID() {
            return (long) arguments.get("VehicleID");
        }

        /**
         * The presence check always agrees, since both instances have the key, so only the id and
         * action id decide.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalMoreSettingsVehicleOverview that = (ActionGlobalMoreSettingsVehicleOverview) object;
            if (arguments.containsKey("VehicleID") != that.arguments.containsKey("VehicleID")) {
                return false;
            }
            if (getVehicleID() != that.getVehicleID()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * Example with VehicleID 42: 42 ^ 0 folds to 42, 31*1+42=73, then 31*73+actionId =
         * 2263+actionId.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (int) (getVehicleID() ^ (getVehicleID() >>> 32));
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints the id through getVehicleID.
         */
        @Override
        public String toString() {
            return "ActionGlobalMoreSettingsVehicleOverview(actionId=" + getActionId() + "){"
                    + "VehicleID=" + getVehicleID()
                    + "}";
        }
    }

    /**
     * Carries an optional Trip, which may be null, and one optional flag falling back to false.
     */
    public static class ActionGlobalNewTripDetail implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionGlobalNewTripDetail() {
        }

        /**
         * Accepts and stores null, so after setTrip(null) the key is present with a null value,
         * which equals treats as different from never calling setTrip.
         */
        @NonNull
        public ActionGlobalNewTripDetail setTrip(@Nullable Trip trip) {
            this.arguments.put("trip", trip);
            return this;
        }

        /**
         * Stores the flag and returns this, so it can be chained with setTrip.
         */
        @NonNull
        public ActionGlobalNewTripDetail setIsComingFromApproximateLocationWarningDialog(boolean isComingFromApproximateLocationWarningDialog) {
            this.arguments.put("isComingFromApproximateLocationWarningDialog", isComingFromApproximateLocationWarningDialog);
            return this;
        }

        /**
         * Constant for this class and folded into equals and hashCode.
         */
        @Override
        public int getActionId() {
            return R.id.action_global_new_trip_detail;
        }

        /**
         * A stored trip, null or not, is routed by the type test, with null going through
         * putParcelable. With no trip stored, the key is still written with null through
         * putSerializable, so the receiver finds trip present in every case.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("trip")) {
                Trip trip = (Trip) arguments.get("trip");
                if (Parcelable.class.isAssignableFrom(Trip.class) || trip == null) {
                    __result.putParcelable("trip", Parcelable.class.cast(trip));
                } else if (Serializable.class.isAssignableFrom(Trip.class)) {
                    __result.putSerializable("trip", Serializable.class.cast(trip));
                } else {
                    throw new UnsupportedOperationException(Trip.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                __result.putSerializable("trip", null);
            }
            if (arguments.containsKey("isComingFromApproximateLocationWarningDialog")) {
                boolean isComingFromApproximateLocationWarningDialog = (boolean) arguments.get("isComingFromApproximateLocationWarningDialog");
                __result.putBoolean("isComingFromApproximateLocationWarningDialog", isComingFromApproximateLocationWarningDialog);
            } else {
                __result.putBoolean("isComingFromApproximateLocationWarningDialog", false);
            }
            return __result;
        }

        /**
         * Returns null both when setTrip was never called and after setTrip(null); only equals can
         * tell the two apart.
         */
        @Nullable
        public Trip getTrip() {
            return (Trip) arguments.get("trip");
        }

        /**
         * An absent key gives false through the short-circuit.
         */
        public boolean isIsComingFromApproximateLocationWarningDialog() {
            return arguments.containsKey("isComingFromApproximateLocationWarningDialog") && (boolean) arguments.get("isComingFromApproximateLocationWarningDialog");
        }

        /**
         * setTrip(null) and no call give unequal objects because presence is compared first, even
         * though getTrip returns null for both.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalNewTripDetail that = (ActionGlobalNewTripDetail) object;
            if (arguments.containsKey("trip") != that.arguments.containsKey("trip")) {
                return false;
            }
            if (getTrip() != null ? !getTrip().equals(that.getTrip()) : that.getTrip() != null) {
                return false;
            }
            if (arguments.containsKey("isComingFromApproximateLocationWarningDialog") != that.arguments.containsKey("isComingFromApproximateLocationWarningDialog")) {
                return false;
            }
            if (isIsComingFromApproximateLocationWarningDialog() != that.isIsComingFromApproximateLocationWarningDialog()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * With no trip and the flag false: 31*1+0=31, 31*31+0=961, then 31*961+actionId =
         * 29791+actionId, the same for an unset trip and a null one.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getTrip() != null ? getTrip().hashCode() : 0);
            result = 31 * result + (isIsComingFromApproximateLocationWarningDialog() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints the trip through its own toString, or null.
         */
        @Override
        public String toString() {
            return "ActionGlobalNewTripDetail(actionId=" + getActionId() + "){"
                    + "trip=" + getTrip()
                    + ", isComingFromApproximateLocationWarningDialog=" + isIsComingFromApproximateLocationWarningDialog()
                    + "}";
        }
    }

    /**
     * Carries a required indicator plus three optional flags, each falling back to false.
     */
    public static class ActionGlobalDashboardDetail implements NavDirections {
        private final HashMap arguments = new HashMap();

        /**
         * Rejects null with IllegalArgumentException before storing, so every instance holds a
         * non-null indicator.
         */
        private ActionGlobalDashboardDetail(@NonNull DashboardIndicator DASHBOARDINDICATOR) {
            if (DASHBOARDINDICATOR == null) {
                throw new IllegalArgumentException("Argument \"DASHBOARDINDICATOR\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("DASHBOARDINDICATOR", DASHBOARDINDICATOR);
        }

        /**
         * Stores the flag and returns this; the Bundle carries false when it is never called.
         */
        @NonNull
        public ActionGlobalDashboardDetail setChangeTire(boolean CHANGE_TIRE) {
            this.arguments.put("CHANGE_TIRE", CHANGE_TIRE);
            return this;
        }

        /**
         * Stores the flag and returns this; setting false explicitly changes equality but not the
         * Bundle.
         */
        @NonNull
        public ActionGlobalDashboardDetail setStateOfDiWarningCriticality(boolean STATE_OF_DI_WARNING_CRITICALITY) {
            this.arguments.put("STATE_OF_DI_WARNING_CRITICALITY", STATE_OF_DI_WARNING_CRITICALITY);
            return this;
        }

        /**
         * Stores the flag and returns this, so the three flag setters can be chained in any order.
         */
        @NonNull
        public ActionGlobalDashboardDetail setHideContactButton(boolean HIDE_CONTACT_BUTTON) {
            this.arguments.put("HIDE_CONTACT_BUTTON", HIDE_CONTACT_BUTTON);
            return this;
        }

        /**
         * Constant for this class and folded into equals and hashCode.
         */
        @Override
        public int getActionId() {
            return R.id.action_global_dashboard_detail;
        }

        /**
         * Writes the three flags first, with false for any never set, then the indicator. The
         * indicator has no else branch because the constructor always stores it; it goes through
         * putParcelable when DashboardIndicator is Parcelable and through putSerializable
         * otherwise.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("CHANGE_TIRE")) {
                boolean CHANGE_TIRE = (boolean) arguments.get("CHANGE_TIRE");
                __result.putBoolean("CHANGE_TIRE", CHANGE_TIRE);
            } else {
                __result.putBoolean("CHANGE_TIRE", false);
            }
            if (arguments.containsKey("STATE_OF_DI_WARNING_CRITICALITY")) {
                boolean STATE_OF_DI_WARNING_CRITICALITY = (boolean) arguments.get("STATE_OF_DI_WARNING_CRITICALITY");
                __result.putBoolean("STATE_OF_DI_WARNING_CRITICALITY", STATE_OF_DI_WARNING_CRITICALITY);
            } else {
                __result.putBoolean("STATE_OF_DI_WARNING_CRITICALITY", false);
            }
            if (arguments.containsKey("HIDE_CONTACT_BUTTON")) {
                boolean HIDE_CONTACT_BUTTON = (boolean) arguments.get("HIDE_CONTACT_BUTTON");
                __result.putBoolean("HIDE_CONTACT_BUTTON", HIDE_CONTACT_BUTTON);
            } else {
                __result.putBoolean("HIDE_CONTACT_BUTTON", false);
            }
            if (arguments.containsKey("DASHBOARDINDICATOR")) {
                DashboardIndicator DASHBOARDINDICATOR = (DashboardIndicator) arguments.get("DASHBOARDINDICATOR");
                if (Parcelable.class.isAssignableFrom(DashboardIndicator.class) || DASHBOARDINDICATOR == null) {
                    __result.putParcelable("DASHBOARDINDICATOR", Parcelable.class.cast(DASHBOARDINDICATOR));
                } else if (Serializable.class.isAssignableFrom(DashboardIndicator.class)) {
                    __result.putSerializable("DASHBOARDINDICATOR", Serializable.class.cast(DASHBOARDINDICATOR));
                } else {
                    throw new UnsupportedOperationException(DashboardIndicator.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        /**
         * An absent key gives false through the short-circuit, as the Bundle does.
         */
        public boolean isChangeTire() {
            return arguments.containsKey("CHANGE_TIRE") && (boolean) arguments.get("CHANGE_TIRE");
        }

        /**
         * An absent key gives false through the short-circuit, as the Bundle does.
         */
        public boolean isStateOfDiWarningCriticality() {
            return arguments.containsKey("STATE_OF_DI_WARNING_CRITICALITY") && (boolean) arguments.get("STATE_OF_DI_WARNING_CRITICALITY");
        }

        /**
         * An absent key gives false through the short-circuit, as the Bundle does.
         */
        public boolean isHideContactButton() {
            return arguments.containsKey("HIDE_CONTACT_BUTTON") && (boolean) arguments.get("HIDE_CONTACT_BUTTON");
        }

        /**
         * The getter is named getIndicator while the key stays DASHBOARDINDICATOR; it is non-null
         * because of the constructor check.
         */
        @NonNull
        public DashboardIndicator getIndicator() {
            return (DashboardIndicator) arguments.get("DASHBOARDINDICATOR");
        }

        /**
         * Checks presence, then value, for the three flags and then the indicator, then the action
         * id; the indicator is compared with its own equals.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalDashboardDetail that = (ActionGlobalDashboardDetail) object;
            if (arguments.containsKey("CHANGE_TIRE") != that.arguments.containsKey("CHANGE_TIRE")) {
                return false;
            }
            if (isChangeTire() != that.isChangeTire()) {
                return false;
            }
            if (arguments.containsKey("STATE_OF_DI_WARNING_CRITICALITY") != that.arguments.containsKey("STATE_OF_DI_WARNING_CRITICALITY")) {
                return false;
            }
            if (isStateOfDiWarningCriticality() != that.isStateOfDiWarningCriticality()) {
                return false;
            }
            if (arguments.containsKey("HIDE_CONTACT_BUTTON") != that.arguments.containsKey("HIDE_CONTACT_BUTTON")) {
                return false;
            }
            if (isHideContactButton() != that.isHideContactButton()) {
                return false;
            }
            if (arguments.containsKey("DASHBOARDINDICATOR") != that.arguments.containsKey("DASHBOARDINDICATOR")) {
                return false;
            }
            if (getIndicator() != null ? !getIndicator().equals(that.getIndicator()) : that.getIndicator() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * With all flags false and the indicator hash h: 31, 961, 29791, then 31*29791+h =
         * 923521+h, then 31*(923521+h)+actionId = 28629151+31*h+actionId, wrapping on int
         * overflow.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (isChangeTire() ? 1 : 0);
            result = 31 * result + (isStateOfDiWarningCriticality() ? 1 : 0);
            result = 31 * result + (isHideContactButton() ? 1 : 0);
            result = 31 * result + (getIndicator() != null ? getIndicator().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * The labels drop the underscores of the key names, and the indicator prints through its
         * own toString.
         */
        @Override
        public String toString() {
            return "ActionGlobalDashboardDetail(actionId=" + getActionId() + "){"
                    + "CHANGETIRE=" + isChangeTire()
                    + ", STATEOFDIWARNINGCRITICALITY=" + isStateOfDiWarningCriticality()
                    + ", HIDECONTACTBUTTON=" + isHideContactButton()
                    + ", DASHBOARDINDICATOR=" + getIndicator()
                    + "}";
        }
    }

}
