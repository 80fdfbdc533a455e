/*
 * Builds the navigation directions for the settings screens. Most factory methods wrap a single
 * action id in ActionOnlyNavDirections, two delegate to NavActions, and three return nested
 * NavDirections classes that also carry arguments. Each nested class keeps its arguments in a
 * private raw HashMap keyed by the same strings the Bundle uses. Its getArguments copies them out
 * and writes a default for an optional key that is absent. Its equals and hashCode cover the
 * action id and every argument, so two directions built from the same inputs compare equal.
 */
package app.core;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import android.os.Bundle;

import de.daldazo.vwconnect.R;

import java.util.HashMap;

public class SettingsNavigation {
    /**
     * Delegates to NavActions; both the returned type and its action come from there, not from
     * this class.
     */
    public static NavActions.ActionWeidSettings getSessionHelper()
    {
        return NavActions.weidSettings();
    }
    public static NavActions.ActionGlobalTutorialFragment getDefaultHelper()
    {
        return NavActions.tutorialFragment();
    }

    /**
     * A destination that takes no arguments needs no dedicated class, so wrapping the action id in
     * ActionOnlyNavDirections is enough.
     */
    public static NavDirections toNotificationSettings() {
        return new ActionOnlyNavDirections(R.id.action_setting_fragment_to_notification_settings);
    }

    /**
     * The VIN is stored as given, null included; a null value still makes the key present for the
     * checks in getArguments and equals.
     */
    public static AutoServiceLeadSettingsAction toAutoServiceLeadSettings(String intentExtraVin) {
        return new AutoServiceLeadSettingsAction(intentExtraVin);
    }

    public static NavDirections toEgolfSettings() {
        return new ActionOnlyNavDirections(R.id.action_setting_fragment_to_egolf_settings);
    }

    public static NavDirections toConfigureTripsSettings() {
        return new ActionOnlyNavDirections(R.id.action_more_settings_overview_to_more_setting_configure_trips);
    }

    public static NavDirections toDongleOverview() {
        return new ActionOnlyNavDirections(R.id.action_more_settings_overview_to_dongle_overview);
    }

    public static VehicleDetailAction toVehicleDetail(long vehicleID) {
        return new VehicleDetailAction(vehicleID);
    }

    public static NavDirections toPartnerDeviceSettings() {
        return new ActionOnlyNavDirections(R.id.action_more_settings_overview_to_more_settings_partner_device);
    }

    public static ConfigureDefaultTripTypeAction toConfigureDefaultTripType() {
        return new ConfigureDefaultTripTypeAction();
    }

    public static NavDirections toLanguageSettings() {
        return new ActionOnlyNavDirections(R.id.action_setting_fragment_to_language_settings);
    }

    public static NavDirections toVehicleOverviewSettings() {
        return new ActionOnlyNavDirections(R.id.action_more_settings_overview_to_more_settings_vehicle_overview);
    }

    public static NavDirections toBackupSettings() {
        return new ActionOnlyNavDirections(R.id.action_more_settings_overview_to_more_settings_backup);
    }

    public static NavDirections toAnalyticsSettings() {
        return new ActionOnlyNavDirections(R.id.action_more_settings_overview_to_more_setting_analytics_fragment);
    }

    public static NavDirections toPduSettings() {
        return new ActionOnlyNavDirections(R.id.action_more_settings_overview_to_more_setting_pdu);
    }

    /**
     * Directions to the auto service lead settings, carrying a VIN and an entryMode that falls
     * back to 0.
     */
    public static class AutoServiceLeadSettingsAction implements NavDirections {
        /**
         * Shared by getArguments, the getters, equals and hashCode; whether a key is present is
         * part of the state, not just its value. The constructor stores only the VIN.
         */
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private AutoServiceLeadSettingsAction(String intentExtraVin) {
            this.arguments.put("intent_extra_vin", intentExtraVin);
        }

        @SuppressWarnings("unchecked")
        @Override
        public int getActionId() {
            return R.id.action_setting_fragment_to_autoServiceLead_settings;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The constructor always stores this key, so intent_extra_vin always reaches the
            // target, possibly with a null value.
            if (arguments.containsKey("intent_extra_vin")) {
                String intentExtraVin = (String) arguments.get("intent_extra_vin");
                __result.putString("intent_extra_vin", intentExtraVin);
            }
            // entryMode is always written, either the stored Integer or 0, so the receiving side
            // never finds the key missing.
            if (arguments.containsKey("entryMode")) {
                int entryMode = (Integer) arguments.get("entryMode");
                __result.putInt("entryMode", entryMode);
            } else {
                __result.putInt("entryMode", 0);
            }
            return __result;
        }

