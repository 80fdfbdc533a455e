/*
 * Builds the navigation actions that leave the home destination, for use with a NavController.
 * Most factories hand off directly to NavActions global actions. The rest build nested
 * NavDirections classes, each of which keeps its arguments in a private HashMap keyed by argument
 * name. When the controller calls getArguments, those entries are copied into a Bundle, and
 * missing optional values are filled with null or false. equals and hashCode compare key presence,
 * values and the action id, so two directions objects built the same way count as equal.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.vwconnect.R;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Factory names and destinations do not line up one-to-one, so read each body for its target. For
 * example, homeDefault returns NavActions.challenges(), defaultHome returns
 * NavActions.moreSettingsPdu(), and legalNotice returns the main-homescreen action.
 */
public class MainNavHomeDirections {

    /**
     * Passes requiredServiceId unchanged as the only argument of the auto-service-lead-settings
     * global action.
     */
    public static final NavActions.ActionGlobalAutoServiceLeadSettings statusDetailsFor(String requiredServiceId) {
        return NavActions.autoServiceLeadSettings(requiredServiceId);
    }

    /**
     * Passing a null widgetType throws IllegalArgumentException from the constructor, so the
     * failure shows up here rather than at the destination.
     */
    public static final NewMainHomescreenToManageWidgets manageWidgets(String widgetType) {
        return new NewMainHomescreenToManageWidgets(widgetType);
    }

    public static final ActionMainNavHomeToMoreSettingsConfigureDefaultTripType moreSettingsTripType() {
        return new ActionMainNavHomeToMoreSettingsConfigureDefaultTripType();
    }

    /**
     * ActionOnlyNavDirections carries only the action id, and its argument bundle is empty.
     */
    public static final NavDirections openStatisticsSmoothDrive() {
        return new ActionOnlyNavDirections(R.id.action_main_nav_home_to_statistics_new_smooth_drive);
    }

    public static final NavActions.ActionGlobalMoreFragment defaultStatus() {
        return NavActions.moreFragment();
    }

    public static final NavDirections homeDefault() {
        return NavActions.challenges();
    }

    public static final NavActions.ActionGlobalTutorialFragment pendingWork() {
        return NavActions.tutorialFragment();
    }

    public static final NavActions.ActionGlobalTrophyWallViewpager smoothDriveDetails() {
        return NavActions.trophyWallViewpager();
    }

    /**
     * Both the appointment and the warning are forwarded unchanged to the service-date-inquiry
     * global action.
     */
    public static final NavActions.ActionGlobalServiceDateInquiry serviceAppointmentInfo(ServiceAppointment serviceAppointment, Warning warning) {
        return NavActions.serviceDateInquiry(serviceAppointment, warning);
    }

    public static final ActionMainNavHomeToTripDetailsNew tripDetailsNew() {
        return new ActionMainNavHomeToTripDetailsNew();
    }

    /**
     * Neither vin nor the eyecatcher flag is set here. Callers add them by chaining setVin and
     * setShowActivationEyecatcher on the result.
     */
    public static final ActionMainNavHomeToMainNavGi homeGiAction() {
        return new ActionMainNavHomeToMainNavGi();
    }

    public static final NavDirections defaultHome() {
        return NavActions.moreSettingsPdu();
    }

    public static final NavActions.ActionGlobalMainHomescreen legalNotice() {
        return NavActions.mainHomescreen();
    }

    /**
     * All three legal-text arguments are forwarded in the same order to NavActions.moreLegal.
     */
    public static final NavActions.ActionGlobalMoreLegal legalTextFor(String termsType, String documentVersion, LegalText termsDocument) {
        return NavActions.moreLegal(termsType, documentVersion, termsDocument);
    }

    /**
     * Carries one required string argument. The private constructor means it can only be created
     * through manageWidgets, which guarantees widgetType is non-null.
     */
    public static class NewMainHomescreenToManageWidgets implements NavDirections {
        /**
         * Raw map from argument name to value. Whether a key is present records whether the
         * argument was ever supplied, which is separate from its value.
         */
        private final HashMap arguments;

