/*
 * Builds the two navigation actions that leave the vehicle overview: one to the vehicle detail
 * screen and one to the home screen. Each action keeps its arguments in a raw HashMap keyed by
 * argument name. getArguments copies them into a Bundle, which the navigation library reads
 * together with getActionId. The home-screen action fills keys absent from the map with defaults,
 * while the detail action always gets its id in the constructor. equals, hashCode and toString
 * read the same map through the getters.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import de.daldazo.avacar.ui.pdu.PDUPopupType;
import de.daldazo.vwconnect.R;

import java.io.Serializable;
import java.util.HashMap;

public class VehicleOverviewDirections {

    /**
     * The id is stored under the key "VehicleID", the same name the detail action's Bundle uses.
     */
    public static ToVehicleDetailAction toVehicleDetail(long vehicleId) {
        return new ToVehicleDetailAction(vehicleId);
    }

    public static ToHomescreenAction toHomescreen() {
        return new ToHomescreenAction();
    }

    public static class ToHomescreenAction implements NavDirections {
        /**
         * Starts empty, so every argument takes its default until set. The getters cast each value
         * back to its own type, so a key must only ever hold that type, for example a Long for
         * vehicleId.
         */
        private final HashMap arguments = new HashMap();

        /**
         * Private, so instances come only from toHomescreen.
         */
        @SuppressWarnings("unchecked")
        private ToHomescreenAction() {
        }

        /**
         * The long is boxed to a Long in the map, matching the Long casts in getArguments and
         * getVehicleId; it returns this so calls can be chained.
         */
        @SuppressWarnings("unchecked")
        public ToHomescreenAction setVehicleId(long vehicleId) {
            this.arguments.put("vehicleId", vehicleId);
            return this;
        }

        /**
         * Builds a new Bundle on each call. Absent keys become -1, so an action built with no
         * setter puts vehicleId -1 and idToScrollTo -1 into it.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            final Bundle bundle = new Bundle();
            bundle.putLong("vehicleId", this.arguments.containsKey("vehicleId") ? ((Long) this.arguments.get("vehicleId")).longValue() : -1L);
            bundle.putInt("idToScrollTo", this.arguments.containsKey("idToScrollTo") ? ((Integer) this.arguments.get("idToScrollTo")).intValue() : -1);
            if (this.arguments.containsKey("showRegistrationPopup")) {
                bundle.putBoolean("showRegistrationPopup", ((Boolean) this.arguments.get("showRegistrationPopup")).booleanValue());
            } else {
                bundle.putBoolean("showRegistrationPopup", false);
            }

            if (this.arguments.containsKey("showTingelTourPopup")) {
                bundle.putBoolean("showTingelTourPopup", ((Boolean) this.arguments.get("showTingelTourPopup")).booleanValue());
            } else {
                bundle.putBoolean("showTingelTourPopup", false);
            }

            if (this.arguments.containsKey("pduPopupType")) {
                PDUPopupType pduPopupType = (PDUPopupType) this.arguments.get("pduPopupType");
                // The check is on the class, not the value: a Parcelable type, or a null value, is
                // stored as a parcelable. Otherwise the type must be Serializable, or the call
                // throws.
                if (Parcelable.class.isAssignableFrom(PDUPopupType.class) || pduPopupType == null) {
                    bundle.putParcelable("pduPopupType", Parcelable.class.cast(pduPopupType));
                } else {
                    if (!Serializable.class.isAssignableFrom(PDUPopupType.class)) {
                        throw new UnsupportedOperationException(PDUPopupType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                    }

                    bundle.putSerializable("pduPopupType", Serializable.class.cast(pduPopupType));
                }
            } else {
                // Without a stored type, the Bundle gets PDUPopupType.NONE.
                bundle.putSerializable("pduPopupType", PDUPopupType.NONE);
            }

            // An absent error code becomes the string "null", not a null reference.
            bundle.putString("pduOnboardingErrorCode", this.arguments.containsKey("pduOnboardingErrorCode") ? (String) this.arguments.get("pduOnboardingErrorCode") : "null");
            return bundle;
        }

        @Override
        public int getActionId() {
            // Names the navigation action the controller runs; equals also compares it.
            return R.id.action_more_settings_vehicle_overview_to_homescreen;
        }

        /**
         * These getters read the raw map. An unset key gives the same default as getArguments.
         */
        public long getVehicleId() {
            return this.arguments.containsKey("vehicleId") ? (Long) this.arguments.get("vehicleId") : -1L;
        }

        public int getIdToScrollTo() {
            return this.arguments.containsKey("idToScrollTo") ? (Integer) this.arguments.get("idToScrollTo") : -1;
        }

        /**
         * An absent key gives false, matching the false default in getArguments.
         */
        public boolean isShowRegistrationPopup() {
            return this.arguments.containsKey("showRegistrationPopup") && (Boolean) this.arguments.get("showRegistrationPopup");
        }

        public boolean isShowTingelTourPopup() {
            return this.arguments.containsKey("showTingelTourPopup") && (Boolean) this.arguments.get("showTingelTourPopup");
        }

        /**
         * Returns null for an unset key, while getArguments writes NONE for the same case.
         */
        @SuppressWarnings("unchecked")
        public PDUPopupType getPduPopupType() {
            return (PDUPopupType) this.arguments.get("pduPopupType");
        }

        /**
         * Returns null for an unset key, while getArguments writes the string "null".
         */
        @SuppressWarnings("unchecked")
        public String getPduOnboardingErrorCode() {
            return (String) this.arguments.get("pduOnboardingErrorCode");
        }

        /**
         * Compares whether each key is present as well as its value. So an action whose vehicleId
         * was set to -1 is not equal to one left unset, although both give the same Bundle.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && ToHomescreenAction.class == object.getClass()) {
                final ToHomescreenAction that = (ToHomescreenAction) object;
                if (this.arguments.containsKey("vehicleId") != that.arguments.containsKey("vehicleId")) {
                    return false;
                } else if (this.getVehicleId() != that.getVehicleId()) {
                    return false;
                } else if (this.arguments.containsKey("idToScrollTo") != that.arguments.containsKey("idToScrollTo")) {
                    return false;
                } else if (this.getIdToScrollTo() != that.getIdToScrollTo()) {
                    return false;
                } else if (this.arguments.containsKey("showRegistrationPopup") != that.arguments.containsKey("showRegistrationPopup")) {
                    return false;
                } else if (this.isShowRegistrationPopup() != that.isShowRegistrationPopup()) {
                    return false;
                } else if (this.arguments.containsKey("showTingelTourPopup") != that.arguments.containsKey("showTingelTourPopup")) {
                    return false;
                } else if (this.isShowTingelTourPopup() != that.isShowTingelTourPopup()) {
                    return false;
                } else if (this.arguments.containsKey("pduPopupType") != that.arguments.containsKey("pduPopupType")) {
                    return false;
                } else {
                    if (this.getPduPopupType() != null) {
                        if (!this.getPduPopupType().equals(that.getPduPopupType())) {
                            return false;
                        }
                    } else if (that.getPduPopupType() != null) {
                        return false;
                    }

                    if (this.arguments.containsKey("pduOnboardingErrorCode") != that.arguments.containsKey("pduOnboardingErrorCode")) {
                        return false;
                    } else {
                        if (this.getPduOnboardingErrorCode() != null) {
                            if (!this.getPduOnboardingErrorCode().equals(that.getPduOnboardingErrorCode())) {
                                return false;
                            }
                        } else if (that.getPduOnboardingErrorCode() != null) {
                            return false;
                        }

                        return this.getActionId() == that.getActionId();
                    }
                }
            } else {
                return false;
            }
        }

        /**
         * Uses the getter values only, not whether keys are present. The long vehicleId is folded
         * into an int by XOR-ing its high and low 32 bits, and each later field is added after
         * multiplying by 31.
         */
        @Override
        public int hashCode() {
            return (((((((int) (this.getVehicleId() ^ this.getVehicleId() >>> 32) + 31) * 31 + this.getIdToScrollTo()) * 31 + (this.isShowRegistrationPopup() ? 1 : 0)) * 31 + (this.isShowTingelTourPopup() ? 1 : 0)) * 31 + (this.getPduPopupType() != null ? this.getPduPopupType().hashCode() : 0)) * 31 + (this.getPduOnboardingErrorCode() != null ? this.getPduOnboardingErrorCode().hashCode() : 0)) * 31 + this.getActionId();
        }

        @Override
        public String toString() {
            return "ActionMoreSettingsVehicleOverviewToHomescreen(actionId=" + this.getActionId() + "){vehicleId=" + this.getVehicleId() + ", idToScrollTo=" + this.getIdToScrollTo() + ", showRegistrationPopup=" + this.isShowRegistrationPopup() + ", showTingelTourPopup=" + this.isShowTingelTourPopup() + ", pduPopupType=" + this.getPduPopupType() + ", pduOnboardingErrorCode=" + this.getPduOnboardingErrorCode() + "}";
        }
    }

    public static class ToVehicleDetailAction implements NavDirections {
        /**
         * Filled in the constructor, so VehicleID is present in every instance and the presence
         * checks below always pass for it.
         */
        private final HashMap arguments;

        /**
         * Private, so instances come only from toVehicleDetail.
         */
        @SuppressWarnings("unchecked")
        private ToVehicleDetailAction(long VehicleID) {
            this.arguments = new HashMap();
            this.arguments.put("VehicleID", VehicleID);
        }

        /**
         * Copies the id under the same "VehicleID" key into a new Bundle on each call.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            final Bundle bundle = new Bundle();
            if (this.arguments.containsKey("VehicleID")) {
                bundle.putLong("VehicleID", (Long) this.arguments.get("VehicleID"));
            }

            return bundle;
        }

        @Override
        public int getActionId() {
            return R.id.action_more_settings_vehicle_overview_to_more_settings_vehicle_detail;
        }

        public long getVehicleId() {
            // Unboxes the Long stored by the constructor.
            return (Long) this.arguments.get("VehicleID");
        }

        /**
         * Equal only when the class, the id and the action id all match.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && ToVehicleDetailAction.class == object.getClass()) {
                final ToVehicleDetailAction that = (ToVehicleDetailAction) object;
                if (this.arguments.containsKey("VehicleID") != that.arguments.containsKey("VehicleID")) {
                    return false;
                } else if (this.getVehicleId() != that.getVehicleId()) {
                    return false;
                } else {
                    return this.getActionId() == that.getActionId();
                }
            } else {
                return false;
            }
        }

        /**
         * Folds the id the same way as the home-screen action, then adds the action id.
         */
        @Override
        public int hashCode() {
            return ((int) (this.getVehicleId() ^ this.getVehicleId() >>> 32) + 31) * 31 + this.getActionId();
        }

        @Override
        public String toString() {
            return "ActionMoreSettingsVehicleOverviewToMoreSettingsVehicleDetail(actionId=" + this.getActionId() + "){VehicleID=" + this.getVehicleId() + "}";
        }
    }
}