        @SuppressWarnings("unchecked")
        public int getEntryMode() {
            // Uses the same default as getArguments, so the getter and the Bundle agree.
            return arguments.containsKey("entryMode") ? (Integer) arguments.get("entryMode") : 0;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            AutoServiceLeadSettingsAction that = (AutoServiceLeadSettingsAction) object;

            // Key presence is compared before values, so an absent key and a key holding null or
            // the default do not count as equal.
            if (arguments.containsKey("intent_extra_vin") != that.arguments.containsKey("intent_extra_vin")) {
                return false;
            }
            // Null-safe VIN comparison: two null VINs match, while a null and a non-null VIN do
            // not.
            if (getVin() != null ? !getVin().equals(that.getVin()) : that.getVin() != null) {
                return false;
            }
            if (arguments.containsKey("entryMode") != that.arguments.containsKey("entryMode")) {
                return false;
            }
            if (getEntryMode() != that.getEntryMode()) {
                return false;
            }
            return getActionId() == that.getActionId();
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Uses the usual 31-multiplier scheme over the same values equals compares, so equal
            // objects hash alike. Key presence is left out, which only allows more collisions and
            // does not break the contract.
            result = 31 * result + (getVin() != null ? getVin().hashCode() : 0);
            result = 31 * result + getEntryMode();
            result = 31 * result + getActionId();
            return result;
        }

        @SuppressWarnings("unchecked")
        public String getVin() {
            return (String) arguments.get("intent_extra_vin");
        }

        @Override
        public String toString() {
            return "ActionSettingFragmentToAutoServiceLeadSettings("
                    + "actionId=" + getActionId() + ")"
                    + "{"
                    + "intentExtraVin=" + getVin()
                    + ", "
                    + "entryMode=" + getEntryMode()
                    + "}";
        }
    }

    /**
     * Directions to the vehicle detail screen carrying one long VehicleID.
     */
    public static class VehicleDetailAction implements NavDirections {
        private final HashMap arguments = new HashMap();

        private VehicleDetailAction(long VehicleID) {
            // The long is autoboxed to Long here, which is what the (Long) casts below rely on.
            this.arguments.put("VehicleID", VehicleID);
        }

        @SuppressWarnings("unchecked")
        @Override
        public int getActionId() {
            return R.id.action_more_settings_overview_to_more_settings_vehicle_detail;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("VehicleID")) {
                long VehicleID = (Long) arguments.get("VehicleID");
                __result.putLong("VehicleID", VehicleID);
            }
            return __result;
        }

        @SuppressWarnings("unchecked")
        public long getVehicleId() {
            // Unboxes without a presence check, relying on the constructor always storing
            // VehicleID.
            return (Long) arguments.get("VehicleID");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            VehicleDetailAction that = (VehicleDetailAction) object;

            if (arguments.containsKey("VehicleID") != that.arguments.containsKey("VehicleID")) {
                return false;
            }
            if (getVehicleId() != that.getVehicleId()) {
                return false;
            }
            return getActionId() == that.getActionId();
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Folds the 64-bit id into 32 bits by XORing its high and low halves, as Long.hashCode
            // does. For VehicleID 5 this gives 5, so result becomes 31 * 1 + 5 = 36, then 31 * 36
            // + the action id.
            result = 31 * result + (int) (getVehicleId() ^ (getVehicleId() >>> 32));
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionMoreSettingsOverviewToMoreSettingsVehicleDetail("
                    + "actionId=" + getActionId() + ")"
                    + "{"
                    + "VehicleID=" + getVehicleId()
                    + "}";
        }
    }

    /**
     * Directions to the default trip type screen; the constructor takes nothing, so the map starts
     * empty.
     */
    public static class ConfigureDefaultTripTypeAction implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ConfigureDefaultTripTypeAction() {

        }

        @SuppressWarnings("unchecked")
        @Override
        public int getActionId() {
            return R.id.action_more_settings_overview_to_more_settings_configure_default_trip_type;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // When the flag is absent, false is written, so the receiver always finds
            // isComeFromIndividualizeTypeOfTrip in the Bundle.
            if (arguments.containsKey("isComeFromIndividualizeTypeOfTrip")) {
                boolean isComeFromIndividualizeTypeOfTrip = (Boolean) arguments.get("isComeFromIndividualizeTypeOfTrip");
                __result.putBoolean("isComeFromIndividualizeTypeOfTrip", isComeFromIndividualizeTypeOfTrip);
            } else {
                __result.putBoolean("isComeFromIndividualizeTypeOfTrip", false);
            }
            return __result;
        }

        @SuppressWarnings("unchecked")
        public boolean isComeFromIndividualizeTypeOfTrip() {
            // The short-circuit keeps the cast from unboxing a missing value, so an absent key
            // reads as false.
            return arguments.containsKey("isComeFromIndividualizeTypeOfTrip") && (Boolean) arguments.get("isComeFromIndividualizeTypeOfTrip");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            ConfigureDefaultTripTypeAction that = (ConfigureDefaultTripTypeAction) object;

            if (arguments.containsKey("isComeFromIndividualizeTypeOfTrip") != that.arguments.containsKey("isComeFromIndividualizeTypeOfTrip")) {
                return false;
            }
            if (isComeFromIndividualizeTypeOfTrip() != that.isComeFromIndividualizeTypeOfTrip()) {
                return false;
            }
            return getActionId() == that.getActionId();
        }

        @Override
        public int hashCode() {
            int result = 1;
            // The flag contributes 1 or 0, so two instances differ in hash only by the flag.
            result = 31 * result + (isComeFromIndividualizeTypeOfTrip() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionMoreSettingsOverviewToMoreSettingsConfigureDefaultTripType("
                    + "actionId=" + getActionId() + ")"
                    + "{"
                    + "isComeFromIndividualizeTypeOfTrip=" + isComeFromIndividualizeTypeOfTrip()
                    + "}";
        }
    }
}