        private NewMainHomescreenToManageWidgets(String widgetType) {
            this.arguments = new HashMap();
            if (widgetType != null) {
                arguments.put("widgetType", widgetType);
                // Returning early after storing the value skips the throw below, so the exception
                // fires only for null input.
                return;
            }
            throw new IllegalArgumentException("Argument \"widgetType\" is marked as non-null but was passed a null value.");
        }

        @Override
        public int getActionId() {
            return R.id.new_main_homescreen_to_manage_widgets;
        }

        @Override
        public Bundle getArguments() {
            Bundle obj = new Bundle();
            // The constructor always stores the key, so in practice widgetType is always copied
            // into the bundle.
            if (this.arguments.containsKey("widgetType")) {
                obj.putString("widgetType", (String) this.arguments.get("widgetType"));
            }
            return obj;
        }

        public String getWidgetType() {
            return (String) this.arguments.get("widgetType");
        }

        @Override
        public boolean equals(Object that) {
            if (this == that) {
                return true;
            }
            // Compares exact classes instead of using instanceof, so a subclass instance is never
            // equal to this one.
            if (that != null && NewMainHomescreenToManageWidgets.class == that.getClass()) {
                NewMainHomescreenToManageWidgets obj = (NewMainHomescreenToManageWidgets) that;
                if (this.arguments.containsKey("widgetType") != obj.arguments.containsKey("widgetType")) {
                    return false;
                }
                return (getWidgetType() == null
                        ? obj.getWidgetType() == null
                        : getWidgetType().equals(obj.getWidgetType()))
                        && getActionId() == obj.getActionId();
            }
            return false;
        }

        @Override
        public int hashCode() {
            // For example, with a null widgetType the hash is (0 + 31) * 31 + actionId, which is
            // 961 plus the action id.
            return (((getWidgetType() != null ? getWidgetType().hashCode() : 0) + 31) * 31) + getActionId();
        }

        public String toString() {
            return "NewMainHomescreenToManageWidgets(actionId=" + getActionId() + "){widgetType=" + getWidgetType() + "}";
        }
    }

    public static class ActionMainNavHomeToMoreSettingsConfigureDefaultTripType implements NavDirections {
        private final HashMap arguments;

        private ActionMainNavHomeToMoreSettingsConfigureDefaultTripType() {
            this.arguments = new HashMap();
        }

        @Override
        public int getActionId() {
            return R.id.action_main_nav_home_to_more_settings_configure_default_trip_type;
        }

        @Override
        public Bundle getArguments() {
            Bundle obj = new Bundle();
            // The key always goes into the bundle. An unset flag is written as false, so the
            // receiver never finds the key missing.
            obj.putBoolean("isComeFromIndividualizeTypeOfTrip", this.arguments.containsKey("isComeFromIndividualizeTypeOfTrip") ? ((Boolean) this.arguments.get("isComeFromIndividualizeTypeOfTrip")).booleanValue() : false);
            return obj;
        }

        public boolean getComeFromIndividualizeTypeOfTrip() {
            // Returns false when the key is absent. The && stops before unboxing a value that was
            // never stored.
            return this.arguments.containsKey("isComeFromIndividualizeTypeOfTrip") && ((Boolean) this.arguments.get("isComeFromIndividualizeTypeOfTrip")).booleanValue();
        }

        public boolean equals(Object that) {
            if (this == that) {
                return true;
            }
            if (that != null && ActionMainNavHomeToMoreSettingsConfigureDefaultTripType.class == that.getClass()) {
                ActionMainNavHomeToMoreSettingsConfigureDefaultTripType obj = (ActionMainNavHomeToMoreSettingsConfigureDefaultTripType) that;
                // Objects are equal only when the flag's presence, its value and the action id all
                // match.
                if (this.arguments.containsKey("isComeFromIndividualizeTypeOfTrip") != obj.arguments.containsKey("isComeFromIndividualizeTypeOfTrip") || getComeFromIndividualizeTypeOfTrip() != obj.getComeFromIndividualizeTypeOfTrip() || getActionId() != obj.getActionId()) {
                    return false;
                }
                return true;
            }
            return false;
        }

