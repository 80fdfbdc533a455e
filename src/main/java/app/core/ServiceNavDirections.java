/*
 * Builds navigation directions for two actions, one to a history destination and one to a
 * create-appointment destination. Each static factory wraps its arguments in an action object that
 * keeps them in a HashMap keyed by argument name. Each action returns a fixed action id from R and
 * turns the map into a fresh Bundle on each getArguments call. The Bundle call for each argument
 * (Parcelable or Serializable) is chosen from the argument's class. equals and hashCode cover the
 * stored arguments and the action id, so two actions built from equal arguments compare equal and
 * hash alike.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.vwconnect.R;

import java.io.Serializable;
import java.util.HashMap;

public class ServiceNavDirections {
    /**
     * Neither argument is checked, so either may be null; both keys are still stored.
     */
    public static OverviewToCreateAppointmentAction toCreateAppointment(ServiceAppointment ServiceAppointment, Warning warning) {
        return new OverviewToCreateAppointmentAction(ServiceAppointment, warning);
    }

    /**
     * A null appointment makes the constructor throw IllegalArgumentException, so a returned
     * action always holds a non-null appointment.
     */
    public static OverviewToHistoryAction toHistory(ServiceAppointment ServiceAppointment) {
        return new OverviewToHistoryAction(ServiceAppointment);
    }

    public static class OverviewToHistoryAction implements NavDirections {
        /**
         * Raw map keyed by argument name; getArguments writes an entry only when its key is
         * present, whatever its value.
         */
        private final HashMap arguments;

        private OverviewToHistoryAction(ServiceAppointment ServiceAppointment) {
            this.arguments = new HashMap();
            // The key is stored only for a non-null value; a null falls through to the throw, so
            // no action exists without the key.
            if (ServiceAppointment != null) {
                this.arguments.put("ServiceAppointment", ServiceAppointment);
                return;
            }
            throw new IllegalArgumentException("Argument \"ServiceAppointment\" is marked as non-null but was passed a null value.");
        }

        @Override
        public int getActionId() {
            // The id the navigation graph resolves to a destination; it is the same for every
            // instance of this class.
            return R.id.action_services_nav_sad_overview_to_services_nav_sad_history;
        }

        @Override
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("ServiceAppointment")) {
                ServiceAppointment ServiceAppointment = (ServiceAppointment) this.arguments.get("ServiceAppointment");
                // The test is on the declared class, not the runtime value, so the same branch is
                // taken on every call; a null value goes to putParcelable, since casting null to
                // Parcelable succeeds.
                if (Parcelable.class.isAssignableFrom(ServiceAppointment.class) || ServiceAppointment == null) {
                    bundle.putParcelable("ServiceAppointment", Parcelable.class.cast(ServiceAppointment));
                } else if (Serializable.class.isAssignableFrom(ServiceAppointment.class)) {
                    bundle.putSerializable("ServiceAppointment", Serializable.class.cast(ServiceAppointment));
                } else {
                    // Reached only when the class implements neither interface; the message then
                    // names that class.
                    throw new UnsupportedOperationException(ServiceAppointment.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return bundle;
        }

        /**
         * Returns null when the key is absent, which the constructor rules out for this class.
         */
        public ServiceAppointment getServiceAppointment() {
            return (ServiceAppointment) this.arguments.get("ServiceAppointment");
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null || OverviewToHistoryAction.class != other.getClass()) {
                return false;
            }
            OverviewToHistoryAction that = (OverviewToHistoryAction) other;
            // Key presence is compared before the values, so an absent key and a key holding null
            // do not count as equal.
            if (this.arguments.containsKey("ServiceAppointment") != that.arguments.containsKey("ServiceAppointment")) {
                return false;
            }
            if (getServiceAppointment() != null) {
                if (!getServiceAppointment().equals(that.getServiceAppointment())) {
                    return false;
                }
            } else if (that.getServiceAppointment() != null) {
                return false;
            }
            // The id is a constant of the class, so once both objects share the class this test
            // holds.
            if (getActionId() == that.getActionId()) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hash is 31 * (31 + h) + id, where h is the appointment's hash or 0; a null
            // appointment gives 961 + id.
            return 31 * ((31 * 1) + (getServiceAppointment() != null ? getServiceAppointment().hashCode() : 0)) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionServicesNavSadOverviewToServicesNavSadHistory(actionId=" + getActionId() + "){ServiceAppointment=" + getServiceAppointment() + "}";
        }
    }

    public static class OverviewToCreateAppointmentAction implements NavDirections {
        /**
         * Always holds both keys, because the constructor puts them even for null values.
         */
        private final HashMap arguments;

        private OverviewToCreateAppointmentAction(ServiceAppointment ServiceAppointment, Warning warning) {
            this.arguments = new HashMap();
            // Both entries are stored unconditionally, so getArguments always writes both, passing
            // a null through putParcelable.
            this.arguments.put("ServiceAppointment", ServiceAppointment);
            this.arguments.put("Warning", warning);
        }

        @Override
        public int getActionId() {
            return R.id.action_services_nav_sad_overview_to_services_nav_sad_create_appointment;
        }

        @Override
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("ServiceAppointment")) {
                ServiceAppointment ServiceAppointment = (ServiceAppointment) this.arguments.get("ServiceAppointment");
                if (Parcelable.class.isAssignableFrom(ServiceAppointment.class) || ServiceAppointment == null) {
                    bundle.putParcelable("ServiceAppointment", Parcelable.class.cast(ServiceAppointment));
                } else if (Serializable.class.isAssignableFrom(ServiceAppointment.class)) {
                    bundle.putSerializable("ServiceAppointment", Serializable.class.cast(ServiceAppointment));
                } else {
                    throw new UnsupportedOperationException(ServiceAppointment.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            if (this.arguments.containsKey("Warning")) {
                Warning warning = (Warning) this.arguments.get("Warning");
                // Same choice as for the appointment: Parcelable when the Warning class implements
                // it or the value is null, else Serializable, else an exception.
                if (Parcelable.class.isAssignableFrom(Warning.class) || warning == null) {
                    bundle.putParcelable("Warning", Parcelable.class.cast(warning));
                } else if (Serializable.class.isAssignableFrom(Warning.class)) {
                    bundle.putSerializable("Warning", Serializable.class.cast(warning));
                } else {
                    throw new UnsupportedOperationException(Warning.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return bundle;
        }

        public ServiceAppointment getServiceAppointment() {
            return (ServiceAppointment) this.arguments.get("ServiceAppointment");
        }

        public Warning getWarning() {
            return (Warning) this.arguments.get("Warning");
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null || OverviewToCreateAppointmentAction.class != other.getClass()) {
                return false;
            }
            OverviewToCreateAppointmentAction that = (OverviewToCreateAppointmentAction) other;
            // The appointment is compared first, then the warning, each by key presence and then
            // by value with null-aware equality.
            if (this.arguments.containsKey("ServiceAppointment") != that.arguments.containsKey("ServiceAppointment")) {
                return false;
            }
            if (getServiceAppointment() != null) {
                if (!getServiceAppointment().equals(that.getServiceAppointment())) {
                    return false;
                }
            } else if (that.getServiceAppointment() != null) {
                return false;
            }
            if (this.arguments.containsKey("Warning") != that.arguments.containsKey("Warning")) {
                return false;
            }
            if (getWarning() != null) {
                if (!getWarning().equals(that.getWarning())) {
                    return false;
                }
            } else if (that.getWarning() != null) {
                return false;
            }
            if (getActionId() == that.getActionId()) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hash is 31 * (31 * (31 + hA) + hW) + id, with 0 for a null field; both null gives
            // 29791 + id.
            return (31 * ((31 * ((31 * 1) + (getServiceAppointment() != null ? getServiceAppointment().hashCode() : 0))) + (getWarning() != null ? getWarning().hashCode() : 0))) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionServicesNavSadOverviewToServicesNavSadCreateAppointment(actionId=" + getActionId() + "){ServiceAppointment=" + getServiceAppointment() + ", Warning=" + getWarning() + "}";
        }
    }
}
