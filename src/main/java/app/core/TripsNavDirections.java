/*
 * Builds the navigation actions that leave the trips screen. One action is id-only. The other is a
 * NavDirections class that keeps a trip and an approximate-location flag in a private HashMap.
 * Calling getArguments turns that map into a Bundle, writing the trip as Parcelable or
 * Serializable depending on Trip's type and filling missing values with null or false. Equality
 * and hashing cover key presence, values and the action id.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.vwconnect.R;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Factories for actions leaving the trips screen. actionServicesTripsToTripsManagement passes no arguments.
 */
public class TripsNavDirections {

    public static final NavDirections actionServicesTripsToTripsManagement() {
        return new ActionOnlyNavDirections(R.id.action_services_trips_to_trips_management);
    }

    /**
     * Returns an instance with an empty argument map, so its bundle carries a null trip and a
     * false flag.
     */
    public static final ActionServicesTripsToTripsDetailMainNew actionServicesTripsToTripsDetailMainNew() {
        return new ActionServicesTripsToTripsDetailMainNew();
    }

    public static class ActionServicesTripsToTripsDetailMainNew implements NavDirections {
        /**
         * Maps argument names to values. Key presence records whether an argument was supplied,
         * and equals compares presence as well as value.
         */
        private final HashMap arguments;

        private ActionServicesTripsToTripsDetailMainNew() {
            this.arguments = new HashMap();
        }

        @Override
        public int getActionId() {
            return R.id.action_services_trips_to_trips_detail_main_new;
        }

        @Override
        public Bundle getArguments() {
            Bundle obj = new Bundle();
            if (this.arguments.containsKey("trip")) {
                Trip trip = (Trip) this.arguments.get("trip");
                // The Parcelable test checks the Trip class, not the instance. A null trip also
                // goes through putParcelable, because casting null always succeeds.
                if (Parcelable.class.isAssignableFrom(Trip.class) || trip == null) {
                    obj.putParcelable("trip", Parcelable.class.cast(trip));
                } else if (Serializable.class.isAssignableFrom(Trip.class)) {
                    obj.putSerializable("trip", Serializable.class.cast(trip));
                } else {
                    // Thrown only when Trip is neither Parcelable nor Serializable, and only if a
                    // trip entry exists.
                    throw new UnsupportedOperationException(Trip.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                // A missing trip is still written as a null value, so the destination always finds
                // the "trip" key.
                obj.putSerializable("trip", null);
            }
            // An unset flag is written as false, so the key is always present in the bundle.
            obj.putBoolean("isComingFromApproximateLocationWarningDialog", this.arguments.containsKey("isComingFromApproximateLocationWarningDialog") ? ((Boolean) this.arguments.get("isComingFromApproximateLocationWarningDialog")).booleanValue() : false);
            return obj;
        }

        public boolean getIsComingFromApproximateLocationWarningDialog() {
            // The short-circuit returns false for an absent key without unboxing anything.
            return this.arguments.containsKey("isComingFromApproximateLocationWarningDialog") && ((Boolean) this.arguments.get("isComingFromApproximateLocationWarningDialog")).booleanValue();
        }

        public boolean equals(Object that) {
            if (this == that) {
                return true;
            }
            if (that != null && ActionServicesTripsToTripsDetailMainNew.class == that.getClass()) {
                ActionServicesTripsToTripsDetailMainNew obj = (ActionServicesTripsToTripsDetailMainNew) that;
                // An object with a stored trip, even a null one, is not equal to one that never
                // stored a trip.
                if (this.arguments.containsKey("trip") != obj.arguments.containsKey("trip")) {
                    return false;
                }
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
            // For example, with trip null and the flag true the hash is ((0 + 31) * 31 + 1) * 31 +
            // actionId, which is 29822 plus the action id.
            return (((((getTrip() != null ? getTrip().hashCode() : 0) + 31) * 31) + (getIsComingFromApproximateLocationWarningDialog() ? 1 : 0)) * 31) + getActionId();
        }

        public Trip getTrip() {
            // Returns null both when no trip was stored and when null was stored. Only containsKey
            // tells the two apart.
            return (Trip) this.arguments.get("trip");
        }

        public String toString() {
            return "ActionServicesTripsToTripsDetailMainNew(actionId=" + getActionId() + "){trip=" + getTrip() + ", isComingFromApproximateLocationWarningDialog=" + getIsComingFromApproximateLocationWarningDialog() + "}";
        }
    }
}