        public int hashCode() {
            // For example, with the flag true the hash is (1 + 31) * 31 + actionId, which is 992
            // plus the action id.
            return (((getComeFromIndividualizeTypeOfTrip() ? 1 : 0) + 31) * 31) + getActionId();
        }

        public String toString() {
            return "ActionMainNavHomeToMoreSettingsConfigureDefaultTripType(actionId=" + getActionId() + "){isComeFromIndividualizeTypeOfTrip=" + getComeFromIndividualizeTypeOfTrip() + "}";
        }
    }

    public static class ActionMainNavHomeToMainNavGi implements NavDirections {
        private final HashMap arguments;

        private ActionMainNavHomeToMainNavGi() {
            this.arguments = new HashMap();
        }

        @Override
        public int getActionId() {
            return R.id.action_main_nav_home_to_main_nav_gi;
        }

        @Override
        public Bundle getArguments() {
            Bundle obj = new Bundle();
            // vin defaults to null and is always written. A destination that reads "vin" gets a
            // null value rather than a missing key.
            String str = null;
            if (this.arguments.containsKey("vin")) {
                str = (String) this.arguments.get("vin");
            }
            obj.putString("vin", str);
            // An eyecatcher flag that was never set is written as false.
            obj.putBoolean("showActivationEyecatcher", this.arguments.containsKey("showActivationEyecatcher") ? ((Boolean) this.arguments.get("showActivationEyecatcher")).booleanValue() : false);
            return obj;
        }

        public boolean getShowActivationEyecatcher() {
            return this.arguments.containsKey("showActivationEyecatcher") && ((Boolean) this.arguments.get("showActivationEyecatcher")).booleanValue();
        }

        public boolean equals(Object that) {
            if (this == that) {
                return true;
            }
            if (that != null && ActionMainNavHomeToMainNavGi.class == that.getClass()) {
                ActionMainNavHomeToMainNavGi obj = (ActionMainNavHomeToMainNavGi) that;
                // Checks presence separately, so setVin(null) makes the objects unequal to ones
                // where vin was never set, even though getVin returns null in both cases.
                if (this.arguments.containsKey("vin") != obj.arguments.containsKey("vin")) {
                    return false;
                }
                if (getVin() != null ? !getVin().equals(obj.getVin()) : obj.getVin() != null) {
                    return false;
                }
                if (this.arguments.containsKey("showActivationEyecatcher") != obj.arguments.containsKey("showActivationEyecatcher") || getShowActivationEyecatcher() != obj.getShowActivationEyecatcher() || getActionId() != obj.getActionId()) {
                    return false;
                }
                return true;
            }
            return false;
        }

        public int hashCode() {
            // For example, with vin null and the flag false the hash is ((0 + 31) * 31 + 0) * 31 +
            // actionId, which is 29791 plus the action id.
            return (((((getVin() != null ? getVin().hashCode() : 0) + 31) * 31) + (getShowActivationEyecatcher() ? 1 : 0)) * 31) + getActionId();
        }

        /**
         * Stores the value even when it is null, which marks vin as present. Returns this so
         * setters can be chained.
         */
        public ActionMainNavHomeToMainNavGi setVin(String vin) {
            this.arguments.put("vin", vin);
            return this;
        }

        public String getVin() {
            return (String) this.arguments.get("vin");
        }

        public ActionMainNavHomeToMainNavGi setShowActivationEyecatcher(boolean showActivationEyecatcher) {
            // The boolean is boxed for storage, and getShowActivationEyecatcher unboxes it again.
            this.arguments.put("showActivationEyecatcher", Boolean.valueOf(showActivationEyecatcher));
            return this;
        }

