/*
 * Builds navigation directions, each type with its own fixed action id. Each direction keeps its
 * arguments in a raw HashMap keyed by argument name and turns that map into a Bundle in
 * getArguments, filling in defaults for keys that were never put. Equality and hash codes come
 * from the argument values plus the action id, so two directions built with the same values
 * compare equal. The nested types have private constructors, so the static factories here are the
 * only way to create them.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.navigation.NavDirections;

import de.daldazo.avacar.model.car.Warning;
import de.daldazo.vwconnect.R;

import java.io.Serializable;
import java.util.HashMap;

public class ServiceLeadActions {
    /**
     * The vehicle id is left unset, so getVehicleId and the Bundle report -1 until setVehicleId is
     * chained on.
     */
    public static ActionToServicepartnerSettings toServicepartnerSettings(String spContactWarningName,
            Warning warningSpReminder) {
        return new ActionToServicepartnerSettings(spContactWarningName, warningSpReminder);
    }

    /**
     * Delegates to NavActions.weidSettings and returns its result unchanged.
     */
    public static NavActions.ActionWeidSettings getRepository() {
        return NavActions.weidSettings();
    }

    public static ActionToVehicleSettings toVehicleSettings(long vehicleID) {
        return new ActionToVehicleSettings(vehicleID);
    }

    public static class ActionToVehicleSettings implements NavDirections {
        /**
         * The constructor always puts VehicleID, so the unboxing reads below never meet a missing
         * key.
         */
        private final HashMap arguments = new HashMap();

        private ActionToVehicleSettings(long vehicleID) {
            this.arguments.put("VehicleID", Long.valueOf(vehicleID));
        }

        public long getVehicleID() {
            return ((Long) this.arguments.get("VehicleID")).longValue();
        }

        @Override
        public int getActionId() {
            return R.id.action_autoServiceLead_to_vehicle_settings;
        }

        @Override
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("VehicleID")) {
                bundle.putLong("VehicleID", ((Long) this.arguments.get("VehicleID")).longValue());
            }
            return bundle;
        }

        /**
         * Objects are equal when the other is the same class, has VehicleID present or absent
         * alike and carries the same id. The action id is fixed, so that check always passes
         * between two instances.
         */
        public boolean equals(Object obj) {
            boolean z = true;
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ActionToVehicleSettings actionToVehicleSettings = (ActionToVehicleSettings) obj;
            if (this.arguments.containsKey("VehicleID") != actionToVehicleSettings.arguments.containsKey("VehicleID") || getVehicleID() != actionToVehicleSettings.getVehicleID() || getActionId() != actionToVehicleSettings.getActionId()) {
                z = false;
            }
            return z;
        }

        public int hashCode() {
            // Folds the 64-bit id into 32 bits by XOR with its upper half, then mixes in the
            // action id with the multiplier 31. For VehicleID 5 the result is ((31 + 5) * 31) +
            // actionId, which is 1116 + actionId.
            return (((1 * 31) + ((int) (getVehicleID() ^ (getVehicleID() >>> 32)))) * 31) + getActionId();
        }

        public String toString() {
            return "ActionAutoServiceLeadToVehicleSettings(actionId=" + getActionId() + "){VehicleID=" + getVehicleID() + "}";
        }
    }

    public static class ActionToServicepartnerSettings implements NavDirections {
        /**
         * Only the constructor and the two setters put keys in this map. Nothing in this class
         * puts spContactActive or spHideServiceAppointment, so their getters return false.
         */
        private final HashMap arguments = new HashMap();

        private ActionToServicepartnerSettings(String str, Warning warning) {
            this.arguments.put("spContactWarningName", str);
            this.arguments.put("warningSpReminder", warning);
        }

        @SuppressWarnings("unchecked")
        public ActionToServicepartnerSettings setVehicleId(long j) {
            this.arguments.put("vehicleId", Long.valueOf(j));
            return this;
        }

        @SuppressWarnings("unchecked")
        public ActionToServicepartnerSettings setFromServiceLead(boolean z) {
            this.arguments.put("fromServiceLead", Boolean.valueOf(z));
            return this;
        }

        public long getVehicleId() {
            // -1 means setVehicleId was never called, and getArguments writes the same default.
            return this.arguments.containsKey("vehicleId") ? ((Long) this.arguments.get("vehicleId")).longValue() : -1;
        }

        public boolean isFromServiceLead() {
            // A missing key reads as false, which matches the default that getArguments writes.
            return this.arguments.containsKey("fromServiceLead") && ((Boolean) this.arguments.get("fromServiceLead")).booleanValue();
        }

        public boolean isSpContactActive() {
            return this.arguments.containsKey("spContactActive") && ((Boolean) this.arguments.get("spContactActive")).booleanValue();
        }

        public String getSpContactWarningName() {
            return (String) this.arguments.get("spContactWarningName");
        }

        public boolean isSpHideServiceAppointment() {
            return this.arguments.containsKey("spHideServiceAppointment") && ((Boolean) this.arguments.get("spHideServiceAppointment")).booleanValue();
        }

        public Warning getWarningSpReminder() {
            return (Warning) this.arguments.get("warningSpReminder");
        }

        @Override
        public int getActionId() {
            return R.id.action_autoServiceLead_to_servicepartner_settings;
        }

        @Override
        public Bundle getArguments() {
            // vehicleId and every boolean key are always written, with -1 or false as defaults, so
            // the receiver can read them without checking presence. spContactWarningName is
            // written only when its key exists, and the constructor always puts it, even as null.
            Bundle bundle = new Bundle();
            bundle.putLong("vehicleId", this.arguments.containsKey("vehicleId") ? ((Long) this.arguments.get("vehicleId")).longValue() : -1);
            if (this.arguments.containsKey("fromServiceLead")) {
                bundle.putBoolean("fromServiceLead", ((Boolean) this.arguments.get("fromServiceLead")).booleanValue());
            } else {
                bundle.putBoolean("fromServiceLead", false);
            }
            if (this.arguments.containsKey("spContactActive")) {
                bundle.putBoolean("spContactActive", ((Boolean) this.arguments.get("spContactActive")).booleanValue());
            } else {
                bundle.putBoolean("spContactActive", false);
            }
            if (this.arguments.containsKey("spContactWarningName")) {
                bundle.putString("spContactWarningName", (String) this.arguments.get("spContactWarningName"));
            }
            if (this.arguments.containsKey("spHideServiceAppointment")) {
                bundle.putBoolean("spHideServiceAppointment", ((Boolean) this.arguments.get("spHideServiceAppointment")).booleanValue());
            } else {
                bundle.putBoolean("spHideServiceAppointment", false);
            }
            // The constructor always puts this key, so this block runs on every call. A null
            // warning goes through putParcelable, which stores null. A Warning class that
            // implements neither Parcelable nor Serializable throws UnsupportedOperationException.
            if (this.arguments.containsKey("warningSpReminder")) {
                Warning warning = (Warning) this.arguments.get("warningSpReminder");
                if (Parcelable.class.isAssignableFrom(Warning.class) || warning == null) {
                    bundle.putParcelable("warningSpReminder", Parcelable.class.cast(warning));
                } else if (Serializable.class.isAssignableFrom(Warning.class)) {
                    bundle.putSerializable("warningSpReminder", Serializable.class.cast(warning));
                } else {
                    throw new UnsupportedOperationException(Warning.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return bundle;
        }

        /**
         * Keys are compared for presence as well as value. A direction with fromServiceLead set to
         * false therefore differs from one where it was never set, even though both give the same
         * Bundle. hashCode uses only the values, so the two still hash alike.
         */
        public boolean equals(Object obj) {
            boolean z = true;
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ActionToServicepartnerSettings actionToServicepartnerSettings = (ActionToServicepartnerSettings) obj;
            if (this.arguments.containsKey("vehicleId") != actionToServicepartnerSettings.arguments.containsKey("vehicleId")) {
                return false;
            }
            if (getVehicleId() != actionToServicepartnerSettings.getVehicleId() || this.arguments.containsKey("fromServiceLead") != actionToServicepartnerSettings.arguments.containsKey("fromServiceLead") || isFromServiceLead() != actionToServicepartnerSettings.isFromServiceLead() || this.arguments.containsKey("spContactActive") != actionToServicepartnerSettings.arguments.containsKey("spContactActive") || isSpContactActive() != actionToServicepartnerSettings.isSpContactActive() || this.arguments.containsKey("spContactWarningName") != actionToServicepartnerSettings.arguments.containsKey("spContactWarningName")) {
                return false;
            }
            if (getSpContactWarningName() != null) {
                if (!getSpContactWarningName().equals(actionToServicepartnerSettings.getSpContactWarningName())) {
                    return false;
                }
            } else if (actionToServicepartnerSettings.getSpContactWarningName() != null) {
                return false;
            }
            if (this.arguments.containsKey("spHideServiceAppointment") != actionToServicepartnerSettings.arguments.containsKey("spHideServiceAppointment") || isSpHideServiceAppointment() != actionToServicepartnerSettings.isSpHideServiceAppointment() || this.arguments.containsKey("warningSpReminder") != actionToServicepartnerSettings.arguments.containsKey("warningSpReminder")) {
                return false;
            }
            if (getWarningSpReminder() != null) {
                if (!getWarningSpReminder().equals(actionToServicepartnerSettings.getWarningSpReminder())) {
                    return false;
                }
            } else if (actionToServicepartnerSettings.getWarningSpReminder() != null) {
                return false;
            }
            if (getActionId() != actionToServicepartnerSettings.getActionId()) {
                z = false;
            }
            return z;
        }

        public int hashCode() {
            // Combines the arguments with the multiplier 31 in the same order that equals checks
            // them. The vehicle id is folded to 32 bits, the three booleans count as 1 or 0, and
            // the string and warning contribute their hash codes, or 0 when null. The action id is
            // added last.
            int hashCode = ((((((((((((1 * 31) + ((int) (getVehicleId() ^ (getVehicleId() >>> 32)))) * 31) + (isFromServiceLead() ? 1 : 0)) * 31) + (isSpContactActive() ? 1 : 0)) * 31) + (getSpContactWarningName() != null ? getSpContactWarningName().hashCode() : 0)) * 31) + (isSpHideServiceAppointment() ? 1 : 0)) * 31) + (getWarningSpReminder() != null ? getWarningSpReminder().hashCode() : 0)) * 31;
            return hashCode + getActionId();
        }

        public String toString() {
            return "ActionAutoServiceLeadToServicepartnerSettings(actionId=" + getActionId() + "){vehicleId=" + getVehicleId() + ", fromServiceLead=" + isFromServiceLead() + ", spContactActive=" + isSpContactActive() + ", spContactWarningName=" + getSpContactWarningName() + ", spHideServiceAppointment=" + isSpHideServiceAppointment() + ", warningSpReminder=" + getWarningSpReminder() + "}";
        }
    }
}