        public String toString() {
            return "ActionMainNavHomeToMainNavGi(actionId=" + getActionId() + "){vin=" + getVin() + ", showActivationEyecatcher=" + getShowActivationEyecatcher() + "}";
        }
    }

    public static class ActionMainNavHomeToTripDetailsNew implements NavDirections {
        private final HashMap arguments;

        private ActionMainNavHomeToTripDetailsNew() {
            this.arguments = new HashMap();
        }

        @Override
        public int getActionId() {
            return R.id.action_main_nav_home_to_trip_details_new;
        }

        @Override
        public Bundle getArguments() {
            Bundle obj = new Bundle();
            if (this.arguments.containsKey("trip")) {
                Trip trip = (Trip) this.arguments.get("trip");
                // The Parcelable test checks the Trip class, not the instance. A null trip also
                // takes this branch, because casting null always succeeds.
                if (Parcelable.class.isAssignableFrom(Trip.class) || trip == null) {
                    obj.putParcelable("trip", Parcelable.class.cast(trip));
                } else if (Serializable.class.isAssignableFrom(Trip.class)) {
                    obj.putSerializable("trip", Serializable.class.cast(trip));
                } else {
                    // Reached only if Trip is neither Parcelable nor Serializable. In that case
                    // getArguments fails at the first non-null trip.
                    throw new UnsupportedOperationException(Trip.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                // If a trip was never stored, a null is still written under "trip" so the key is
                // always present.
                obj.putSerializable("trip", null);
            }
            // An unset approximate-location flag is written as false.
            obj.putBoolean("isComingFromApproximateLocationWarningDialog", this.arguments.containsKey("isComingFromApproximateLocationWarningDialog") ? ((Boolean) this.arguments.get("isComingFromApproximateLocationWarningDialog")).booleanValue() : false);
            return obj;
        }

        public boolean getIsComingFromApproximateLocationWarningDialog() {
            return this.arguments.containsKey("isComingFromApproximateLocationWarningDialog") && ((Boolean) this.arguments.get("isComingFromApproximateLocationWarningDialog")).booleanValue();
        }

        public boolean equals(Object that) {
            if (this == that) {
                return true;
            }
            if (that != null && ActionMainNavHomeToTripDetailsNew.class == that.getClass()) {
                ActionMainNavHomeToTripDetailsNew obj = (ActionMainNavHomeToTripDetailsNew) that;
                if (this.arguments.containsKey("trip") != obj.arguments.containsKey("trip")) {
                    return false;
                }
                // Uses Trip.equals for non-null trips and treats two nulls as equal.
                if (getTrip() != null ? !getTrip().equals(obj.getTrip()) : obj.getTrip() != null) {
                    return false;
                }
                if (this.arguments.containsKey("isComingFromApproximateLocationWarningDialog") != obj.arguments.containsKey("isComingFromApproximateLocationWarningDialog") || getIsComingFromApproximateLocationWarningDialog() != obj.getIsComingFromApproximateLocationWarningDialog() || getActionId() != obj.getActionId()) {
                    return false;
                }
                return true;
            }
            return false;
        }

        public int hashCode() {
            // Follows the same 31-multiplier pattern: trip hash (or 0) plus 31, times 31, plus the
            // flag as 1 or 0, times 31, plus the action id.
            return (((((getTrip() != null ? getTrip().hashCode() : 0) + 31) * 31) + (getIsComingFromApproximateLocationWarningDialog() ? 1 : 0)) * 31) + getActionId();
        }

        public Trip getTrip() {
            return (Trip) this.arguments.get("trip");
        }

        public String toString() {
            return "ActionMainNavHomeToTripDetailsNew(actionId=" + getActionId() + "){trip=" + getTrip() + ", isComingFromApproximateLocationWarningDialog=" + getIsComingFromApproximateLocationWarningDialog() + "}";
        }
    }
}
